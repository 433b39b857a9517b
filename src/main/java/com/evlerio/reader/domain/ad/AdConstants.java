package com.evlerio.reader.domain.ad;

/**
 * Constants for System Ad Solution.
 */
public final class AdConstants {
    /**
     * Package name of Ad System Solution
     */
    public static final String SYSTEM_AD_PACKAGE = "com.miui.systemAdSolution";

    /**
     * Used together with SYSTEM_AD_PACKAGE. The staging table name is the events table name
     * followed by "staging".
     */
    public static final String SYSTEM_AD_EVENTS_TABLE = "systemadsolution_commonadevents";

    public static final String SYSTEM_AD_EVENTS_STAGING_TABLE = "systemadsolution_commonadeventsstaging";

    private AdConstants() {
        // This class is not publicly instantiable.
    }
}
