package com.evlerio.reader.common.webservices;

/**
 * A web service's answer: statusCode is the server's result code, 0 for success, and value is
 * what it returned.
 */
public class WebResult<T> {
    public int statusCode = 0;
    public T value;
}
