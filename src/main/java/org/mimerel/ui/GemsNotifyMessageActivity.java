/*
 * Shows a full-screen notice picked by the "type" string extra and sends the user's choice back to
 * the caller as an activity result. Callers build the launching intent through createIntent or one
 * of its two shortcuts, which store the type and a detail Bundle. onCreate reads them back and
 * dispatches to one handler per type; each handler inflates its own layout and wires its buttons.
 * Every button ends in finishActivtyWithResult, which sets RESULT_OK with an optional data intent
 * whose "action" extra tells the caller what to do next. The invitee notice fills its views later,
 * once the user lookup emits a non-null user.
 */
package org.mimerel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.Components.GemsBackupImageView;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.adapters.UserObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.TypefaceSpan;

import rx.functions.Action1;
import rx.functions.Func1;

public class GemsNotifyMessageActivity extends AppCompatActivity {
    /**
     * Value the more-airdrop button puts in the "action" result extra. The invitee notice puts the
     * strings "invite" or "chat" under the same key, so a reader of "action" must check the
     * extra's type.
     */
    public static final int ACTION_OPEN_INVITE = 1;

    /**
     * Packs the dispatch key and the detail Bundle under the "type" and "extra" keys that onCreate
     * reads. The type must equal one of the switch cases there ("INVBONUS", "MORE_AIRDROP" or
     * "DONT_SHOW_PHRASE") for a layout to be shown.
     */
    public static Intent createIntent(Context context, String type, Bundle extra) {
        Intent intent = new Intent(context, GemsNotifyMessageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("extra", extra);
        return intent;
    }

    /**
     * Both shortcuts pass Bundle.EMPTY because their handlers never read the extras.
     */
    public static Intent createMoreAirdropIntent(Context context) {
        return createIntent(context, "MORE_AIRDROP", Bundle.EMPTY);
    }

    public static Intent createDontShowPhraseIntent(Context context) {
        return createIntent(context, "DONT_SHOW_PHRASE", Bundle.EMPTY);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only a null type finishes the activity here; for a known type the matching handler sets
        // the layout.
        if (intent != null) {
            final String type = intent.getStringExtra("type");
            Bundle extra = intent.getBundleExtra("extra");

            if (type != null) {
                switch (type) {
                    case "INVBONUS":
                        handleInviteeSignedUp(extra);
                        break;
                    case "MORE_AIRDROP":
                        handleMoreAirdrop(extra);
                        break;
                    case "DONT_SHOW_PHRASE":
                        handleDontShowPhrase(extra);
                        break;
                }
            } else {
                finish();
            }
        }
    }



    /**
     * Airdrop notice whose top button returns action ACTION_OPEN_INVITE (1) to the caller.
     */
    private void handleMoreAirdrop(Bundle extra) {
        setContentView(org.telegram.messenger.R.layout.activity_gems_more_airdrop);
        findViewById(org.mimerel.getgems.R.id.topButtonTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("action", ACTION_OPEN_INVITE);
                finishActivtyWithResult(intent);
            }
        });
    }

    /**
     * Acknowledgement screen whose OK button returns RESULT_OK with no data intent, so the caller
     * receives only the result code.
     */
    private void handleDontShowPhrase(Bundle extra) {
        setContentView(org.mimerel.getgems.R.layout.activity_dont_show_phrase);
        findViewById(org.mimerel.getgems.R.id.okTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivtyWithResult(null);
            }
        });
    }


    /**
     * Reads the invitee's id and bonus amount from the push extras and applies fonts to the static
     * labels. Text, avatar and button listeners are filled in only when the user observable emits.
     * Bundle.getInt and getLong return 0 for an absent key.
     */
    private void handleInviteeSignedUp(Bundle pushExtra) {
        setContentView(org.telegram.messenger.R.layout.activity_gems_push_invitee_signed_up);
        final int telegramId = pushExtra.getInt("telegram_id");
        final Long bonusValue = pushExtra.getLong("bonus_value");


        final TextView titleTextView = (TextView) findViewById(org.mimerel.getgems.R.id.textView);
        final TextView topTextView = (TextView) findViewById(org.mimerel.getgems.R.id.topTextView);
        final TextView bottomTextView = (TextView) findViewById(org.mimerel.getgems.R.id.bottomTextView);
        final View topButtonTextView = findViewById(org.mimerel.getgems.R.id.topButtonTextView);
        final TextView bottomButtonTextView = (TextView) findViewById(org.mimerel.getgems.R.id.bottomButtonTextView);


        final GemsBackupImageView imageView = (GemsBackupImageView) findViewById(org.mimerel.getgems.R.id.imageView);

        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-BlackItalic.ttf"));
        topTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-Light.ttf"));
        bottomTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-Light.ttf"));


        // Null users are filtered out before subscribe, so the callback can dereference
        // userObject. Both button listeners are attached inside this callback, so the buttons do
        // nothing until the user arrives.
        TelegramUserUtil.getUserObservable(telegramId).filter(new Func1<UserObject, Boolean>() {
            @Override
            public Boolean call(UserObject userObject) {
                return userObject != null;
            }
        }).subscribe(new Action1<UserObject>() {
            @Override
            public void call(UserObject userObject) {
                String fullName = userObject.getFullname();
                CharSequence topLabelText = getString(org.mimerel.getgems.R.string.GemsInviteeSignUpSummaryText, fullName);
                SpannableStringBuilder sb = new SpannableStringBuilder(topLabelText);
                TypefaceSpan typeFaceSpan = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

                // Applies the medium font to characters 0 up to fullName.length(). It lands on the
                // name only when the localized string begins with it; for the name "Ann Lee" that
                // is the first 7 characters.
                sb.setSpan(typeFaceSpan, 0, fullName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                topTextView.setText(sb);


                // The raw long bonus is wrapped by CoinWrapper and converted to a double before
                // Currency.GEM formats it for display.
                CoinWrapper coinWrapper = CoinWrapper.valueOf(bonusValue);
                String bonusValueString =  Currency.GEM.format(coinWrapper.getDouble());
                CharSequence bottomLabelText = getString(org.mimerel.getgems.R.string.GemsInviteeSignUpBonusText, bonusValueString);
                SpannableStringBuilder bottomSb = new SpannableStringBuilder(bottomLabelText);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);


                // Bold runs from the first occurrence of the formatted amount to the end of the
                // label, so any text after the amount is bold too.
                bottomSb.setSpan(styleSpan, bottomLabelText.toString().indexOf(bonusValueString), bottomLabelText.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                bottomTextView.setText(bottomSb);

                String bottomButtonText = getString(org.mimerel.getgems.R.string.GemsInviteeSignUpMessageButtonText, userObject.getFirstName());
                bottomButtonTextView.setText(bottomButtonText);

                // The avatar comes from the cached user record for the same id. photo_small is
                // passed only when the user has a photo; otherwise null is passed along with the
                // GemsAvatarDrawable.
                TLRPC.User user = MessagesController.getInstance().getUser(telegramId);

                GemsAvatarDrawable drawable = new GemsAvatarDrawable(user, true);

                // Corner radius of 55 dp, converted to pixels for the current screen density.
                imageView.setRoundRadius(AndroidUtilities.dp(55));
                TLRPC.FileLocation photo = null;
                if (user.photo != null) {
                    photo = user.photo.photo_small;
                }

                imageView.setIsDrawPhotoBezel(true);
                imageView.setImage(photo, "50_50", drawable);

                topButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("action", "invite");
                        finishActivtyWithResult(intent);
                    }
                });

                bottomButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat result also carries the invitee's telegram_id, so the caller
                        // knows which user the "chat" action refers to.
                        Intent intent = new Intent();
                        intent.putExtra("action", "chat");
                        intent.putExtra("telegram_id", telegramId);
                        finishActivtyWithResult(intent);
                    }
                });
            }
        });
    }

    /**
     * Shared exit for every button: set RESULT_OK with the given intent, which may be null, and
     * then close the activity.
     */
    private void finishActivtyWithResult(Intent intent) {
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
