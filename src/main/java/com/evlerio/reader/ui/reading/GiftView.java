package com.evlerio.reader.ui.reading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.reader.R;
import com.evlerio.reader.domain.cloud.DkCloudRedeemBenefit;

/**
 * The gift card on a book's first page: it tells of a redeem benefit held.
 */
public class GiftView extends LinearLayout {

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the card for the benefit, and hides it without one.
     */
    public void setGiftCart(DkCloudRedeemBenefit benefit) {
        setVisibility(benefit == null ? GONE : VISIBLE);
    }

    public void setStatusColor(int color) {
        ((TextView) findViewById(R.id.reading__gift_view__title)).setTextColor(color);
    }
}
