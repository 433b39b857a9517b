/*
 * Mutable holder for one ad slot request: slot id, priority and flags for selection, validity and
 * loading.
 */
package com.evlerio.reader.ui.reading;

import java.util.ArrayList;

public class AdRequest {

    public String slotId;
    public int priority;
    public boolean selected = false;
    public ArrayList items = null;
    public boolean valid = false;
    public boolean loaded = false;
}
