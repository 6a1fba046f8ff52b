// Stand-in for colorpicker (com.flask.colorpicker.builder): an AlertDialog offering the initial colour
// and `density` hues round the colour wheel; the positive button hands the chosen one to its listener.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder mBuilder;
    private int mInitialColor = Color.WHITE;
    private int mDensity = 8;
    private int mSelectedColor;
    private OnColorSelectedListener mOnColorSelectedListener;
    private CharSequence mPositiveText;
    private ColorPickerClickListener mPositiveListener;

    private ColorPickerDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        mInitialColor = color;
        return this;
    }

    /** The offered colours are a list, whatever the wheel type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    /** The dialog has no lightness/alpha sliders anyway. */
    public ColorPickerDialogBuilder noSliders() {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        mOnColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        // The library's wheel lets any point be picked, but this dialog offers only these density
        // + 1 colours: the initial one first, then density hues at full saturation and value. For
        // example, density 8 gives hues 0, 45, 90 and so on up to 315 degrees.
        final Integer[] colors = new Integer[mDensity + 1];
        CharSequence[] labels = new CharSequence[colors.length];
        colors[0] = mInitialColor;
        for (int i = 1; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * (i - 1) / mDensity, 1f, 1f});
        }
        for (int i = 0; i < colors.length; i++) {
            SpannableString label = new SpannableString(String.format("\u25A0 #%06X", colors[i] & 0xFFFFFF));
            label.setSpan(new ForegroundColorSpan(colors[i]), 0, 1, 0);
            labels[i] = label;
        }
        mSelectedColor = mInitialColor;
        mBuilder.setSingleChoiceItems(labels, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedColor = colors[which];
                if (mOnColorSelectedListener != null) {
                    mOnColorSelectedListener.onColorSelected(mSelectedColor);
                }
            }
        });
        if (mPositiveListener != null) {
            mBuilder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPositiveListener.onClick(dialog, mSelectedColor, colors);
                }
            });
        }
        return mBuilder.create();
    }
}
