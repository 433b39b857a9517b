/*
 * Lets a WebSession subclass be built with a no-argument constructor, in which case it uses the
 * shared DEFAULT session config.
 */
package com.evlerio.reader.common;

import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.DkWebSessionConfig;

/**
 * Subclasses get DkWebSessionConfig.DEFAULT without passing a config.
 */
public abstract class DefaultWebSession extends WebSession {
    public DefaultWebSession() {
        super(DkWebSessionConfig.DEFAULT);
    }
}
