/*
 * Passes every session shown by the sessions list, both by index and the current one, through
 * manipulateSession, which edits the returned object in place. Sessions whose app name contains
 * "gems" in any case get a fixed name and the value-2 bit set in flags; all other sessions are
 * returned unchanged.
 */
package org.mimerel.ui;

import org.mimerel.util.Logger;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SessionsActivity;

public class GemsSessionsActivity extends SessionsActivity {

    private static final String TAG = GemsSessionsActivity.class.getSimpleName();

    @Override
    protected TLRPC.TL_authorization getSession(int index){
        TLRPC.TL_authorization session = super.getSession(index);
        return manipulateSession(session);
    }

    private TLRPC.TL_authorization manipulateSession(TLRPC.TL_authorization session) {

        // The session and its app_name must be non-null. For example, "MyGems" lowercases to
        // "mygems", which matches, and flags 0x1 become 0x3.
        if(session.app_name.toLowerCase().contains("gems")){
            session.app_name = "GetGems";
            Logger.debug(TAG, "Session %s flags before %x",session.app_name, session.flags);
            session.flags |= 2;
            Logger.debug(TAG, "Session %s flags after %x",session.app_name, session.flags);
        }

        return session;
    }

    @Override
    protected TLRPC.TL_authorization getCurrentSession(){
        TLRPC.TL_authorization session = super.getCurrentSession();
        return manipulateSession(session);
    }

}
