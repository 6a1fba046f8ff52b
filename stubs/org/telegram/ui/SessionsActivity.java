// Stand-in for the host messenger app: the signed-in user's active sessions. The in-memory
// messenger has one session, this app on this device.
package org.telegram.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;

/**
 * Unlike the messenger's real sessions screen, which fetches the account's sessions from its
 * server and can end the other ones, this stub builds a single session locally, named after this
 * app's label, so the "Other sessions" part stays empty and no session can be ended.
 */
public class SessionsActivity extends BaseFragment {

    /** Every session of the account, this device's first. */
    private final ArrayList<TLRPC.TL_authorization> sessions = new ArrayList<>();

    @Override
    public boolean onFragmentCreate() {
        TLRPC.TL_authorization session = new TLRPC.TL_authorization();
        Context context = ApplicationLoader.applicationContext;
        session.app_name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        sessions.add(session);
        return super.onFragmentCreate();
    }

    protected TLRPC.TL_authorization getCurrentSession() {
        return sessions.get(0);
    }

    protected TLRPC.TL_authorization getSession(int index) {
        return sessions.get(index);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("Active sessions");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = linearLayout;
        HeaderCell header = new HeaderCell(context);
        header.setText("Current session");
        linearLayout.addView(header);
        TextDetailSettingsCell current = new TextDetailSettingsCell(context);
        current.setTextAndValue(getCurrentSession().app_name, Build.MANUFACTURER + " " + Build.MODEL, false);
        linearLayout.addView(current);
        if (sessions.size() > 1) {
            header = new HeaderCell(context);
            header.setText("Other sessions");
            linearLayout.addView(header);
        }
        for (int a = 1; a < sessions.size(); a++) {
            TextDetailSettingsCell cell = new TextDetailSettingsCell(context);
            cell.setTextAndValue(getSession(a).app_name, "", a != sessions.size() - 1);
            linearLayout.addView(cell);
        }
        return fragmentView;
    }
}
