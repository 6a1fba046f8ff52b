/*
 * Builds a fixed-height list row with a round image at the start and two text lines, a name and a
 * smaller details line, laid out in one of two ways chosen by the static factories. In the first
 * layout the name and details share one vertically centered line, with the details pushed to the
 * end; in the second the details sit under the name. The details line starts invisible and is
 * shown by setUser or setDetailsVisibility, while the public setters forward styling to the child
 * views.
 */
package org.galrotor.contacts;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.galrotor.interfaces.IUser;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.CircleImageView;

@SuppressWarnings("unused")
public class ContactCell extends FrameLayout {

    private final CircleImageView mImageView;
    private TextView mTextView;
    private TextView mDetailsTextView;
    private int mType = TYPE1;

    public static final int TYPE1 = 0;
    public static final int TYPE2 = 1;


    /**
     * Only type1 and type2 call this, so type is always TYPE1 or TYPE2, and each branch creates
     * both text views that the shared styling further down needs.
     */
    private ContactCell(Context context, int type) {

        super(context);
        mType = type;
        setPadding(ViewUtil.dp(16), ViewUtil.dp(8), ViewUtil.dp(16), ViewUtil.dp(8));


        mImageView = new CircleImageView(context);
        addView(mImageView, ViewUtil.createFrame(36, 36, Gravity.START));


        // Both text views fill the row height and center their text vertically; END gravity puts
        // the details at the far end of the same line as the name.
        if (mType == TYPE1) {

            mTextView = new TextView(context);
            addView(mTextView, ViewUtil.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER_VERTICAL | Gravity.START,
                    56f, 0f, 0f,
                    0f));
            mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            mDetailsTextView = new TextView(context);
            addView(mDetailsTextView, ViewUtil.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.END));
            mDetailsTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        }

        else if (mType == TYPE2) {
            mTextView = new TextView(context);
            addView(mTextView, ViewUtil.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START,
                    56f, 0f, 0f,
                    0f));


            mDetailsTextView = new TextView(context);
            addView(mDetailsTextView, ViewUtil.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START,
                    56f, 19f, 0f,
                    0f));
        }

        // Styling that both layouts share; TextView.setTextSize with a bare number uses sp, so the
        // name is 14sp and the details 12sp.
        mTextView.setTypeface(ViewUtil.sMediumTypeface);
        mTextView.setTextSize(14);
        mTextView.setTextColor(0xff212121);

        mDetailsTextView.setTextSize(12);
        mDetailsTextView.setTextColor(0xff727272);

        // INVISIBLE hides the details without removing the view from layout.
        setDetailsVisibility(INVISIBLE);
    }

    public static ContactCell type1(Context context) {
        return new ContactCell(context, TYPE1);
    }

    public static ContactCell type2(Context context) {
        return new ContactCell(context, TYPE2);
    }

    /**
     * Width is taken as exact from the parent's size whatever its mode, and height is always 54
     * dp, so row height never depends on content; under an UNSPECIFIED width spec the size passed
     * in may be 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewUtil.dp(54), MeasureSpec.EXACTLY)
        );
    }

    public void setUser(IUser user) {
        setText(user.getDisplayName());
        setDetailsText(user.getSubtitle());
        setDetailsVisibility(VISIBLE);

        UserPhotoUtil.setImageView(user, mImageView);
    }

    public final void setDetailsText(String details) {
        mDetailsTextView.setText(details);
    }

    public final void setDetailsTextSize(int sp) {
        mDetailsTextView.setTextSize(sp);
    }

    public final void setDetailsTextColor(int color) {
        mDetailsTextView.setTextColor(color);
    }

    public final void setDetailsTypeFace(Typeface typeface) {
        mDetailsTextView.setTypeface(typeface);
    }

    public final void setDetailsTypeFace(Typeface typeface, int style) {
        mDetailsTextView.setTypeface(typeface, style);
    }

    /**
     * The int overloads pass 0 for the other sides, meaning no drawable, so setting a left icon
     * clears any right icon and the reverse; the Drawable overloads do the same with null.
     */
    public final void setDetailsIconLeft(int drawableRes) {
        mDetailsTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public final void setDetailsIconRight(int drawableRes) {
        mDetailsTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    public final void setDetailsIconLeft(Drawable drawableRes) {
        mDetailsTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, null, null, null);
    }

    public final void setDetailsIconRight(Drawable drawableRes) {
        mDetailsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRes, null);
    }

    public final void setDetailsIconPadding(float dp) {
        mDetailsTextView.setCompoundDrawablePadding(ViewUtil.dp(dp));
    }

    public final void setImageBorderColor(int color) {
        mImageView.setBorderColor(color);
    }

    public final void setImageBorderWidth(int width) {
        mImageView.setBorderWidth(width);
    }

    public final void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public final void setTextSize(int sp) {
        mTextView.setTextSize(sp);
    }

    public final void setTypeFace(Typeface typeface) {
        mTextView.setTypeface(typeface);
    }

    public final void setTypeFace(Typeface typeface, int style) {
        mTextView.setTypeface(typeface, style);
    }

    public final void setText(String text) {
        mTextView.setText(text);
    }

    public final void setDetailsVisibility(int visibility) {
        mDetailsTextView.setVisibility(visibility);
    }

}
