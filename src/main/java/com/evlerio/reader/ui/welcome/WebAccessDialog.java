/*
 * Shows a modal prompt asking the user to confirm web access, with two links set into its text.
 * Confirming records the choice in the app, and declining closes the hosting activity.
 */
package com.evlerio.reader.ui.welcome;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;

import com.evlerio.core.R;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;
import com.evlerio.reader.ui.general.PromptDialog;

public final class WebAccessDialog extends PromptDialog {
    public WebAccessDialog(Context context) {
        super(context);
        setTitle(R.string.welcome__web_access_view__title);

        SpannableString prompt = new SpannableString(context.getString(R.string.welcome__web_access_view__prompt));
        // The spans cover characters 22 to 27 and 29 to 34 of the prompt, so the localized string
        // must place each link's text at exactly those positions.
        prompt.setSpan(new URLSpan(WebServiceUrls.get().getFirstPromptLinkUrl()), 22, 28, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        prompt.setSpan(new URLSpan(WebServiceUrls.get().getSecondPromptLinkUrl()), 29, 35, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setPrompt(prompt);

        setNoLabel(R.string.welcome__web_access_view__cancel);
        setOkLabel(R.string.welcome__web_access_view__ok);
        // Back presses and outside taps are disabled, so the user has to pick one of the two
        // buttons.
        setCancelOnBack(false);
        setCancelOnTouchOutside(false);
    }

    @Override
    protected void onOk() {
        DkApp.get().setWebAccessConfirmed(true);
    }

    @Override
    public void onNo() {
        getActivity().finish();
    }
}
