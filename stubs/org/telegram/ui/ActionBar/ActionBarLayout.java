// Stand-in for the host messenger app: the screen stack. It shows the top fragment's view under
// that fragment's action bar and runs the fragments' lifecycle as they come and go.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ActionBarLayout extends FrameLayout {

    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    final Activity parentActivity;
    private boolean resumed;

    public ActionBarLayout(Context context) {
        super(context);
        parentActivity = (Activity) context;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    /**
     * forceWithoutAnimation is ignored: the new screen replaces the old one at once, where the
     * real layout animates the change unless told not to.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        if (fragment == null) {
            return false;
        }
        fragment.setParentLayout(this);
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null);
            return false;
        }
        BaseFragment last = getLastFragment();
        if (last != null && resumed) {
            last.onPause();
        }
        fragmentsStack.add(fragment);
        showFragment(fragment);
        if (removeLast && last != null) {
            destroyFragment(last);
        }
        if (resumed) {
            fragment.onResume();
        }
        return true;
    }

    /**
     * Closes the given fragment; when it is on top, the one below is shown again. Closing the only
     * fragment finishes the activity.
     */
    public void removeFragment(BaseFragment fragment) {
        if (fragment != getLastFragment()) {
            destroyFragment(fragment);
            return;
        }
        if (fragmentsStack.size() == 1) {
            parentActivity.finish();
            return;
        }
        if (resumed) {
            fragment.onPause();
        }
        destroyFragment(fragment);
        BaseFragment last = getLastFragment();
        showFragment(last);
        if (resumed) {
            last.onResume();
        }
    }

    private void destroyFragment(BaseFragment fragment) {
        if (fragmentsStack.remove(fragment)) {
            fragment.onFragmentDestroy();
            fragment.setParentLayout(null);
        }
    }

    private void showFragment(BaseFragment fragment) {
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(parentActivity);
            fragment.fragmentView = view;
        }
        LinearLayout container = new LinearLayout(parentActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        if (fragment.actionBar != null) {
            detach(fragment.actionBar);
            container.addView(fragment.actionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (view != null) {
            detach(view);
            container.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        removeAllViews();
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void onResume() {
        resumed = true;
        if (getLastFragment() != null) {
            getLastFragment().onResume();
        }
    }

    public void onPause() {
        resumed = false;
        if (getLastFragment() != null) {
            getLastFragment().onPause();
        }
    }

    /**
     * @return false when there is no fragment to ask.
     */
    public boolean onBackPressed() {
        BaseFragment last = getLastFragment();
        if (last == null) {
            return false;
        }
        if (last.onBackPressed()) {
            removeFragment(last);
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getLastFragment() != null) {
            getLastFragment().onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getLastFragment() != null) {
            getLastFragment().onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }
}
