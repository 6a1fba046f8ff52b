/*
 * Builds a numeric keypad from one of two keyboard layouts, chosen by a type attribute. It
 * registers itself as the click listener of all twelve keys and turns each click into a delegate
 * call: a digit string for 0 to 9, the shown separator text for the dot key, or a backspace event.
 * The dot key's label is set to the default locale's decimal separator, so the symbol passed on
 * matches the one the amount view searches for.
 */
package org.mimerel.ui.views.valueInputViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;

import org.telegram.messenger.R;

public class GemsNumericLayout extends FrameLayout implements View.OnClickListener {

    private int type = 1;
    /**
     * Set by setDelegate; a key press before that call would invoke a null delegate.
     */
    GemsNumericLayoutDelegate delegate;

    /**
     * Simple Constructor for xml inflation
     *
     * @param context - Context
     * @param attrs   - Attributes
     */
    public GemsNumericLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GemsNumericLayout);

        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                // As in GemsCurrencyNumericLayout, index 0 is the first styleable attribute and 1
                // is the default. A value of 1 inflates the gem keyboard, and anything else the
                // BTC keyboard.
                case 0:
                    type = a.getInteger(attr, 1);
                    break;
            }
        }
        a.recycle();

        inflate(context, type == 1 ? R.layout.gems_numeric_keyboard : R.layout.btc_numeric_keyboard, this);
        init();
    }

    public void setDelegate(GemsNumericLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    private void init() {
        // Arrays.asList fixes the key set at these twelve views. Each view must exist in both
        // keyboard layouts, or setOnClickListener below fails on a null view.
        List<View> views = Arrays.asList(
                findViewById(R.id.text_view_key_0),
                findViewById(R.id.text_view_key_1),
                findViewById(R.id.text_view_key_2),
                findViewById(R.id.text_view_key_3),
                findViewById(R.id.text_view_key_4),
                findViewById(R.id.text_view_key_5),
                findViewById(R.id.text_view_key_6),
                findViewById(R.id.text_view_key_7),
                findViewById(R.id.text_view_key_8),
                findViewById(R.id.text_vew_key_9),
                findViewById(R.id.text_view_key_backspace),
                findViewById(R.id.text_view_key_dot)
        );

        for (View textView : views) {
            textView.setOnClickListener(this);

            // The dot key's label becomes the locale separator, and onClick sends that label text,
            // so the shown symbol and the sent symbol are the same.
            if (textView.getId() == R.id.text_view_key_dot) {
                ((TextView) textView).setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Key ids map to fixed digit strings, the dot key sends its label, and any id not listed
        // here is ignored.
        switch (v.getId()) {
            case R.id.text_view_key_1:
                delegate.onSymbolClick("1");
                break;
            case R.id.text_view_key_2:
                delegate.onSymbolClick("2");
                break;
            case R.id.text_view_key_3:
                delegate.onSymbolClick("3");
                break;
            case R.id.text_view_key_4:
                delegate.onSymbolClick("4");
                break;
            case R.id.text_view_key_5:
                delegate.onSymbolClick("5");
                break;
            case R.id.text_view_key_6:
                delegate.onSymbolClick("6");
                break;
            case R.id.text_view_key_7:
                delegate.onSymbolClick("7");
                break;
            case R.id.text_view_key_8:
                delegate.onSymbolClick("8");
                break;
            case R.id.text_vew_key_9:
                delegate.onSymbolClick("9");
                break;
            case R.id.text_view_key_dot:
                delegate.onDecimalSymbolClick(((TextView) v).getText().toString());
                break;
            case R.id.text_view_key_0:
                delegate.onSymbolClick("0");
                break;
            case R.id.text_view_key_backspace:
                delegate.onDigitBackspaceClick();
                break;
        }
    }


    /**
     * Implemented by the owner of the keypad. In this package the owner forwards each call to the
     * amount view's addDigit, addDecimalSeparator and removeDigit.
     */
    public interface GemsNumericLayoutDelegate {
        void onSymbolClick(String symbol);

        void onDecimalSymbolClick(String symbol);

        void onDigitBackspaceClick();
    }

}
