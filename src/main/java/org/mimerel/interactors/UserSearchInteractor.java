/*
 * Runs user searches through the GetGems user-search request and turns the matches into Telegram
 * users for display. Each call to query bumps lastReqId, and a response is applied on the UI
 * thread only if its captured id is still the latest, so a slow earlier search can't overwrite a
 * newer one. Results live in globalSearch and are handed to the callback through
 * notifyDataSetChanged.
 */
package org.mimerel.interactors;

import java.util.ArrayList;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.entities.realm.GemUser;
import org.mimerel.messenger.GetGems;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.MessagesController;
import org.telegram.messenger.TLRPC;

public class UserSearchInteractor {

    public interface OnUserSearchCallback {
        void onUserListChanged(ArrayList<TLRPC.User> users);
    }
    /**
     * Replaced with a new list on each current result or failure but cleared in place for short
     * queries, so a list already passed to the callback can be emptied later.
     */
    protected ArrayList<TLRPC.User> globalSearch = new ArrayList<>();
    /**
     * Set only by a successful, still-current search; failures and short queries leave it as it
     * was.
     */
    protected String lastFoundUsername = null;


    /**
     * Compared against each request's captured id on the UI thread; because short queries also
     * advance it, dropping below 5 characters discards replies to any search still in flight.
     */
    private int lastReqId;

    public void query(final String query, final OnUserSearchCallback callback) {
        // A null query or one under 5 characters clears the results in place, advances the request
        // counter, and notifies with the empty list.
        if (query == null || query.length() < 5) {
            globalSearch.clear();
            lastReqId++;
            notifyDataSetChanged(callback);
            return;
        }

        // Example: queries "abcde" then "abcdef" capture ids 1 and 2; if the reply for 1 arrives
        // last, 1 != 2 and it is ignored.
        final int currentReqId = ++lastReqId;
        final GemRequest.UserSearch userSearch = GetGems.requestFactory().createUserSearch(query);
        userSearch.execute(new GemRequest.Callback<GemRequest.UserSearch>() {
            @Override
            public void onSuccess(final GemRequest.UserSearch userSearch) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentReqId == lastReqId) {
                            ArrayList<TLRPC.User> resultArray = new ArrayList<>();
                            for (GemUser gu : userSearch.getMatches()) {
                                // Prefers the user already cached by MessagesController; otherwise
                                // builds an unsolicited user from the search match.
                                TLRPC.User tu = MessagesController.getInstance().getUser(gu.getTelegramId());
                                if (tu == null) {
                                    tu = GemUser.createUnsolicitedUser(gu);
                                } else {
                                    // A cached user already in the list is skipped, relying on
                                    // User.equals; unsolicited users are created fresh and never
                                    // go through this check.
                                    if (resultArray.contains(tu)) {
                                        continue;
                                    }
                                }
                                resultArray.add(tu);
                            }
                            globalSearch = resultArray;
                            lastFoundUsername = query;
                            notifyDataSetChanged(callback);
                        }

                    }
                });
            }

            @Override
            public void onFailure(GemRequest.UserSearch userSearch) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A current failure swaps in a new empty list instead of clearing, so the
                        // list delivered earlier is left untouched.
                        if (currentReqId == lastReqId) {
                            globalSearch = new ArrayList<>();
                            notifyDataSetChanged(callback);
                        }
                    }
                });
            }
        });

    }


    private void notifyDataSetChanged(OnUserSearchCallback callback) {
        if (callback != null) {
            callback.onUserListChanged(globalSearch);
        }
    }
}
