package com.evlerio.reader.ui.welcome;

import android.content.Context;

import com.evlerio.core.app.Feature;

/**
 * The tips that teach the reader's gestures; told what the user did, so a tip for it is no longer
 * needed.
 */
public interface TipFeature extends Feature {

    void onUserInput(Context context, DkTipManager.UserInput input);
}
