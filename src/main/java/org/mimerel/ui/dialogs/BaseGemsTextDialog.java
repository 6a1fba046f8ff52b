/*
 * Dialog with a title, body text and optional image, built on BaseGemsDialog. Every constructor
 * funnels into the string-based one, which stores the values that createView later puts into the
 * inflated layout. Resource-id arguments are resolved to strings once, at construction.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.R;

public class BaseGemsTextDialog extends BaseGemsDialog {

    private final String mContent;
    private final String mTitle;
    private final int mImageId;

    protected BaseGemsTextDialog(Context context, int contentId, int titleId,
                                 int imageId, int positiveTextId, int negativeTextId) {

        this(context, context.getString(contentId),
                context.getString(titleId), imageId,
                positiveTextId, negativeTextId);
    }

    protected BaseGemsTextDialog(Context context, int positiveTextId, int negativeTextId) {
        // Gives an empty title and content and no image, so the base layout shows blank text
        // unless a subclass overrides createView.
        this(context, "", "", 0, positiveTextId, negativeTextId);
    }

    protected BaseGemsTextDialog(Context context, String content, String title, int imageId,
                                 int positiveTextId, int negativeTextId) {
        super(context, positiveTextId, negativeTextId);

        mContent = content;
        mTitle = title;
        mImageId = imageId;
    }

    @Override
    protected View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gems_base, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        // The image view id comes from a different R class than the layout and the text view ids.
        ImageView imageView = (ImageView) view.findViewById(org.mimerel.getgems.R.id.imageView);

        titleTextView.setText(mTitle);
        contentTextView.setText(mContent);

        // An image id of 0 leaves the image view as the layout defines it.
        if (mImageId != 0) {
            imageView.setImageResource(mImageId);
        }

        return view;
    }
}
