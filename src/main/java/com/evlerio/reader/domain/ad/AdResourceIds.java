package com.evlerio.reader.domain.ad;

/**
 * What an ad view's tag carries: handled turns true once the view's exposure is counted.
 */
public class AdResourceIds {
    public boolean handled;
}
