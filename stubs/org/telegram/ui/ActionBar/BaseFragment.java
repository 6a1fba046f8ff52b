// Stand-in for the host messenger app: one screen. The ActionBarLayout creates it, builds its view
// with createView and runs its lifecycle; this copy also carries the wallet add-on's helpers
// (progress and alert dialogs, a presenter, analytics).
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.presentation.presenters.Presenter;
import org.mimerel.util.Analytics;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;

public class BaseFragment {

    public static class DialogClickListener {
        public void onPositive() {
        }
    }

    public View fragmentView;
    public ActionBar actionBar;
    protected ActionBarLayout parentLayout;
    protected Bundle arguments;
    protected int classGuid;
    protected Presenter mPresenter;
    protected Dialog visibleDialog;
    private ProgressDialog progressDialog;

    public BaseFragment() {
        classGuid = ConnectionsManager.getInstance().generateClassGuid();
    }

    public BaseFragment(Bundle args) {
        this();
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public View createView(Context context) {
        return null;
    }

    /**
     * The action bar is made once the fragment first gets a layout (and so an activity).
     */
    public void setParentLayout(ActionBarLayout layout) {
        parentLayout = layout;
        if (layout != null && actionBar == null) {
            actionBar = new ActionBar(layout.getContext());
        }
    }

    public Activity getParentActivity() {
        return parentLayout != null ? parentLayout.parentActivity : null;
    }

    public Context getContext() {
        return getParentActivity();
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onFragmentDestroy() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        hideProgressDialog();
        if (visibleDialog != null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = null;
    }

    /**
     * @return true when the screen may be left.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void saveSelfArgs(Bundle args) {
    }

    public void restoreSelfArgs(Bundle args) {
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return presentFragment(fragment, removeLast, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    /**
     * The animated flag is ignored here and the fragment is removed wherever it sits in the stack,
     * whereas the host app's fragment closes the last screen and passes the flag on so the close
     * can animate.
     */
    public void finishFragment(boolean animated) {
        if (parentLayout != null) {
            parentLayout.removeFragment(this);
        }
    }

    /**
     * The stand-in's layout has no swipe-back gesture, so there is nothing to turn off.
     */
    public void disableSwipeBack() {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (getParentActivity() != null) {
            getParentActivity().startActivityForResult(intent, requestCode);
        }
    }

    public void setVisibleDialog(Dialog dialog) {
        visibleDialog = dialog;
    }

    public void showDialog(Dialog dialog) {
        if (dialog == null || getParentActivity() == null) {
            return;
        }
        if (visibleDialog != null && visibleDialog != dialog && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = dialog;
        dialog.show();
    }

    public void setPresenter(Presenter presenter) {
        mPresenter = presenter;
        presenter.start();
    }

    public void trackEvent(BaseEvent event) {
        Analytics.track(event);
    }

    public void needShowProgress() {
        needShowProgress(LocaleController.getString("Loading", R.string.Loading));
    }

    public void needShowProgress(String title) {
        if (getParentActivity() == null) {
            return;
        }
        hideProgressDialog();
        progressDialog = new ProgressDialog(getParentActivity());
        progressDialog.setMessage(title);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void needHideProgress() {
        hideProgressDialog();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void needShowErrorAlert(String message) {
        needShowErrorAlert(message, null);
    }

    public void needShowErrorAlert(int messageResId) {
        if (getParentActivity() != null) {
            needShowErrorAlert(getParentActivity().getString(messageResId));
        }
    }

    public void needShowErrorAlert(String message, DialogClickListener listener) {
        needShowSuccessAlert(LocaleController.getString("AppName", R.string.AppName), message, listener);
    }

    public void needShowAlert(String message) {
        needShowErrorAlert(message, null);
    }

    public void needShowSuccessAlert(String title, String message) {
        needShowSuccessAlert(title, message, null);
    }

    public void needShowSuccessAlert(String title, String message, DialogClickListener listener) {
        if (getParentActivity() != null) {
            showDialog(createAlert(getParentActivity(), title, message, listener));
        }
    }

    /**
     * An alert with one OK button that calls the listener, if any.
     */
    public static Dialog createAlert(Activity activity, String title, String message, final DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        return builder.create();
    }
}
