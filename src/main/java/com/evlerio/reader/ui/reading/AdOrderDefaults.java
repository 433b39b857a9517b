package com.evlerio.reader.ui.reading;

/**
 * The order in which ad providers are asked, by key, when the cloud config gives none.
 */
public class AdOrderDefaults {
    public static final String[] DEFAULT_BOOKSHELF_ORDER = {"toutiao", "yimi"};
    public static final String[] DEFAULT_INSERT_ORDER = {"yimi", "toutiao"};
    public static final String[] DEFAULT_BOTTOM_ORDER = {"toutiao", "yimi"};
    public static final String[] DEFAULT_SPLASH_ORDER = {"yimi", "toutiao"};
    /**
     * The insert order of the store channels that take no ads of the app's own pool.
     */
    public static final String[] RESTRICTED_INSERT_ORDER = {"toutiao"};
}
