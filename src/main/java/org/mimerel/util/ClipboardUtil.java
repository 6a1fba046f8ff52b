/*
 * Copies and reads plain text through the system clipboard, choosing the pre-Honeycomb
 * android.text API or the newer android.content API by SDK level. It also filters clipboard text
 * by length to offer a candidate bitcoin address. The lazily created singleton holds no state.
 */
package org.mimerel.util;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtil {

    private static ClipboardUtil instance;

    /**
     * Length-only bounds, inclusive: strings of 32 to 36 characters pass, and the content itself
     * is not checked.
     */
    private static final int LEGAL_ADDRESS_MIN_LENGTH = 32;
    private static final int LEGAL_ADDRESS_MAX_LENGTH = 36;

    /**
     * Creates the single instance on the first call under a class lock; the local copy avoids a
     * second field read on the common path.
     */
    public static ClipboardUtil getInstance() {
        ClipboardUtil localInstance = instance;
        if (localInstance == null) {
            synchronized (ClipboardUtil.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ClipboardUtil();
                }
            }
        }

        return localInstance;
    }

    /**
     * Copy text to clipboard.
     * @param context context
     * @param label String label
     * @param text String text
     */
    public void clip(Context context, String label, String text) {
        // Below API 11 only the legacy text clipboard exists, and it has no use for the label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Read the text from clipboard.
     * @param context context
     * @return String text
     */
    public String readFromClipboard(Context context) {
        String text = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            CharSequence clipText = clipboard.getText();
            if (clipText != null) {
                text = clipText.toString();
            }
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            // Only the first item of the primary clip is read; a null clip, an empty clip or a
            // first item with no text all yield null.
            ClipData clip = clipboard.getPrimaryClip();

            if (clip != null && clip.getItemCount() > 0) {
                if (clip.getItemAt(0).getText() != null) {
                    text = clip.getItemAt(0).getText().toString();
                }
            }
        }
        return text;
    }

    /**
     * Read the bitcoin address from clipboard.
     * @param context context
     * @return String text
     */
    public String readBitcoinAddressFromClipboard(Context context) {
        // For example, a 34-character string is returned unchanged and a 40-character one becomes
        // null; nothing is trimmed, so surrounding spaces count toward the length.
        String bitcoinAddress = readFromClipboard(context);
        if (bitcoinAddress == null ||
                bitcoinAddress.length() < LEGAL_ADDRESS_MIN_LENGTH ||
                bitcoinAddress.length() > LEGAL_ADDRESS_MAX_LENGTH) {
            bitcoinAddress = null;
        }
        return bitcoinAddress;
    }
}
