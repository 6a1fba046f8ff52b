/*
 * Reuses the PIN entry field but shows the upper-cased title as a smaller hint rather than as
 * text. The field therefore starts empty, and the prompt disappears once digits are typed.
 */
package org.mimerel.presentation.ui.dialogs.configurations;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import org.mimerel.util.TypefaceSpan;
import org.mimerel.util.Utils;
import org.telegram.ui.ActionBar.Theme;

public class MessagePinConfig extends PinConfig {

    public MessagePinConfig(Context context) {
        super(context);
    }

    public MessagePinConfig(Context context, String title) {
        super(context, title);
    }

    @Override
    public TextView getTitleView() {
        final String s = getTitle().toUpperCase();
        final TextView view = super.getTitleView();

        // Must follow super.getTitleView, which put the title into the text; setHint clears that
        // text so the hint shows.
        setHint(s, view);
        view.setHintTextColor(Theme.PRESSED_HEADER_COLOR);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Clears the text of whatever view it is given, not only PIN fields.
     */
    public static void setHint(String s, TextView view) {
        SpannableString sB = new SpannableString(s);
        // The hint is drawn at 55% of the field's text size, so the parent's size of 30 gives
        // 16.5.
        sB.setSpan(new RelativeSizeSpan(0.55f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        sB.setSpan(new TypefaceSpan(Utils.getTypeface("fonts/rmedium.ttf")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set font
        view.setHint(sB);
        view.setText("");

    }

}
