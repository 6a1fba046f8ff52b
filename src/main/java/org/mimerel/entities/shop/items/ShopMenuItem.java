/*
 * Shop menu entry whose image is either a list of URLs (flagged for flipping), a single URL, or a
 * local drawable resource. Selecting it runs the supplied ActionCallback with the entry and the
 * current Activity and fragment. Entries are built through the name-only PurchaseItem constructor,
 * so they carry no price or currency.
 */
package org.mimerel.entities.shop.items;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Holds the data of a shop menu entry: its images and the action run when it is selected.
 */
public class ShopMenuItem extends PurchaseItem{
    private final String mAction;
    private List<String> mImageUrls;
    private final ActionCallback mActionCallback;
    private boolean mFlippingNeeded;
    private int mDrawableId;
    private boolean mIsLocalImage;

    /**
     * Only this multi-URL constructor sets mFlippingNeeded to true. The list is stored as given
     * rather than copied.
     */
    public ShopMenuItem(String title, String action, List<String> items, ActionCallback callback) {
        super(title);
        mImageUrls = items;
        mActionCallback = callback;
        mFlippingNeeded = true;
        mAction = action;
    }

    /**
     * Wraps the single URL in a new list, so getImageUrls and getUrl behave the same as for the
     * list form.
     */
    public ShopMenuItem(String title, String action, String item, ActionCallback callback) {
        super(title);
        mImageUrls = new ArrayList<>();
        mImageUrls.add(item);
        mActionCallback = callback;
        mFlippingNeeded = false;
        mAction = action;
    }

    /**
     * Local-image entries never set mImageUrls, so getImageUrls returns null and getUrl must not
     * be called. Callers should check isLocalImage first.
     */
    public ShopMenuItem(String title, String action, int drawableId, ActionCallback callback) {
        super(title);
        mActionCallback = callback;
        mFlippingNeeded = false;
        mIsLocalImage = true;
        mDrawableId = drawableId;
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    public List<String> getImageUrls() {
        return mImageUrls;
    }

    public void executeAction(Activity activity, BaseFragment fragment) {
        // A null callback turns selection into a no-op.
        if (mActionCallback != null) {
            mActionCallback.onAction(this, activity, fragment);
        }
    }

    @Override
    public String getDisplayName() {
        return mName;
    }

    public boolean isFlippingNeeded() {
        return mFlippingNeeded;
    }

    public boolean isLocalImage() {
        return mIsLocalImage;
    }

    public String getUrl() {
        // Returns the first URL and throws if the list is empty.
        return mImageUrls.get(0);
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public interface ActionCallback {
        void onAction(ShopMenuItem shopMenuItem, Activity activity, BaseFragment fragment);
    }
}
