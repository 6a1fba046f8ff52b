/*
 * Binds a user to a ContactCell row and gives subclasses protected setters that style the cell
 * without holding it directly. bind hands the user to the cell first. It then calls the User
 * overload as a hook, but only when the user is a User, and subclasses apply their styling there.
 */
package org.galrotor;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.galrotor.contacts.ContactCell;
import org.galrotor.contacts.User;
import org.galrotor.interfaces.IUser;
import org.galrotor.interfaces.IViewDataBinder;
import org.galrotor.util.ViewUtil;

public class DefaultViewDataBinder implements IViewDataBinder  {

    private final ContactCell mContactCell;

    public DefaultViewDataBinder(View view) {
        // Any other view is rejected here with a RuntimeException, so the setters below can use
        // the cell without checks.
        if (!(view instanceof ContactCell)) {
            throw new RuntimeException("View isn't a ContactCell");
        }

        mContactCell = (ContactCell) view;
    }

    /**
     * Final, so the cell always receives the user before the subclass hook runs. A user that is
     * not a User gets only the cell's own binding.
     */
    @Override
    public final void bind (IUser ypUser, int position) {
        mContactCell.setUser(ypUser);

        if (ypUser instanceof User) {
            bind((User) ypUser, position);
        }
    }

    /**
     * Empty by default; override it to style the row for a given position.
     */
    public void bind(User ypUser, int position) {}

    protected final void setBackgroundColor(int color) {
        mContactCell.setBackgroundColor(color);
    }

    protected final void setDetailsText(String value) {
        mContactCell.setDetailsText(value);
    }

    protected final void setDetailsTextSize(int value) {
        mContactCell.setDetailsTextSize(value);
    }

    protected final void setDetailsTextColor(int color) {
        mContactCell.setDetailsTextColor(color);
    }

    protected final void setDetailsTypeFace(Typeface typeface) {
        mContactCell.setDetailsTypeFace(typeface);
    }

    protected final void setDetailsTypeFace(Typeface typeface, int style) {
        mContactCell.setDetailsTypeFace(typeface, style);
    }

    protected final void setDetailsIconLeft(int res) {
        mContactCell.setDetailsIconLeft(res);
    }

    protected final void setDetailsIconRight(int res) {
        mContactCell.setDetailsIconRight(res);
    }

    protected final void setDetailsIconLeft(Drawable d) {
        mContactCell.setDetailsIconLeft(d);
    }

    protected final void setDetailsIconRight(Drawable d) {
        mContactCell.setDetailsIconRight(d);
    }

    protected final void setDetailsVisible() {
        mContactCell.setDetailsVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE, so the details take no layout space instead of only being hidden.
     */
    protected final void setDetailsInvisible() {
        mContactCell.setDetailsVisibility(View.GONE);
    }

    /**
     * The padding is given in dp and converted with ViewUtil.dp before it reaches the cell.
     */
    protected final void setDetailsIconPadding(float dp) {
        mContactCell.setDetailsIconPadding(ViewUtil.dp(dp));
    }

    protected final void setImageBorderColor(int color) {
        mContactCell.setImageBorderColor(color);
    }

    protected final void setImageBorderWidth(int widthDp) {
        mContactCell.setImageBorderWidth(widthDp);
    }

    protected final void setTextColor(int color) {
        mContactCell.setTextColor(color);
    }

    protected final void setTextSize(int sizeSp) {
        mContactCell.setTextSize(sizeSp);
    }

    protected final void setTypeFace(Typeface tf) {
        mContactCell.setTypeFace(tf);
    }

    protected final void setTypeFace(Typeface tf, int style) {
        mContactCell.setTypeFace(tf, style);
    }
}
