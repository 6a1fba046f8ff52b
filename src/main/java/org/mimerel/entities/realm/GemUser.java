/*
 * Realm record that links a numeric user id, stored as a string primary key, to a gems user id, a
 * username and a telegramUsername. The string INVALID fills in for whichever of gemsUserId or
 * telegramUsername a constructor is not given. isUserExistsByTelegramId treats a record whose
 * gemsUserId is INVALID as absent. Static helpers look records up by the int id and build a
 * TLRPC.User from a record.
 */
package org.mimerel.entities.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.mimerel.interactors.GemsTelegramUsernameInteractor;
import org.telegram.messenger.TLRPC;

public class GemUser extends RealmObject {

    private static final String INVALID = "INVALID";

    @PrimaryKey
    private String telegramId;

    private String gemsUserId;

    private String username;

    private String telegramUsername;

    public GemUser() {

    }

    public GemUser(String username, int telegramId, String telegramUsername) {
        this(INVALID, username, telegramId, telegramUsername);

    }

    public GemUser(String gemsUserId, String username, int telegramId) {
        this(gemsUserId, username, telegramId, INVALID);

    }

    public GemUser(String gemsUserId, String username, int telegramId, String telegramUsername) {
        this.gemsUserId = gemsUserId;
        this.username = username;
        // The int id is stored as its decimal string, for example 42 becomes "42", which is the
        // form the lookups query.
        this.telegramId = String.valueOf(telegramId);
        this.telegramUsername = telegramUsername;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGemsUserId() {
        return gemsUserId;
    }

    public void setGemsUserId(String gemsUserId) {
        this.gemsUserId = gemsUserId;
    }

    public void setTelegramId(String telegramId) {
        this.telegramId = telegramId;
    }

    public String getTelegramUsername() {
        return telegramUsername;
    }

    public void setTelegramUsername(String telegramUsername) {
        this.telegramUsername = telegramUsername;
    }

    public String getTelegramId() {

        return telegramId;
    }

    public String getUsername() {
        return username;
    }

    public static TLRPC.User createUnsolicitedUser(GemUser user) {
        return GemsTelegramUsernameInteractor.getInstance().
                createUnsolicitedGemsUser(user.getUsername(), Integer.parseInt(user.getTelegramId()), user.getTelegramUsername());
    }

    public static boolean isUserExistsByTelegramId(Realm realm, int telegramId) {
        GemUser user = getUserByTelegramId(realm, telegramId);
        // A stored record still counts as missing while its gemsUserId is the INVALID placeholder.
        return user != null && !user.getGemsUserId().equals(INVALID);
    }

    public static GemUser getUserByTelegramId(Realm realm, int telegramId) {
        return realm.where(GemUser.class).equalTo("telegramId", String.valueOf(telegramId)).findFirst();
    }
}
