package com.evlerio.reader.ui.reading;

/**
 * The keys of the ad providers, in the order a chain asks them when it is given none.
 */
public class AdKeys {
    public static final String[] DEFAULT_KEYS = {"yimi", "toutiao"};
}
