package com.evlerio.reader.common.webservices.evlerio;

/**
 * The kind of session that the app's own web services run in.
 */
public class DkWebSessionConfig {
    public static final DkWebSessionConfig DEFAULT = new DkWebSessionConfig();
}
