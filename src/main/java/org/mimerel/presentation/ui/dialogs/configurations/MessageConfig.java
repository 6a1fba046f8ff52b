/*
 * Plain message dialog that produces no result, so its callback's positive click receives null.
 */
package org.mimerel.presentation.ui.dialogs.configurations;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import org.mimerel.getgems.R;

public class MessageConfig extends DialogConfiguration<Void> {

    public MessageConfig(Context context) {
        super(context);
        // Starts with a title from a string resource; setTitle can replace it before getTitleView
        // is called.
        setTitle(context.getString(R.string.ConfirmTransactionDialogTitle));
    }

    @Override
    public TextView getTitleView() {
        // Builds a new view on each call, showing the title upper-cased, bold and centered at size
        // 14.
        TextView textView = new TextView(mContext);
        textView.setText(getTitle().toUpperCase());
        textView.setTextSize(14);
        textView.setTextColor(mContext.getResources().getColor(org.galrotor.R.color.md_black_1000));
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public void onPositiveClick(TextView view) {
        // Without a registered callback the click does nothing.
        if (mCallback != null) {
            mCallback.onPositiveClick(null);
        }
    }

}
