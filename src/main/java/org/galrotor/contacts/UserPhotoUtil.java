/*
 * Picks an ImageSource for a contact's avatar, puts it into an ImageView and makes the view
 * visible.
 */
package org.galrotor.contacts;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.galrotor.interfaces.IUser;
import org.galrotor.views.imageCache.ImageSource;

/**
 * Helper class for displaying user image.
 */

public class UserPhotoUtil {

    public static void setImageView(IUser user, ImageView imageView) {
        Uri photoUri = user.getThumbnailPhotoUri();
        int resourceId = 0;
        if (user instanceof User) resourceId = ((User) user).getThumbnailResourceId();
        // Order of preference: the photo URI, then a non-zero resource id, which only a User
        // carries, then a source built from the display name.
        ImageSource source = photoUri != null ? ImageSource.newSource(photoUri) :
                resourceId != 0 ? ImageSource.newResourceIdSource(resourceId) :
                        ImageSource.newSource(user.getDisplayName());
        source.setToImageView(imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    public static void setImageView(Uri photoUri, String displayName, ImageView imageView) {
        ImageSource source = photoUri != null ? ImageSource.newSource(photoUri) :
                        ImageSource.newSource(displayName);
        source.setToImageView(imageView);
        imageView.setVisibility(View.VISIBLE);
    }
}
