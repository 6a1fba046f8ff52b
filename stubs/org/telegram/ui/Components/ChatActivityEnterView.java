// Stand-in for the host messenger app: the input row under a chat (text field, attach buttons,
// send button) with a reply preview above it and the sticker panel below it.
package org.telegram.ui.Components;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.util.ValuedStickerWrapper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;

public class ChatActivityEnterView extends LinearLayout implements NotificationCenter.NotificationCenterDelegate {

    private final ChatActivity parentFragment;
    private final TextView topView;
    private boolean forceShowSendButton;

    protected EditText messageEditText;
    protected LinearLayout attachButton;
    protected View sendButton;
    protected View audioSendButton;
    protected EmojiView emojiView;
    protected long dialog_id;
    protected int lastTypingTimeSend;
    protected MessageObject replyingMessageObject;

    public ChatActivityEnterView(Activity context, SizeNotifierFrameLayout parent, ChatActivity fragment, boolean isChat) {
        super(context);
        parentFragment = fragment;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        topView = new TextView(context);
        topView.setTextColor(0xff377aae);
        topView.setSingleLine(true);
        topView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(6), AndroidUtilities.dp(16), 0);
        topView.setVisibility(GONE);
        addView(topView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ImageView emojiButton = new ImageView(context);
        emojiButton.setScaleType(ImageView.ScaleType.CENTER);
        emojiButton.setImageResource(android.R.drawable.ic_menu_gallery);
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiView.getVisibility() == VISIBLE) {
                    showPopup(0, 0);
                } else {
                    showPopup(1, 0);
                    emojiView.setStickerPage();
                }
            }
        });
        row.addView(emojiButton, new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));

        messageEditText = new EditText(context);
        messageEditText.setHint("Message");
        messageEditText.setMaxLines(4);
        messageEditText.setBackground(null);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSendButton(true);
            }
        });
        row.addView(messageEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        attachButton = new LinearLayout(context);
        row.addView(attachButton, new LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(48)));

        FrameLayoutFixed sendFrame = new FrameLayoutFixed(context);
        row.addView(sendFrame, new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));
        ImageView send = new ImageView(context);
        send.setScaleType(ImageView.ScaleType.CENTER);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        sendButton = send;
        sendFrame.addView(sendButton, new LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));
        // Voice messages are not recorded by the stand-in, so this button is never shown.
        audioSendButton = new View(context);
        audioSendButton.setVisibility(GONE);
        sendFrame.addView(audioSendButton);

        emojiView = new EmojiView(context, this);
        emojiView.setVisibility(GONE);
        addView(emojiView, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(200)));

        sendButton.setVisibility(INVISIBLE);
        onGemsConsructor(sendFrame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.stickersDidLoaded);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.stickersDidLoaded);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.stickersDidLoaded && emojiView.getVisibility() == VISIBLE) {
            emojiView.setStickerPage();
        }
    }

    /**
     * Called at the end of the constructor with the frame that holds the send button.
     */
    protected void onGemsConsructor(FrameLayoutFixed frameLayout) {
    }

    /**
     * Bots have no keyboards in the stand-in, so there is no bot button to update.
     */
    protected void updateBotButton() {
    }

    public void setDialogId(long id) {
        dialog_id = id;
        updateBotButton();
    }

    public void addToAttachLayout(View view) {
        attachButton.addView(view, LayoutHelper.createLinear(48, 48));
    }

    public EditText getEditText() {
        return messageEditText;
    }

    public void setFieldText(String text) {
        messageEditText.setText(text);
        messageEditText.setSelection(messageEditText.length());
    }

    protected String getTrimmedString(String src) {
        return src.trim();
    }

    /**
     * Posting as the channel itself: a channel that the user created.
     */
    public boolean asAdmin() {
        TLRPC.Chat chat = (int) dialog_id < 0 ? MessagesController.getInstance().getChat(-(int) dialog_id) : null;
        return chat != null && ChatObject.isChannel(chat) && chat.creator;
    }

    protected void sendMessage() {
        if (getTrimmedString(messageEditText.getText().toString()).length() == 0) {
            return;
        }
        parentFragment.processSendingText(messageEditText.getText());
        messageEditText.setText("");
        lastTypingTimeSend = 0;
    }

    /**
     * The send button shows while there is text (or while forced); the attach buttons otherwise.
     */
    protected void checkSendButton(boolean animated) {
        // The animated argument is ignored in this stub, so the send and attach buttons switch at
        // once, whereas the messenger app animates the swap between them.
        boolean hasText = getTrimmedString(messageEditText.getText().toString()).length() > 0;
        boolean send = hasText || forceShowSendButton;
        sendButton.setVisibility(send ? VISIBLE : INVISIBLE);
        sendButton.setScaleX(1f);
        sendButton.setScaleY(1f);
        sendButton.setAlpha(1f);
        attachButton.setVisibility(hasText ? GONE : VISIBLE);
    }

    public void setForceShowSendButton(boolean value, boolean animated) {
        forceShowSendButton = value;
        checkSendButton(animated);
    }

    /**
     * show 0 hides the sticker panel, anything else shows it.
     */
    public void showPopup(int show, int contentType) {
        // This stub ignores contentType and only shows or hides the sticker panel, whereas the
        // messenger app uses it to choose between the emoji panel and the bot keyboard.
        emojiView.setVisibility(show == 0 ? GONE : VISIBLE);
        if (show != 0) {
            AndroidUtilities.hideKeyboard(messageEditText);
        }
    }

    public void setReplyingMessageObject(MessageObject messageObject) {
        replyingMessageObject = messageObject;
        if (messageObject != null) {
            topView.setText(messageObject.messageText);
            topView.setVisibility(VISIBLE);
        } else {
            hideTopView(false);
        }
    }

    public void hideTopView(boolean animated) {
        // The animated argument is ignored in this stub, so the reply preview disappears at once,
        // whereas the messenger app can animate it away.
        topView.setVisibility(GONE);
    }

    void onStickerSelected(TLRPC.Document document) {
        showPopup(0, 0);
        processValuedSticker(document, new ValuedStickerWrapper.Callback() {
            @Override
            public void onSendSticker(Object sticker) {
                SendMessagesHelper.getInstance().sendSticker((TLRPC.Document) sticker, dialog_id, replyingMessageObject, asAdmin());
            }
        });
    }

    /**
     * A sticker with a value is paid for first by the add-on; a plain one is sent at once.
     */
    protected void processValuedSticker(TLRPC.Document document, ValuedStickerWrapper.Callback callback) {
        callback.onSendSticker(document);
    }
}
