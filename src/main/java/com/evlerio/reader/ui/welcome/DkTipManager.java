package com.evlerio.reader.ui.welcome;

public class DkTipManager {

    /**
     * What the user did that a tip teaches.
     */
    public enum UserInput {
        SEEK_READING_BRIGHTNESS
    }
}
