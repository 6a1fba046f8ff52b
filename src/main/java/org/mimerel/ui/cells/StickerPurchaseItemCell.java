/*
 * A 64dp list row for buying a sticker pack: an icon loaded by URL, the pack name, a pluralised
 * sticker count, and a buy button showing the price string. Positions mirror when
 * LocaleController.isRTL is set, so the icon and text swap sides with the button. setStickersSet
 * binds an item and whether a divider is wanted; onMeasure adds one pixel for the divider, and
 * onDraw draws it. The bound item is kept so a listener set through setOnBuyClick can read it back
 * with getPurchaseItem.
 */
package org.mimerel.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.mimerel.getgems.R;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.ViewProxy;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.LayoutHelper;

public class StickerPurchaseItemCell extends FrameLayout {

    private TextView mTextView;
    private TextView mValueTextView;
    private ImageView mImageView;
    private TextView mButton;

    private StickerPurchaseItem mPurchaseItem;
    private boolean mNeedDivider;

    /**
     * Shared by every instance and created by the first constructor call, so all cells draw their
     * divider with this one paint.
     */
    private static Paint paint;

    public StickerPurchaseItemCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
        }

        mTextView = new TextView(context);
        mTextView.setTextColor(0xff212121);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTextView.setLines(1);
        mTextView.setMaxLines(1);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // The 71dp margin on the icon's side clears the icon, which ends at 12 + 48 = 60dp from
        // that edge.
        addView(mTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), (LocaleController.isRTL ? 40 : 71), 10, 71, 0));

        mValueTextView = new TextView(context);
        mValueTextView.setTextColor(0xff8a8a8a);
        mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mValueTextView.setLines(1);
        mValueTextView.setMaxLines(1);
        mValueTextView.setSingleLine(true);
        mValueTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // The count line uses the same side margins as the name but starts 35dp from the top, 25dp
        // below the name's 10dp.
        addView(mValueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), (LocaleController.isRTL ? 40 : 71), 35, 71, 0));

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A 48dp square icon, 12dp from the leading edge and 8dp from the top; CENTER_INSIDE keeps
        // the loaded image within that square without enlarging it.
        addView(mImageView, LayoutHelper.createFrame(48, 48, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, (LocaleController.isRTL ? 0 : 12), 8, (LocaleController.isRTL ? 12 : 0), 0));

        mButton = new TextView(context);
        mButton.setAllCaps(true);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mButton.setTextColor(getResources().getColor(android.R.color.white));
        mButton.setBackgroundResource(R.drawable.gem_selector);
        mButton.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-MediumItalic.ttf"));
        mButton.setGravity(Gravity.CENTER);
        // The button sits on the side opposite the icon; its margins are set just below on the
        // params that addView created.
        addView(mButton, LayoutHelper.createFrame(80, 24, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));

        // Editing this params object in place takes effect because mButton already holds it from
        // addView. The 12dp margin goes on the trailing side only.
        final FrameLayout.LayoutParams layoutParams = (LayoutParams) mButton.getLayoutParams();
        layoutParams.topMargin = AndroidUtilities.dp(10);
        layoutParams.rightMargin = LocaleController.isRTL ? 0 : AndroidUtilities.dp(12);
        layoutParams.leftMargin = LocaleController.isRTL ? AndroidUtilities.dp(12) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is pinned to the size the parent offered, as EXACTLY, whatever the parent's mode.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        // Height is 64dp, plus one pixel when a divider is requested, so the line drawn at
        // getHeight() - 1 does not cut into the content.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (mNeedDivider ? 1 : 0), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setStickersSet(StickerPurchaseItem pack, boolean divider) {
        mNeedDivider = divider;
        mPurchaseItem = pack;

        mTextView.setText(mPurchaseItem.getDisplayName());

        // Opacity is reset to full on every bind, so any alpha set on these views earlier does not
        // carry over when the cell is rebound.
        ViewProxy.setAlpha(mTextView, 1.0f);
        ViewProxy.setAlpha(mValueTextView, 1.0f);
        ViewProxy.setAlpha(mImageView, 1.0f);

        mButton.setText(pack.getValueString());

        // Picasso loads the pack image by URL into the icon view without blocking this call.
        Picasso.with(getContext())
                .load(pack.getUrl())
                .into(mImageView);

        // The count selects the plural form of the "Stickers" string, so 1 and 20 read
        // differently.
        mValueTextView.setText(LocaleController.formatPluralString("Stickers", pack.getCount()));
    }

    public StickerPurchaseItem getPurchaseItem() {
        return mPurchaseItem;
    }

    public void setOnBuyClick(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNeedDivider) {
            // The line runs along the last pixel row, from x = 0 to the width minus right padding.
            // For example, at density 2 a 64dp cell with a divider is 129px tall, so the line is
            // drawn at y = 128.
            canvas.drawLine(0, getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
