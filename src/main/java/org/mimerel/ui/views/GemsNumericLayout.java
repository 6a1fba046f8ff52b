/*
 * On-screen numeric keypad that turns key taps into calls on a delegate. The constructor inflates
 * one of two keyboard layouts, chosen by a styled attribute. init then wires all twelve keys to
 * this view's own click handler. That handler maps the tapped key's id to a digit string, the
 * decimal separator or backspace. The delegate must be set before the first tap, because onClick
 * calls it without a null check.
 */
package org.mimerel.ui.views;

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


    /**
     * Receives every key event; the owning view sets it through setDelegate.
     */
    GemsNumericLayoutDelegate delegate;

    /**
     * Keyboard selector from the styleable attributes: 1 chooses the gems keyboard and any other
     * value the btc keyboard, with 1 kept when the attribute is absent.
     */
    private int type = 1;

    public GemsNumericLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GemsNumericLayout);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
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
        // Ten digit keys plus backspace and decimal point, all expected in whichever keyboard
        // layout was inflated, since each one gets a click listener below.
        List<View> viewList = Arrays.asList(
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

        for (View view : viewList) {
            view.setOnClickListener(this);

            // The dot key shows the default locale's decimal separator, for example a comma in
            // locales that write 1,5. onClick later forwards whatever this label says.
            if (view.getId() == R.id.text_view_key_dot) {
                ((TextView) view).setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored; only the views registered in init route to this
        // handler.
        switch (v.getId()) {
            case R.id.text_view_key_0:
                delegate.onSymbolClick("0");
                break;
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
                // Sends the key's visible label instead of a fixed dot, so the delegate receives
                // the locale separator set in init.
                TextView textView = (TextView) v;
                delegate.onDecimalSymbolClick(textView.getText().toString());
                break;

            case R.id.text_view_key_backspace:
                delegate.onDigitBackspaceClick();
                break;
        }
    }

    /**
     * Callback contract: onSymbolClick gets a single digit from "0" to "9", onDecimalSymbolClick
     * gets the separator label, and backspace carries no value.
     */
    public interface GemsNumericLayoutDelegate {
        void onSymbolClick(String value);

        void onDigitBackspaceClick();

        void onDecimalSymbolClick(String value);
    }

}
