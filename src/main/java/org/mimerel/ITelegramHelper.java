/*
 * Gathers the Telegram-side operations the library needs: channel ownership, subscription, and
 * channel added or removed events; loading users from the database; sending plain and
 * authentication messages; reading the phone number and username; connection and authentication
 * state; and string resources. Asynchronous results arrive as RxJava Observables.
 */
package org.mimerel;

import android.content.Context;

import org.mimerel.data.entities.AdChannel;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;

public interface ITelegramHelper {

    boolean isChannelCreator(long id);

    Observable<String> getChannelRemovedObservable();

    Observable<String> getChannelAddedObservable();

    void loadAllGemUsersFromDatabase(Context context, int messageId, boolean cleanCache);

    Observable<Boolean> sendAuthMessageObservable(String message, UserObject botInfo);

    void saveConfig();

    String getPhoneNumber();

    void setRegistered(boolean registered);

    boolean isAuthenticated();

    boolean isConnected();

    String getString(int string_res_id);

    String getString(int id, Object... format_args);

    void sendMessage(String message, int dialogId, boolean scrollToTopOnResponse);

    /**
     * Returns a raw Observable, so the element type is not fixed here.
     */
    Observable loadAllTelegramUsersFromDatabase();

    Observable<Boolean> isChannelSubscribed(int channelId);

    Observable<AdChannel> unsubscribeFromChannel(final AdChannel channelToUnsubscribe);

    Observable<AdChannel> subscribeToChannel(final AdChannel channel);

    String getTelegramUsername();
}
