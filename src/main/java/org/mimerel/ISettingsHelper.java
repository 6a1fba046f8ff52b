/*
 * Exposes the app's current user as a UserObject.
 */
package org.mimerel;

import org.mimerel.util.adapters.UserObject;

public interface ISettingsHelper {
    UserObject getAppUser();
}
