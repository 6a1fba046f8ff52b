/*
 * Displays a recovery passphrase that newInstance stores under KEY_PASSPHRASE in the fragment
 * arguments, where createView reads it back. The action bar's back item (id -1) closes the
 * fragment. The accept label fades in after a delay and switches to a checked-box icon when
 * tapped.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsRecoveryPassphraseActivity extends BaseFragment  {
    private static final String KEY_PASSPHRASE = "passphrase";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GemsRecoveryPassphraseActivity.
     */
    public static GemsRecoveryPassphraseActivity newInstance(String passphrase) {
        Bundle args = new Bundle();
        args.putString(KEY_PASSPHRASE, passphrase);
        return new GemsRecoveryPassphraseActivity(args);
    }

    public GemsRecoveryPassphraseActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("RecoveryPassphrase", org.mimerel.getgems.R.string.RecoveryPassphrase));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Reads the value stored by newInstance; the arguments must carry this key for the text
        // view to show anything.
        String passpharase = getArguments().getString(KEY_PASSPHRASE);

        fragmentView = LayoutInflater.from(context).inflate(org.mimerel.getgems.R.layout.gems_recovery_passphrase_layout, null);
        TextView textView = (TextView) fragmentView.findViewById(org.mimerel.getgems.R.id.passphraseTextView);
        textView.setText(passpharase);


        final TextView acceptTextView = (TextView) fragmentView.findViewById(org.mimerel.getgems.R.id.acceptTextView);
        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only swaps the right-hand compound drawable to the checked box; no state
                // is kept and nothing else happens.
                acceptTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, org.mimerel.getgems.R.drawable.ic_check_box_red, 0);
            }
        });

        // Fades the label from transparent to opaque over 500 ms after a 2000 ms offset, so it is
        // fully visible 2.5 s after the animation starts.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(2000);
        acceptTextView.setAnimation(anim);



        return fragmentView;
    }
}
