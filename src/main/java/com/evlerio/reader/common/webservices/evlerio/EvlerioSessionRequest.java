package com.evlerio.reader.common.webservices.evlerio;

import com.evlerio.reader.common.webservices.WebSession;

/**
 * A session of requests to the app's own web services, in the default session config.
 */
public abstract class EvlerioSessionRequest extends WebSession {
}
