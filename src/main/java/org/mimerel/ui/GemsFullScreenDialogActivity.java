/*
 * Full-screen activity shown after a successful invite, offering to share the news on Facebook or
 * Twitter. Each button starts its share flow and then finishes the activity, so the screen closes
 * whether or not the share goes ahead.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.util.FacebookHelper;
import org.mimerel.util.TwitterHelper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;

public class GemsFullScreenDialogActivity extends AppCompatActivity {

    public static Intent createIntent(final Context context) {
        return new Intent(context, GemsFullScreenDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gems_invite_success);
        TextView titleTextView = (TextView) findViewById(org.mimerel.getgems.R.id.textView);
        TextView topTextView = (TextView) findViewById(org.mimerel.getgems.R.id.topTextView);
        TextView bottomTextView = (TextView) findViewById(org.mimerel.getgems.R.id.bottomTextView);
        View topButtonTextView = findViewById(org.mimerel.getgems.R.id.topButtonTextView);
        View bottomButtonTextView = findViewById(org.mimerel.getgems.R.id.bottomButtonTextView);

        // Typefaces are loaded by asset path through AndroidUtilities, so these font files must
        // exist in the app's assets.
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-BlackItalic.ttf"));
        topTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-Light.ttf"));
        bottomTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-Light.ttf"));

        topButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Facebook share is tagged with a notification-origin ShareEvent; finish()
                // runs right after the post call starts.
                FacebookHelper.getInstance().postToFacebook(GemsFullScreenDialogActivity.this, new ShareEvent().originNotification());
                finish();
            }
        });

        bottomButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Twitter intent is started from this activity before it finishes, so the
                // Twitter screen opens on top and this screen does not come back.
                GemsFullScreenDialogActivity.this.startActivity(TwitterHelper.postToTwitter(GemsFullScreenDialogActivity.this));
                finish();
            }
        });
    }

    /**
     * super is not called, so this activity does nothing with the results of the screens it
     * starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
