package org.galrotor.interfaces;

import android.net.Uri;

/**
 * Represent the contact user that can be used in transaction flow
 */
public interface IUser {
    /**
     * The display name of the user
     */
    String getDisplayName();

    /**
     * Information that is secondary to the user, such as an email or a phone number
     */
    String getSubtitle();

    /**
     * Retrieve the image of the user, normally represented as avatar or icon
     */
    Uri getThumbnailPhotoUri();
}
