/*
 * Checks by numeric user id whether a user is a gem user or an app user.
 */
package org.mimerel.getgems;

public interface IUserCenter {
    boolean isGemUser(int userId);
    boolean  isAppUser(int userId);
}
