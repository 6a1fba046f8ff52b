/*
 * Builds a currency amount from keypad input: callers feed single digits or "." to append, or call
 * backspace, clear or setValue. The view keeps the typed string in mTopValueString together with
 * counts of integer and decimal digits that enforce the length limits. Every change goes through
 * setTopText, which shows the string, refreshes the symbol drawn by the parent, optionally shrinks
 * the font and reports the parsed BigDecimal to the listener. The decimal separator is the default
 * locale's, both when typing and when parsing. Rejected input triggers a vibration and a shake
 * animation.
 */
package org.galrotor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.galrotor.R;

public class CurrencyInputTextView extends BalanceTextView {

    /**
     * This is shown when nothing has been entered; onDraw uses it to pick the zero color, and
     * append replaces it on the first keystroke.
     */
    private static final String INIT_VALUE = "0";
    /**
     * Allows at most two fraction digits, so setValue rounds longer values.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private static final String TAG = CurrencyInputTextView.class.getSimpleName();
    private String mTopValueString = INIT_VALUE;
    private String mCurrencySymbol = "$";
    private int mDigitsLength = 5;
    private int mDecimalDigitsLength = 2;
    /**
     * Integer digits are counted against mDigitsLength and decimals against mDecimalDigitsLength;
     * a lone leading zero isn't counted.
     */
    private int mDigitsCount;
    private int mDecimalDigitsCount;
    private OnValueChangedListener mOnValueChangedListener;
    private float mOriginalTextSize;
    private boolean mEnableResize;
    private int mZeroTextColor = Color.BLUE;
    private int mValueTextColor = Color.BLACK;

    public CurrencyInputTextView(final Context context) {
        super(context);
        initAttrs(null);
        init();
    }

    public CurrencyInputTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public CurrencyInputTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(final AttributeSet attrs) {
        if (attrs != null) {
            // Only attributes present in XML are visited; absent ones keep the field defaults.
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CurrencyInputTextView);
            final int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                final int attr = typedArray.getIndex(i);
                if (attr == R.styleable.CurrencyInputTextView_currencySymbol) {
                    mCurrencySymbol = typedArray.getString(attr);
                } else if (attr == R.styleable.CurrencyInputTextView_digitLength) {
                    mDigitsLength = typedArray.getInteger(attr, 5);
                } else if (attr == R.styleable.CurrencyInputTextView_decimalDigitLength) {
                    mDecimalDigitsLength = typedArray.getInteger(attr, 2);
                } else if (attr == R.styleable.CurrencyInputTextView_enableResize) {
                    mEnableResize = typedArray.getBoolean(attr, false);
                }
            }
            typedArray.recycle();
        }
    }

    private void init() {
        setText(INIT_VALUE);
        // Read after the initial text is set; it is the base for every resize.
        mOriginalTextSize = getTextSize();
    }

    @Override
    public void clear() {
        mTopValueString = INIT_VALUE;
        mDigitsCount = 0;
        mDecimalDigitsCount = 0;
        setTopText();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        //before text draw set the appropriate text color
        if (super.getText().toString().equals(INIT_VALUE)) {
            setTextColor(mZeroTextColor);
        } else {
            setTextColor(mValueTextColor);
        }
        super.onDraw(canvas);
    }

    @Override
    public void append(final String s) {

        if (s.equals(".")) {
            addDecimalSeparator();
        } else {

            // Once the decimal limit is reached no digit is accepted, since integer digits can't
            // be added after the separator either.
            if (mDecimalDigitsCount >= mDecimalDigitsLength) {
                vibrateError();
                return;
            }

            if (!inEnterDecimalDigitState() && mDigitsCount >= mDigitsLength) {
                vibrateError();
                return;
            }


            // Typing over the initial "0" replaces it, while typing "0" there keeps "0" without
            // counting it, so repeated leading zeros stay one uncounted "0". Trace: "0" then "1"
            // gives "1" with one digit; "." then "5" gives "1.5" with one decimal.
            boolean firstDigit = false;
            if (mTopValueString.equals(INIT_VALUE)) {
                mTopValueString = "";
                firstDigit = true;
            }
            if (inEnterDecimalDigitState()) {
                mDecimalDigitsCount++;
            } else {
                if (!(firstDigit && s.equals("0"))) {
                    mDigitsCount++;
                }
            }
            mTopValueString += s;
            setTextColor(mValueTextColor);
            setTopText();
        }

    }

    @Override
    public void backspace() {
        // Nothing to delete when only the initial "0" is shown
        if (mDigitsCount > 0 || mDecimalDigitsCount > 0) {
            // Trace: "12.5" loses the 5 and one decimal; "12." loses the separator, resets
            // decimals and keeps two digits; "0." becomes "0" and zeroes the digit count.
            final String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
            final boolean isRemovingDecimalSeperator =
                    String.valueOf(mTopValueString.charAt(mTopValueString.length() - 1)).equals(separator);

            mTopValueString = mTopValueString.substring(0, mTopValueString.length() - 1);
            // Deleting the last character falls back to "0".
            if (mTopValueString.isEmpty()) {
                mTopValueString = INIT_VALUE;
            }

            if (isRemovingDecimalSeperator) {
                mDecimalDigitsCount = 0;
                if (mTopValueString.equals(INIT_VALUE)) { // if this the last need to delete
                    mDigitsCount = 0;
                }
            } else if (inEnterDecimalDigitState()) {
                mDecimalDigitsCount--;
            } else {
                mDigitsCount--;
            }
            setTopText();
        } else {
            vibrateError();
        }
    }

    private void addDecimalSeparator() {
        // add the separator only if there is none yet
        if (!(mTopValueString.length() > 0 && inEnterDecimalDigitState())) {
            if (mDigitsCount == 0) {
                mDigitsCount = 1;
            }
            mTopValueString += DecimalFormatSymbols.getInstance().getDecimalSeparator();
            setTopText();
        } else {
            vibrateError();
        }
    }

    private boolean inEnterDecimalDigitState() {
        return mTopValueString.contains(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
    }

    public BigDecimal getValue() {
        final BigDecimal bigDecimal;
        // Parsing uses the default locale, matching the separator appended while typing; a
        // trailing separator such as "12." parses as 12, and unparsable text yields zero.
        if (TextUtils.isEmpty(mTopValueString)) {
            bigDecimal = BigDecimal.ZERO;
        } else {
            final NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            try {
                final Number number = format.parse(mTopValueString);
                // The parser returns a Long or a Double, and the BigDecimal takes that number's
                // string form, e.g. 12.5.
                bigDecimal = new BigDecimal(number.toString());
            } catch (final ParseException e) {
                return BigDecimal.ZERO;
            }

        }
        return bigDecimal;
    }

    public void setValue(final BigDecimal value) {
        mTopValueString = FORMAT.format(value);
        final String[] splits = mTopValueString.split(
                Pattern.quote(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator())));
        // "0.75" gives 1 integer digit and 2 decimals, matching what typing would have produced.
        mDigitsCount = splits.length > 1 ? Math.max(1, splits[0].length())
                : (!splits[0].equals("0") ? splits[0].length() : 0);
        if (splits.length > 1) {
            mDecimalDigitsCount = splits[1].length();
        } else {
            mDecimalDigitsCount = 0;
        }
        setTopText();
    }

    /**
     * Clear current number and start fresh.
     */
    public void clearWithHaptic() {
        clear();
    }

    private void setTopText() {
        setCurrencyText(mCurrencySymbol);
        setText(mTopValueString);
        updateTextSize();

        // The listener gets the parsed value after every change, including clear and setValue.
        if (mOnValueChangedListener != null) {
            mOnValueChangedListener.onValueChange(getValue());
        }
    }

    private void updateTextSize() {
        if (mEnableResize) {
            // The font shrinks with the displayed length, separator included: "12.5" has 4
            // characters and gets 0.8 of the original size; 6 or more get half.
            float multiplier = 1f;
            switch (getText().length()) {
                case 0:
                case 1:
                case 2:
                    break;
                case 3:
                    multiplier = 0.9f;
                    break;
                case 4:
                    multiplier = 0.8f;
                    break;
                case 5:
                    multiplier = 0.7f;
                    break;
                default:
                    multiplier = 0.5f;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize * multiplier);
        }
    }

    public void setCurrencySymbol(final String currencySymbol) {
        this.mCurrencySymbol = currencySymbol;
        setCurrencyText(mCurrencySymbol);
        // Redraws so the new symbol shows immediately.
        invalidate();
    }

    public void vibrateError() {
        try {
            // A vibrator failure is only logged; the shake animation still plays.
            final Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
        } catch (final Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        final Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        startAnimation(shake);
    }

    public void setOnValueChangedListener(final OnValueChangedListener onValueChangedListener) {
        this.mOnValueChangedListener = onValueChangedListener;
    }

    public void setDecimalDigitsLength(final int decimalDigitsLength) {
        // New limits aren't checked against the current counts; they apply from the next
        // keystroke.
        this.mDecimalDigitsLength = decimalDigitsLength;
    }

    public void setDigitsLength(final int digitsLength) {
        this.mDigitsLength = digitsLength;
    }


    public void setZeroTextColor(final int zeroTextColor) {
        this.mZeroTextColor = zeroTextColor;
    }

    public void setValueTextColor(final int valueTextColor) {
        this.mValueTextColor = valueTextColor;
    }

    public interface OnValueChangedListener {
        void onValueChange(BigDecimal value);
    }
}
