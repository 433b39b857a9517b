package com.evlerio.reader.domain.ad.action;

/**
 * What a tap on an ad does.
 */
public interface ClickAction {
    void perform();
}
