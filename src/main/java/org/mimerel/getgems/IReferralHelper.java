package org.mimerel.getgems;

/**
 * Gives the shared code the user's referral link without depending on how it is built.
 */
public interface IReferralHelper {
    /**
     *
     * Returns the users unique invite url
     *
     * @return the url as a String to Get Gems
     */
    String getReferralUrl();
}
