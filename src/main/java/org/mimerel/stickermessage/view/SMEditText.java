/*
 * An EditText that turns typed phrases into suggestions, stickers and GIFs. Every constructor
 * calls init, which binds a TextSpanner to this view and registers an SMNewTextWatcher over it.
 * addSticker and addGif detach that watcher while the spanner edits, re-set the text and cursor,
 * then reattach it, so their own edits are not re-parsed as typing. Touches are mapped to text
 * offsets for the spanner. The suggestion panel is shown through the Delegate after a 150 ms delay
 * and hidden on dismiss or back. processSendingText encodes the message and reports its GIFs and
 * encoded phrases to the Delegate.
 */
package org.mimerel.stickermessage.view;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.mimerel.getgems.util.Logger;
import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.StickerMessageEncoder;
import org.mimerel.stickermessage.core.TextSpanner;
import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.spans.SuggestSpan;

public class SMEditText extends EditText {

    /**
     * The same instance must be removed and re-added, because listeners are removed by identity.
     */
    private TextWatcher mTextWatcher;
    private TextSpanner mTextSpanner;
    private Delegate mDelegate;

    /**
     * Bound to the looper of the thread that builds the view; it holds only the delayed panel
     * show.
     */
    private Handler mHandler = new Handler();

    /**
     * Non-null only while registered; onAttachedToWindow checks it to avoid a second registration.
     */
    private ComponentCallbacks2 mComponentCallbacks;

    public SMEditText(Context context) {
        super(context);
        init();
    }

    public SMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public SMEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The spanner is created first because the watcher is built around it.
        mTextSpanner = new TextSpanner(this);
        mTextWatcher = new SMNewTextWatcher(mTextSpanner);
        addTextChangedListener(mTextWatcher);
        // isInEditMode is true inside the layout editor, where no context callbacks are
        // registered.
        if (!isInEditMode()) {
            registerGoingToBackgroundDetector();
        }
    }

    /**
     * The delegate is told only about non-empty categories, in the order GIFs, encoded GIF
     * phrases, encoded sticker phrases. The encoded text is returned even when no delegate is set.
     */
    public CharSequence processSendingText(Editable editable) {
        StickerMessageEncoder.Result result = StickerMessage.encodeMessage(editable);

        if (mDelegate != null) {

            if (result.hasGifs()) {
                mDelegate.onGiSelected(result.getGifs());
            }

            if (result.hasEncodedGifPhrases()) {
                mDelegate.onEncodedGifPhrases(result.getEncodedGifPhrases());
            }

            if (result.hasEncodedStickerPhrases()) {
                mDelegate.onEncodedStickerPhrases(result.getEncodedStickerPhrases());
            }
        }

        return result.getCharSequence();
    }

    @SuppressLint("NewApi")
    private void registerGoingToBackgroundDetector() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mComponentCallbacks = new ComponentCallbacks2() {
                @Override
                public void onLowMemory() {
                }

                @Override
                public void onTrimMemory(int level) {

                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }
            };
            getContext().registerComponentCallbacks(mComponentCallbacks);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach has cleared the callbacks.
        if (mComponentCallbacks == null && !isInEditMode()) {
            registerGoingToBackgroundDetector();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mComponentCallbacks != null) {
            getContext().unregisterComponentCallbacks(mComponentCallbacks);
            // Cleared so the next attach registers again.
            mComponentCallbacks = null;
        }
    }

    void addSticker(StickerMessage.Sticker sticker, SuggestSpan phrase) {
        removeTextWatcher();

        // The cursor is saved before the spanner edits and clamped afterwards. For example, a
        // cursor at 12 in text that is now 9 long lands at 9.
        int selection = getSelectionEnd();

        mTextSpanner.addSticker(sticker, phrase);

        // With the watcher detached, re-setting the text refreshes the spans without triggering
        // suggestion parsing.
        this.setText(getEditableText());

        if (selection > length()) {
            selection = length();
        }

        setSelection(selection);
        setTextWatcher();
    }

    void addGif(GiphyReader.GifUri gifUri, SuggestSpan phrase) {
        removeTextWatcher();

        int selection = getSelectionEnd();

        mTextSpanner.addGif(gifUri, phrase);

        setText(getEditableText());


        // The cursor moves two past its old end, capped at the length. For example, cursor 5 in
        // text of length 6 gives 6.
        setSelection(selection + 2 > length() ? length() : selection + 2);

        setTextWatcher();
    }

    public void displaySuggestionPopup(final SuggestSpan phrase) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.needToShowPanel(phrase, true);
                }
                // Set after the delay, even when no delegate is attached.
                isPanelVisible = true;
            }
        };

        mHandler.postDelayed(runnable, 150);


    }

    /**
     * Set only by the delayed runnable and cleared only by dismissSuggestionPopup.
     */
    private boolean isPanelVisible;

    /**
     * Drops every pending post on the handler, then hides the panel only if it is marked visible.
     * mDelegate must be set by then.
     */
    public void dismissSuggestionPopup() {
        mHandler.removeCallbacksAndMessages(null);
        // Because the flag is set only when the delayed runnable runs, a dismiss within 150 ms
        // cancels the show and skips needToHidePanel.
        if(isPanelVisible) {
            isPanelVisible = false;
            mDelegate.needToHidePanel(false);
        }
    }

    public boolean isPanelVisible() {
        return isPanelVisible;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // On back key up the panel is dismissed and false is returned, so back handling still
        // continues elsewhere. Back key down and every other key go to dispatchKeyEvent, and its
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                if(isPanelVisible) {
                    dismissSuggestionPopup();
                }
                return false;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        Logger.debug("SmartSticker", "in on touch event: " + event.getAction());

        int offset = getPositionOfTouchEventInText(event);

        // Do not do anything special if the user misses
        if (offset != -1) {
            // Every touch action is forwarded, not just taps. The event then still reaches the
            // base EditText for cursor handling.
            mTextSpanner.onEditTextTouchPosition(offset);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Gets the position of where MotionEvent on the Text Object.
     */
    int getPositionOfTouchEventInText(MotionEvent event) {

        int offset = -1;

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates. For example, touch x 150 with 16 px
        // total left padding and scrollX 0 gives 134.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        if (layout == null) {
            Logger.debug("SmartSticker", "Reeived null layout for TextView or EditText, so not calculating position of touch event in text and returning -1");
            return offset;
        }

        int line = layout.getLineForVertical(y);
        // This offset is the nearest character even when the touch is far right of the text, which
        // is why the width check below exists.
        offset = layout.getOffsetForHorizontal(line, x);

        int paragraphDirection = layout.getParagraphDirection(line);
        int maxLineRight = (int) layout.getLineWidth(line);
        if (paragraphDirection == Layout.DIR_LEFT_TO_RIGHT) {
            // do nothing
        } else if (paragraphDirection == Layout.DIR_RIGHT_TO_LEFT) {
            Rect bounds = new Rect();
            layout.getLineBounds(line, bounds);
            // Right-to-left lines measure x from the right edge. For example, bounds width 1000
            // and x 900 give 100, which is then compared with the line width.
            x = bounds.width() - x;

            Logger.debug("SmartSticker", "line bounds: " + bounds.toString());

            Logger.debug("SmartSticker", "new X: " + x);
        }

        // Touches more than 25px past the end of the line are treated as misses
        if (x > maxLineRight + 25) {
            offset = -1;
        }

        return offset;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Any text is copied into a fresh Editable with its spans before reaching the base class,
        // whatever buffer type is passed.
        super.setText(Editable.Factory.getInstance().newEditable(text), type);

        Logger.debug("SmartSticker", "setText");

    }

    public void removeTextWatcher() {
        removeTextChangedListener(mTextWatcher);
    }


    /**
     * Must pair with removeTextWatcher; calling it while the watcher is attached registers the
     * same watcher twice.
     */
    public void setTextWatcher() {
        addTextChangedListener(mTextWatcher);
    }

    public void clearText() {
        // The watcher is off, so its empty-text handling does not clear the spanner here.
        removeTextWatcher();
        setText("");
        setTextWatcher();
    }

    /**
     * Host callbacks. displaySuggestionPopup passes animated as true, and dismissSuggestionPopup
     * passes false to needToHidePanel.
     */
    interface Delegate {
        void onGiSelected(List<GiphyReader.GifUri> gifs);

        void onEncodedGifPhrases(List<String> encodedGifPhrases);

        void onEncodedStickerPhrases(List<String> encodedStickerPhrases);

        void needToShowPanel(SuggestSpan phrase, boolean animated);

        void needToHidePanel(boolean direction);

    }
}
