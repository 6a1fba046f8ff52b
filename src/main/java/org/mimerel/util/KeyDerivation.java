/*
 * Derives one fixed BIP32 key from a seed with bitcoinj: the master key, then hardened children 0,
 * 45 and 0, then a non-hardened child 0, which gives the path m/0'/45'/0'/0. The same seed always
 * yields the same key.
 */
package org.mimerel.util;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;

public class KeyDerivation {
    
    private static final int INTERNAL_HD_HIRARCHY_PURPOSE = 45;

    private static final int SERVER_KEY_LEVEL = 0;
    private static final int API_ENCRYPTION_KEY = 0;


    public static DeterministicKey derive(byte[] seed) {
        // Create Master Tree
        DeterministicKey masterkey = HDKeyDerivation.createMasterPrivateKey(seed);
        
        // Pre-Purpose Level (hardened)
        ChildNumber prePurposeIndex = new ChildNumber(0, true);
        DeterministicKey prePurpose = HDKeyDerivation.deriveChildKey(masterkey, prePurposeIndex);

        // Purpose Level (hardened)
        ChildNumber purposeIndex = new ChildNumber(INTERNAL_HD_HIRARCHY_PURPOSE, true);
        DeterministicKey purpose = HDKeyDerivation.deriveChildKey(prePurpose, purposeIndex);

        // Coin type level is reused for server keys.
        ChildNumber coinIndex = new ChildNumber(SERVER_KEY_LEVEL, true);
        DeterministicKey serverLevel = HDKeyDerivation.deriveChildKey(purpose, coinIndex);

        // Derive the (non-hardened) account key.
        ChildNumber accountIndex = new ChildNumber(API_ENCRYPTION_KEY, false);
        // Because this last step is non-hardened, the child public key can also be derived from
        // serverLevel's public key alone.
        return HDKeyDerivation.deriveChildKey(serverLevel, accountIndex);
    }
}
