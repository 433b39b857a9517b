package com.evlerio.reader.common;

import com.evlerio.reader.common.session.SessionConfigs;
import com.evlerio.reader.common.webservices.WebSession;

/**
 * Subclasses get SessionConfigs.DEFAULT_CONFIG without passing a config.
 */
public abstract class DefaultWebSession extends WebSession {
    public DefaultWebSession() {
        super(SessionConfigs.DEFAULT_CONFIG);
    }
}
