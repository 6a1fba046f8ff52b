/*
 * Holds back keep-alive requests until the user is marked registered. Each public keepalive method
 * creates its request through GetGems.requestFactory() and executes it only if the stored
 * registration flag is set and the factory exists. Otherwise it records what the request needs in
 * fields. registered() persists the flag and then replays every recorded request once, clearing
 * its marker. The pending state lives in one lazily created instance.
 */
package org.mimerel.api;

import java.util.List;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.interactors.GemsUserInteractor;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.UserConfig;

public class KeepAliveHelper {
    private static final String TAG = KeepAliveHelper.class.getSimpleName();
    /**
     * Boolean key in the "gem-shared" preferences; isRegistered reads it from storage on every
     * check rather than caching it.
     */
    private static final String IS_REGISTEED_KEY = "is_registered_key";
    private boolean isPendingKeepAliveGemIds;
    private boolean needTokeepAlivePushRequest;
    private boolean needTokeepAliveUsernameRequest;
    private List<UserObject> keepAliveContactsRequestUsers;
    private UserObject keepAliveContactAppUser;
    private UserObject keepAliveUsernameAppUser;

    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile KeepAliveHelper instance = null;

    public static KeepAliveHelper getInstance() {
        KeepAliveHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (KeepAliveHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new KeepAliveHelper();
                }
            }
        }
        return localInstance;
    }

    public void registered() {
        LoggerImpl.info(TAG, "Registered - Running KeppAlives");
        SharedPrefUtil.saveBoolean(GetGems.sContext, "gem-shared", IS_REGISTEED_KEY, true);
        runKeepAlive();
    }

    /**
     * Each pending kind is checked independently. Contacts are pending while the stored list is
     * non-null, the others while their boolean is true.
     */
    private void runKeepAlive() {
        if(isPendingKeepAliveGemIds) {
            GetGems.users().loadAllUsersFromServer();
            isPendingKeepAliveGemIds = false;
        }

        if(keepAliveContactsRequestUsers != null) {
            GetGems.requestFactory().createKeepAliveContacts(keepAliveContactAppUser, keepAliveContactsRequestUsers).execute();
            keepAliveContactsRequestUsers = null;
        }

        if(needTokeepAlivePushRequest) {
            // The replay sends the current UserConfig.pushString, not the regid that was
            // originally passed to keepAlivePush.
            GemRequest.BasicRequest request = GetGems.requestFactory().createSetGcmToken(UserConfig.pushString);
            request.execute();
            needTokeepAlivePushRequest = false;
        }

        if(needTokeepAliveUsernameRequest) {
            GetGems.requestFactory().createKeepAliveUsername(keepAliveUsernameAppUser).execute();
            needTokeepAliveUsernameRequest = false;
        }
    }

    public void keepaliveContacts(UserObject appUser, List<UserObject> gemUsers) {
        GemRequestFactory requestFactory = GetGems.requestFactory();
        // Short-circuits: with no factory, no request is created and the arguments are stored.
        // Otherwise the request is executed when registered and stored when not. A later
        // unregistered call replaces the previously stored users.
        if(requestFactory == null || !processRequest(requestFactory.createKeepAliveContacts(appUser, gemUsers))) {
            keepAliveContactsRequestUsers = gemUsers;
            keepAliveContactAppUser = appUser;
        }
    }

    public void keepAlivePush(String regid) {
        GemRequestFactory requestFactory = GetGems.requestFactory();
        if(requestFactory != null) {
            GemRequest.BasicRequest request = requestFactory.createSetGcmToken(regid);
            // True when the request could not run yet, false once it has executed.
            needTokeepAlivePushRequest = !processRequest(request);
        } else {
            needTokeepAlivePushRequest = true;
        }
    }

    public void keepAliveUsername(UserObject appUser) {
        GemRequestFactory requestFactory = GetGems.requestFactory();
        // Stored before the check, so a replay always uses the latest user passed in.
        keepAliveUsernameAppUser = appUser;
        if(requestFactory != null) {
            GemRequest.KeepAliveUsername request = requestFactory.createKeepAliveUsername(appUser);
            needTokeepAliveUsernameRequest = !processRequest(request);
        } else {
            needTokeepAliveUsernameRequest = true;
        }
    }

    /**
     * Not routed through processRequest. When registered but GetGems.users() is null, nothing runs
     * and nothing is marked pending.
     */
    public void keepAliveGemIds() {
        if(isRegistered()) {
            GemsUserInteractor gemsUserInteractor = GetGems.users();
            if(gemsUserInteractor!=null) {
                gemsUserInteractor.loadAllUsersFromServer();
            }
        } else {
            setPendingKeepAlveGemsIds();
        }
    }

    private boolean isRegistered() {
        return SharedPrefUtil.readBoolean(GetGems.sContext, "gem-shared", IS_REGISTEED_KEY, false);
    }

    /**
     * Executes the request only when registered and returns whether it ran, which callers use to
     * decide whether to store it for replay.
     */
    private boolean processRequest(GemRequest.BasicRequest request) {
        boolean isRegistered = isRegistered();
        if(isRegistered) {
            request.execute();
        }
        return isRegistered;
    }

    private void setPendingKeepAlveGemsIds() {
        isPendingKeepAliveGemIds = true;
    }

}
