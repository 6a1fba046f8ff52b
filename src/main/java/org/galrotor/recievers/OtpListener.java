package org.galrotor.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

/**
 * Receives incoming SMS while started, asks the parse listener for a one-time code in the message
 * text and hands a found code to the code listener.
 */
public class OtpListener extends BroadcastReceiver {

    public interface OnOtpCodeListener {
        void onOtpCode(String code);
    }

    public interface OnParseOtpFromSmsListener {
        /**
         * @return the code found in the message, or null when it holds none
         */
        String onParseOtpFromSms(String message);
    }

    private OnOtpCodeListener mOnOtpCodeListener;
    private OnParseOtpFromSmsListener mOnParseOtpFromSmsListener;
    private boolean mStarted;

    public void setOnOtpCodeListener(OnOtpCodeListener listener) {
        mOnOtpCodeListener = listener;
    }

    public void setOnParseOtpFromSmsListener(OnParseOtpFromSmsListener listener) {
        mOnParseOtpFromSmsListener = listener;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mStarted || mOnParseOtpFromSmsListener == null || mOnOtpCodeListener == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // A long SMS arrives in parts; they are joined before parsing.
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                text.append(message.getMessageBody());
            }
        }
        String code = mOnParseOtpFromSmsListener.onParseOtpFromSms(text.toString());
        if (!TextUtils.isEmpty(code)) {
            mOnOtpCodeListener.onOtpCode(code);
        }
    }
}
