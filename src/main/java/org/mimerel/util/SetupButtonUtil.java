/*
 * Styles setup-step buttons in three states: pending, disabled and done, each with its own
 * background and a left drawable. The pending and disabled states draw a small numbered badge by
 * rendering a TextView from createContactTextView into a bitmap drawable. The done state uses a
 * tinted check mark and stops clicks.
 */
package org.mimerel.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;

import org.mimerel.getgems.R;
import org.galrotor.util.ViewUtil;

public class SetupButtonUtil {
    /**
     * resId is shown as its decimal text, not looked up as a resource: 2 gives a badge reading 2.
     * The cast assumes DrawableUtil returns a BitmapDrawable.
     */
    public static void setEnabled(TextView button, int resId) {
        button.setBackgroundResource(R.drawable.pk_selector_button_pending);
        button.setTextColor(ContextCompat.getColor(button.getContext(), org.galrotor.R.color.md_white_1000));
        button.setEnabled(true);
        final TextView tv = createContactTextView(button.getContext(), String.valueOf(resId), ContextCompat.getColor(button.getContext(), org.telegram.messenger.R.color.pk_setup_button_color));
        BitmapDrawable bd = (BitmapDrawable) DrawableUtil.convertViewToDrawable(tv);
        button.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
    }

    /**
     * Leaves the text color as it was; only the badge turns grey.
     */
    public static void setDisabled(TextView button, int resId) {
        button.setBackgroundResource(R.drawable.pk_button_disabled_background);
        button.setEnabled(false);
        final TextView tv = createContactTextView(button.getContext(), String.valueOf(resId), ContextCompat.getColor(button.getContext(), org.galrotor.R.color.md_grey_500));
        BitmapDrawable bd = (BitmapDrawable) DrawableUtil.convertViewToDrawable(tv);
        button.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
    }

    public static void setDone(TextView button) {
        button.setBackgroundResource(R.drawable.pk_button_done_background);
        int color = ContextCompat.getColor(button.getContext(), org.telegram.messenger.R.color.pk_setup_button_color);
        button.setTextColor(color);
        Drawable bd = ContextCompat.getDrawable(button.getContext(), org.telegram.messenger.R.drawable.checkbig);
        // mutate() keeps the color filter from changing the shared check drawable used elsewhere.
        bd = bd.mutate();
        bd.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        button.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
        // Enabled keeps the normal look, while setClickable(false) stops taps.
        button.setEnabled(true);
        button.setClickable(false);
    }

    /**
     * Produces a 22dp square with bold 12sp centred text over the number background.
     */
    public static TextView createContactTextView(Context context, String data, int textColor) {
        TextView tv = new TextView(context);
        tv.setText(data);
        tv.setBackgroundResource(R.drawable.pk_number_background);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(12);
        tv.setTextColor(textColor);
        tv.setWidth(ViewUtil.dp(22));
        tv.setHeight(ViewUtil.dp(22));


        return tv;


    }
}
