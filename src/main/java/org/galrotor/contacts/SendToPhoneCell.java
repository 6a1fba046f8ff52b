/*
 * Draws the extra row that offers to send to a typed phone number: an image in a 36-unit box with
 * 6 dp inner padding and one vertically centered text line. Height is fixed at 54 dp and width
 * follows the parent exactly, as in ContactCell, so it lines up with user rows.
 */
package org.galrotor.contacts;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.galrotor.R;
import org.galrotor.interfaces.IUser;
import org.galrotor.util.ViewUtil;

public class SendToPhoneCell extends FrameLayout {

    private final ImageView mImageView;
    private final TextView mTextView;

    public SendToPhoneCell(Context context) {
        super(context);

        setPadding(ViewUtil.dp(16), ViewUtil.dp(8), ViewUtil.dp(16), ViewUtil.dp(8));

        mImageView = new ImageView(context);
        mImageView.setPadding(ViewUtil.dp(6), ViewUtil.dp(6), ViewUtil.dp(6), ViewUtil.dp(6));
        addView(mImageView, ViewUtil.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.START));

        mTextView = new TextView(context);
        addView(mTextView, ViewUtil.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | Gravity.START,
                56f, 0f, 0f,
                0f));
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ViewUtil.dp(54), MeasureSpec.EXACTLY)
        );
    }

    public void setUser(IUser user) {

        // The text is the title string, a space, then the display name; for the adapter's phone
        // user the name is the query as typed, such as "+123".
        mTextView.setText(String.format("%s %s", getContext().getString(R.string.SendToPhoneTitle), user.getDisplayName()));

        UserPhotoUtil.setImageView(user, mImageView);
    }
}
