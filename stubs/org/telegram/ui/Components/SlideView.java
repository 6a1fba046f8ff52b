// Stand-in for the host messenger app: one page of a multi-step flow inside a screen. The screen
// calls these hooks; the pages override them.
package org.telegram.ui.Components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public String getHeaderName() {
        return "";
    }

    public boolean needBackButton() {
        return false;
    }

    public void onShow() {
    }

    public void onNextPressed() {
    }

    public void setParams(Bundle params) {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }
}
