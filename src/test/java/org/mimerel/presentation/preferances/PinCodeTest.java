/*
 * Checks that SecuredPreference accepts only the PIN that was set, rejecting a different or
 * shorter PIN, and accepts nothing after clearPinCodeHash, not the old PIN and not an empty one.
 */
package org.mimerel.presentation.preferances;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The PIN check behind the passphrase, disable and settings dialogs. */
public class PinCodeTest {

    @Test
    public void onlyTheStoredPinMatchesAndNoneAfterClearing() {
        SecuredPreference preference = SecuredPreference.getInstance();
        preference.setPinCode("1234");
        assertTrue(preference.isPinCodeMatch("1234"));
        assertFalse(preference.isPinCodeMatch("4321"));
        assertFalse(preference.isPinCodeMatch("123"));
        preference.clearPinCodeHash();
        assertFalse(preference.isPinCodeMatch("1234"));
        assertFalse(preference.isPinCodeMatch(""));
    }
}
