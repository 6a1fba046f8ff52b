/*
 * Builds a waiting screen: a colored progress bar above a centered line of text, styled from
 * InProgressBlockAttributesDefault when present. Binding sets the text, defaulting to "None", and
 * then immediately forwards the previous block's result as this block's own result. The listener
 * therefore receives it as soon as the view is created.
 */
package org.galrotor.blocks;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.attributes.InProgressBlockAttributesDefault;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.ColoredProgressBar;

public class InProgressBlockDefault extends InProgressBlock {

    @Override
    public Block.ViewHolder onCreateViewHolder(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ColoredProgressBar progressBar = new ColoredProgressBar(context);
        // The bar gets the same 40 by 40 ViewUtil size and centered placement as the completion
        // block's image.
        layout.addView(progressBar, ViewUtil.createLinear(40, 40, Gravity.CENTER_HORIZONTAL));
        TextView textView = new TextView(context);
        layout.addView(textView, ViewUtil.createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));
        textView.setGravity(Gravity.CENTER);
        // Text style and progress color apply only for InProgressBlockAttributesDefault; the
        // background also requires DefaultAttributes.
        if (getAttributes() != null && getAttributes() instanceof InProgressBlockAttributesDefault) {
            textView.setTextSize(((InProgressBlockAttributesDefault) getAttributes()).getTextSize());
            textView.setTextColor(((InProgressBlockAttributesDefault) getAttributes()).getTextColor());
            textView.setTypeface(((InProgressBlockAttributesDefault) getAttributes()).getTextTypeface());
            progressBar.setColor(((InProgressBlockAttributesDefault) getAttributes()).getProgressColor());

            if (getAttributes() instanceof DefaultAttributes) {
                layout.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
            }
        }
        return new ViewHolder(layout, textView);
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder baseHolder) {
        ViewHolder holder = (ViewHolder) baseHolder;
        CharSequence text = "None";
        if (getAttributes() != null && getAttributes() instanceof InProgressBlockAttributesDefault) {
            text = ((InProgressBlockAttributesDefault) getAttributes()).getText();
        }
        holder.mTextView.setText(text);

        // Passes the earlier step's output on unchanged; if none was set, the listener receives
        // null.
        setResult(mPreviousBlockResult);
    }

    /**
     * Left empty: this screen shows no keyboard and takes no input.
     */
    @Override
    public void setKeyboardLayout() {
    }

    /**
     * Keeps the text view so bind can set its text.
     */
    class ViewHolder extends Block.ViewHolder {
        TextView mTextView;

        public ViewHolder(LinearLayout layout, TextView textView) {
            super(layout);
            mTextView = textView;
        }
    }
}
