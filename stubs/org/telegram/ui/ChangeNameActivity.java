// Stand-in for the host messenger app: edits the signed-in user's first and last name.
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class ChangeNameActivity extends BaseFragment {

    private static final int DONE_BUTTON = 1;
    private EditText firstNameField;
    private EditText lastNameField;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("Edit name");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE_BUTTON) {
                    saveName();
                    finishFragment();
                }
            }
        });
        actionBar.createMenu().addItemWithWidth(DONE_BUTTON, R.drawable.ic_done, AndroidUtilities.dp(56));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), 0);
        fragmentView = linearLayout;
        TLRPC.User user = UserConfig.getCurrentUser();
        firstNameField = new EditText(context);
        firstNameField.setHint("First name");
        linearLayout.addView(firstNameField);
        lastNameField = new EditText(context);
        lastNameField.setHint("Last name");
        linearLayout.addView(lastNameField);
        if (user != null) {
            firstNameField.setText(user.first_name);
            lastNameField.setText(user.last_name);
        }
        return fragmentView;
    }

    private void saveName() {
        TLRPC.User user = UserConfig.getCurrentUser();
        if (user == null || firstNameField.getText().toString().trim().isEmpty()) {
            return;
        }
        TLRPC.TL_account_updateProfile req = new TLRPC.TL_account_updateProfile();
        user.first_name = req.first_name = firstNameField.getText().toString().trim();
        user.last_name = req.last_name = lastNameField.getText().toString().trim();
        UserConfig.saveConfig(true);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
            }
        });
    }
}
