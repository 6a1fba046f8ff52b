// Stand-in for the host messenger app: a dialog at the bottom of the screen holding a list of items
// or a custom view.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class BottomSheet extends Dialog {

    public BottomSheet(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public static class Builder {
        private final BottomSheet sheet;
        private final LinearLayout container;

        public Builder(Activity activity) {
            sheet = new BottomSheet(activity);
            container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            sheet.setContentView(container);
        }

        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener onClickListener) {
            for (int a = 0; a < items.length; a++) {
                TextView textView = new TextView(container.getContext());
                textView.setText(items[a]);
                textView.setTextSize(16);
                textView.setTextColor(0xff212121);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                final int which = a;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(sheet, which);
                        }
                    }
                });
                container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
            }
            return this;
        }

        public Builder setCustomView(View view) {
            container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public BottomSheet create() {
            return sheet;
        }
    }
}
