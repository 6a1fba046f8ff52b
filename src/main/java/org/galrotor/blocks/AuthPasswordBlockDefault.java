/*
 * Shows a single password field with a lock image and a Next button, and turns the entered text
 * into the block's result. onCreateViewHolder builds a FrameLayout with the image at the top, the
 * field centred and the button at the bottom. onBindViewHolder keeps the button disabled while the
 * field is empty and forwards key input to the field. On click it copies the text into the
 * PasswordAuthData from getAuthData before calling setResult. On a retry the field is cleared
 * before it takes focus.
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
import android.widget.TextView;

import java.lang.reflect.Field;

import org.galrotor.R;
import org.galrotor.attributes.AuthPasswordBlockAttributesDefault;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.entities.PasswordAuthData;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.InputEditText;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AuthPasswordBlockDefault extends AuthPasswordBlock {

    @Override
    protected AuthPasswordBlockDefault.ViewHolder onCreateViewHolder(Context context) {
        FrameLayout mainView = new FrameLayout(context);

        ImageView imageView = new ImageView(context);
        mainView.addView(imageView, ViewUtil.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0, 0));

        final InputEditText editText = new InputEditText(context);
        mainView.addView(editText, ViewUtil.createFrame(200, WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
        editText.setTextColor(Color.WHITE);
        editText.setCursorVisible(true);
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.md_grey_300));
        editText.setTextSize(14);
        // Combining the text class with the password variation makes the field mask its
        // characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint("Password");
        editText.setGravity(Gravity.CENTER);
        editText.setBackgroundResource(R.drawable.pk_edit_text_bg);

        // Replaces the cursor drawable through the private TextView field
        try{
            // getDeclaredField throws if the field does not exist. Any such failure is swallowed,
            // leaving the field with its default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.cursor);
        } catch(Exception ignored){}

        Button button = new Button(context);
        button.setText("Next");
        button.setTextSize(12);
        mainView.addView(button, ViewUtil.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 5F, 0, 0));

        // Only the lock image and background come from attributes; the field's colours, size and
        // hint text are fixed above.
        if (getAttributes() != null && getAttributes() instanceof AuthPasswordBlockAttributesDefault) {
            imageView.setImageResource(((AuthPasswordBlockAttributesDefault) getAttributes()).getLockResourceId());
            if (getAttributes() instanceof DefaultAttributes) {
                mainView.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
            }
        }

        return new AuthPasswordBlockDefault.ViewHolder(mainView, editText, button);
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder holder) {
        final AuthPasswordBlockDefault.ViewHolder viewHolder = (AuthPasswordBlockDefault.ViewHolder) holder;

        final PasswordAuthData authData = (PasswordAuthData) getAuthData();

        // The button starts disabled on each bind. The watcher below enables it once the field
        // holds at least one character: typing "a" enables it, and deleting back to "" disables it
        // again.
        viewHolder.mButton.setEnabled(false);

        viewHolder.mInputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.mButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });

        viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read at click time, so edits made after the button was enabled
                // are included in the submission.
                authData.setPassword(viewHolder.mInputTextView.getText().toString());
                 setResult(authData);
            }
        });

        setOnInputListener(new InputKeyBlock.OnInputListener() {
            @Override
            public void onAppend(String text) {
                // Key input goes straight to this field regardless of focus, since it is the only
                // input.
                viewHolder.mInputTextView.append(text);
            }

            @Override
            public void onSpace() {
            }

            @Override
            public void onBackSpace() {
                viewHolder.mInputTextView.backspace();
            }
        });
        // A retry wipes the previously entered password before focus is requested.
        if (authData.isRetry()) {
            viewHolder.mInputTextView.clear();
        }
        viewHolder.mInputTextView.requestFocus();
    }

    @Override
    public void setKeyboardLayout() {
        showAlphaKeyboard();
    }

    /**
     * Holds the field and button so the bind step can reach them; the button is stored as a
     * TextView.
     */
    class ViewHolder extends Block.ViewHolder {
        private final InputEditText mInputTextView;
        private final TextView mButton;

        public ViewHolder(View view, InputEditText editText, TextView button) {
            super(view);
            mInputTextView = editText;
            mButton = button;
        }
    }
}
