/*
 * Builds a completion screen: a vertical, centered layout with an image above a centered line of
 * text, styled and filled from CompleteBlockAttributes. onCreateViewHolder applies the text style,
 * the image click listener and, for DefaultAttributes, the background. onBindViewHolder then sets
 * the text and the image resources. Without matching attributes the screen shows "None" and no
 * image.
 */
package org.galrotor.blocks;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galrotor.attributes.CompleteBlockAttributes;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.util.ViewUtil;

public class CompleteBlockDefault extends CompleteBlock {

    @Override
    public Block.ViewHolder onCreateViewHolder(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        layout.addView(imageView, ViewUtil.createLinear(40, 40, Gravity.CENTER_HORIZONTAL));
        TextView textView = new TextView(context);
        // The text spans the full width below the image with a top margin of 20 in ViewUtil's
        // units, and is centered by the gravity set on the next line.
        layout.addView(textView, ViewUtil.createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));
        textView.setGravity(Gravity.CENTER);
        // Styling applies only for CompleteBlockAttributes; other attribute types leave the
        // platform defaults. The background is set only when the attributes are also
        // DefaultAttributes.
        if (getAttributes() != null && getAttributes() instanceof CompleteBlockAttributes) {
            textView.setTextSize(((CompleteBlockAttributes) getAttributes()).getTextSize());
            textView.setTextColor(((CompleteBlockAttributes) getAttributes()).getTextColor());
            textView.setTypeface(((CompleteBlockAttributes) getAttributes()).getTextTypeface());
            View.OnClickListener onClickListener = ((CompleteBlockAttributes) getAttributes()).getOnImageClickListener();
            imageView.setOnClickListener(onClickListener);
            if (getAttributes() instanceof DefaultAttributes) {
                layout.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
            }
        }

        return new ViewHolder(layout, imageView, textView);
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder baseHolder) {
        ViewHolder holder = (ViewHolder) baseHolder;
        // Defaults used when the attributes are missing or of another type.
        CharSequence text = "None";
        int imageBackgroundResourceId = 0;
        int imageSrcResourceId = 0;
        if (getAttributes() != null && getAttributes() instanceof CompleteBlockAttributes) {
            text = ((CompleteBlockAttributes) getAttributes()).getText();
            imageBackgroundResourceId = ((CompleteBlockAttributes) getAttributes()).getImageViewBackground();
            imageSrcResourceId = ((CompleteBlockAttributes) getAttributes()).getImageViewSrc();
        }
        holder.mTextView.setText(text);
        // A resource id of 0 means none, so that part of the image is left untouched; for example,
        // background 0 with a nonzero src shows only the src drawable.
        if (imageBackgroundResourceId != 0) {
            holder.mImageView.setBackgroundResource(imageBackgroundResourceId);
        }
        if (imageSrcResourceId != 0) {
            holder.mImageView.setImageResource(imageSrcResourceId);
        }
    }

    @Override
    public void setKeyboardLayout() {
        showAlphaKeyboard();
    }

    /**
     * Adds the image and text views so bind can fill them without searching the layout.
     */
    protected class ViewHolder extends Block.ViewHolder {
        protected TextView mTextView;
        protected ImageView mImageView;
        public ViewHolder(LinearLayout layout, ImageView imageView, TextView textView) {
            super(layout);
            mImageView = imageView;
            mTextView = textView;
        }
    }
}
