package com.evlerio.core.app;

/**
 * Who sets the screen's brightness: the user's own level, or the system's automatic one.
 */
public enum BrightnessMode {
    MANUAL,
    SYSTEM
}
