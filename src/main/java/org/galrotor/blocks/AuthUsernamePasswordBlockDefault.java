/*
 * Collects a username and password on one screen and submits both as the block's result.
 * onCreateViewHolder places a lock image at the top, a vertical pair of text fields in the centre
 * and a Next button at the bottom of a FrameLayout. onBindViewHolder enables the button only while
 * both fields are non-empty and routes key input, through getCurrentInput, to whichever field has
 * focus. On click it copies both texts into the UsernamePasswordAuthData from getAuthData before
 * calling setResult. A retry clears only the password, and focus starts on the username field, so
 * early key input lands there.
 */
package org.galrotor.blocks;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.galrotor.R;
import org.galrotor.attributes.AuthUsernamePasswordBlockAttributesDefault;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.entities.UsernamePasswordAuthData;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.InputEditText;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AuthUsernamePasswordBlockDefault extends AuthUsernamePasswordBlock {

    @Override
    protected AuthUsernamePasswordBlockDefault.ViewHolder onCreateViewHolder(Context context) {
        FrameLayout mainView = new FrameLayout(context);
        // Black is the fallback background; it is replaced below when the attributes implement
        // DefaultAttributes.
        mainView.setBackgroundColor(Color.BLACK);

        ImageView imageView = new ImageView(context);
        mainView.addView(imageView, ViewUtil.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0, 0));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mainView.addView(linearLayout, ViewUtil.createFrame(200, WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

        final InputEditText usernameTextView = new InputEditText(context);
        linearLayout.addView(usernameTextView, ViewUtil.createFrame(MATCH_PARENT, WRAP_CONTENT));
        usernameTextView.setTextColor(Color.WHITE);
        usernameTextView.setCursorVisible(true);
        usernameTextView.setHintTextColor(ContextCompat.getColor(context, R.color.md_grey_300));
        usernameTextView.setTextSize(14);
        // Plain text class here, while the password field adds the password variation, so only
        // that field is masked.
        usernameTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameTextView.setHint("Username");
        usernameTextView.setGravity(Gravity.CENTER);
        usernameTextView.setBackgroundResource(R.drawable.pk_edit_text_bg);

        final InputEditText passwordView = new InputEditText(context);
        linearLayout.addView(passwordView, ViewUtil.createFrame(MATCH_PARENT, WRAP_CONTENT));
        passwordView.setTextColor(Color.WHITE);
        passwordView.setCursorVisible(true);
        passwordView.setHintTextColor(ContextCompat.getColor(context, R.color.md_grey_300));
        passwordView.setTextSize(14);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setHint("Password");
        passwordView.setGravity(Gravity.CENTER);
        passwordView.setBackgroundResource(R.drawable.pk_edit_text_bg);

        // Both fields receive the custom cursor through setCursor, which fails quietly for each
        // field on its own.
        setCursor(usernameTextView);
        setCursor(passwordView);

        Button button = new Button(context);
        button.setText("Next");
        button.setTextSize(12);
        mainView.addView(button, ViewUtil.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

        if (getAttributes() != null && getAttributes() instanceof AuthUsernamePasswordBlockAttributesDefault) {
            imageView.setImageResource(((AuthUsernamePasswordBlockAttributesDefault) getAttributes()).getLockResourceId());
            // Building the view also writes a height ratio of 1.3 into the attributes object, so
            // the change is visible to any later reader of those attributes.
            getAttributes().setHeightRatio(1.3f);
            if (getAttributes() instanceof DefaultAttributes) {
                mainView.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
            }
        }

        return new AuthUsernamePasswordBlockDefault.ViewHolder(mainView, usernameTextView, passwordView, button);
    }

    // Replaces the cursor drawable through the private TextView field
    private void setCursor(InputEditText view) {
        try{
            // NoSuchFieldException or an access failure is caught and ignored, leaving that view
            // with its default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(view, R.drawable.cursor);
        } catch(Exception ignored){}
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder holder) {
        final AuthUsernamePasswordBlockDefault.ViewHolder viewHolder = (AuthUsernamePasswordBlockDefault.ViewHolder) holder;
        final UsernamePasswordAuthData authData = (UsernamePasswordAuthData) getAuthData();

        viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are read at click time, so the result reflects the fields' contents
                // at the moment of the click.
                authData.setUsername(viewHolder.mUsername.getText().toString());
                authData.setPassword(viewHolder.mPassword.getText().toString());
                setResult(authData);
            }
        });
        // The button stays disabled until decideIfToEnableButton, which both watchers call after
        // each edit, finds both fields filled.
        viewHolder.mButton.setEnabled(false);
        viewHolder.mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                decideIfToEnableButton(viewHolder);
            }
        });
        viewHolder.mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                decideIfToEnableButton(viewHolder);
            }
        });

        setOnInputListener(new InputKeyBlock.OnInputListener() {
            @Override
            public void onAppend(String text) {
                // getCurrentInput is evaluated twice. When neither field has focus it returns null
                // and the key is dropped.
                if (getCurrentInput(viewHolder) != null) {
                    getCurrentInput(viewHolder).append(text);
                }
            }

            @Override
            public void onSpace() {
            }

            @Override
            public void onBackSpace() {
                if (getCurrentInput(viewHolder) != null) {
                    getCurrentInput(viewHolder).backspace();
                }
            }
        });
        // A retry empties the password but keeps the username, so only the password must be typed
        // again.
        if (authData.isRetry()) {
            viewHolder.mPassword.clear();
        }
        // Focus goes to the username field so that keys arriving before any tap are routed there
        // by getCurrentInput.
        viewHolder.mUsername.requestFocus();
    }

    @Override
    public void setKeyboardLayout() {
        showAlphaKeyboard();
    }

    /**
     * Enables the button only when both fields are non-empty. Username "bob" with an empty
     * password gives true and false, so the button stays disabled; adding "x" to the password
     * makes both true and enables it.
     */
    private void decideIfToEnableButton(AuthUsernamePasswordBlockDefault.ViewHolder viewHolder) {
        final boolean hasUsername;
        final boolean hasPassword;
        if (!TextUtils.isEmpty(viewHolder.mUsername.getText())) {
            hasUsername = true;
        } else {
            hasUsername = false;
        }
        if (!TextUtils.isEmpty(viewHolder.mPassword.getText())) {
            hasPassword = true;
        } else {
            hasPassword = false;
        }
        viewHolder.mButton.setEnabled(hasUsername && hasPassword);
    }

    /**
     * Username focus is checked first; the method returns null when neither field is focused.
     */
    InputEditText getCurrentInput(AuthUsernamePasswordBlockDefault.ViewHolder viewHolder) {
        if (viewHolder.mUsername.hasFocus()) {
            return viewHolder.mUsername;
        }
        if (viewHolder.mPassword.hasFocus()) {
            return viewHolder.mPassword;
        }
        return null;
    }

    class ViewHolder extends Block.ViewHolder {
        private final InputEditText mPassword;
        private final InputEditText mUsername;
        private final Button mButton;

        /**
         * The first field argument becomes the username and the second the password, so callers
         * must pass them in that order.
         */
        public ViewHolder(View view, InputEditText editText, InputEditText passwordView, Button button) {
            super(view);
            mPassword = passwordView;
            mUsername = editText;
            mButton = button;
        }
    }
}
