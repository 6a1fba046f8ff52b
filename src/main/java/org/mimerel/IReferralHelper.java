/*
 * Returns the referral URL as a string.
 */
package org.mimerel;

public interface IReferralHelper {
    String getReferralUrl();
}
