/*
 * Text view that sets its typeface from a bundled font asset in every constructor, so XML and code
 * creation look the same.
 */
package com.calmelin.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context) {
        super(context);
        applyBillabongFont();
    }

    public MyTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyBillabongFont();
    }

    public MyTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyBillabongFont();
    }

    private void applyBillabongFont() {
        // The layout editor preview skips the asset load and keeps the default font.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Billabong.ttf"));
        }
    }
}
