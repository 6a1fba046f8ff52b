// Stand-in for the host messenger app: the phone sign-in. There is no code or password step: the
// phone number signs that user into the in-memory messenger, and needFinishActivity then lets the
// app go on (the wallet add-on's subclass authenticates with its own server there).
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.util.INextPressed;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;

public class LoginActivity extends BaseFragment implements INextPressed {

    protected int currentViewNum;
    private EditText phoneField;
    private Button nextButton;
    private boolean needToRetryAuth;

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle("Your phone");
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), 0);
        fragmentView = linearLayout;
        TextView textView = new TextView(context);
        textView.setText("Please enter your phone number with its country code.");
        textView.setTextSize(15);
        linearLayout.addView(textView);
        phoneField = new EditText(context);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneField.setHint("+1 234 567 8900");
        phoneField.setText(preferences().getString("phone", ""));
        linearLayout.addView(phoneField);
        nextButton = new Button(context);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.RIGHT;
        linearLayout.addView(nextButton, buttonParams);
        setPage(0, false, null, false);
        return fragmentView;
    }

    /**
     * There is one page (the phone number); it is 0.
     */
    public void setPage(int page, boolean animated, Bundle params, boolean back) {
        currentViewNum = page;
    }

    private void onNextPressed() {
        if (!needToRetryAuth) {
            String phone = phoneField.getText().toString().replaceAll("[^0-9]", "");
            if (phone.length() < 5) {
                needShowErrorAlert("Invalid phone number");
                return;
            }
            preferences().edit().putString("phone", phone).commit();
            UserConfig.signIn(phone);
        }
        needToRetryAuth = false;
        needFinishActivity(this);
    }

    /**
     * Called once the phone number is signed in: the messenger alone goes on to the chat list.
     */
    public void needFinishActivity(INextPressed nextPressed) {
        presentFragment(new DialogsActivity(null), true);
    }

    /**
     * Forgets the number kept for the next start of this screen.
     */
    public void clearCurrentState() {
        preferences().edit().clear().commit();
    }

    @Override
    public void setNextPressed(boolean value) {
        if (nextButton != null) {
            nextButton.setEnabled(!value);
        }
    }

    @Override
    public void setNeedToRetryAuth(boolean value) {
        needToRetryAuth = value;
    }
}
