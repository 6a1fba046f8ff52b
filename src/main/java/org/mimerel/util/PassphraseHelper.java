/*
 * Lazily creates one shared helper that checks the bundled passphrase word list and encrypts or
 * decrypts passphrase bytes with a key string. The constructor reads the asset, hashes every line,
 * and checks the word count and the digest against fixed values; any exception there is caught, so
 * getInstance still returns an instance. Encrypt and decrypt both derive a key and an IV by
 * SHA-256 hashing the key string with different suffixes, then run Utilities.aesIgeEncryption over
 * a pooled buffer.
 */
package org.mimerel.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mimerel.messenger.GetGems;
import org.telegram.messenger.BuffersStorage;
import org.telegram.messenger.ByteBufferDesc;
import org.telegram.messenger.Utilities;

public class PassphraseHelper {
    private static volatile PassphraseHelper Instance = null;
    public static String BIP39_ENGLISH_SHA256 =
	"ad90bf3beb7b0eb7e5acd74727dc0da96e0a280a258354e7293fb7e211ac03db";

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from both constructing
     * one.
     */
    public static PassphraseHelper getInstance() {
        PassphraseHelper localInstance = Instance;
        if (localInstance == null) {
            synchronized (PassphraseHelper.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PassphraseHelper();
                }
            }
        }
        return localInstance;
    }

    private PassphraseHelper() {
	try {
	    InputStream wordstream = GetGems.sContext.getResources().getAssets().open("passphraseWordlist.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(wordstream, "UTF-8"));
	    String word;
	    MessageDigest md = null;
	    ArrayList<String> wordList = new ArrayList<String>();
	    try {
		md = MessageDigest.getInstance("SHA-256");
	    } catch (NoSuchAlgorithmException ex) {
		throw new RuntimeException(ex);
	    }
	    while ((word = br.readLine()) != null) {
                // readLine strips line terminators, so the digest covers the words joined with no
                // separators, each encoded in the platform default charset.
                md.update(word.getBytes());
                wordList.add(word);
            }
            br.close();
	    if (wordList.size() != 2048)
		throw new IllegalArgumentException("input stream did not contain 2048 words");
            if (BIP39_ENGLISH_SHA256 != null) {
		byte[] digest = md.digest();
		// The digest is turned into lowercase hex so it compares against the lowercase constant.
		String hexdigest = new String(Utilities.bytesToHex(digest).toLowerCase());
		if (!hexdigest.equals(BIP39_ENGLISH_SHA256))
		    throw new IllegalArgumentException("wordlist digest mismatch");
            }
	} catch (Exception e) {
	}
    }

    /**
     * Returns null for null input or when SHA-256 is unavailable.
     */
    private static byte[] SHA256Hash(byte[] data) {
	byte hash[] = null;
	MessageDigest md;
	if (data != null) {
            try {
                md = MessageDigest.getInstance("SHA-256");
	    } catch (NoSuchAlgorithmException e) {
		return hash;
	    }
	    hash = md.digest(data);
	}
	return hash;
    }

    /**
     * The key is SHA-256 of key+"key" and the IV is SHA-256 of key+"iv", 32 bytes each. The output
     * has the same length as the UTF-8 passphrase, and any exception makes the result null.
     */
    public byte[] encryptPassphraseUsingKey(String passphrase, String key) {
	byte[] res = null;
	try {
	    byte[] pass = passphrase.getBytes("UTF-8");
	    byte[] aesKey = SHA256Hash((key + "key").getBytes("UTF-8"));
	    byte[] aesIv = SHA256Hash((key + "iv").getBytes("UTF-8"));	
	    ByteBufferDesc bb = BuffersStorage.getInstance().getFreeBuffer(pass.length);
	    bb.writeRaw(pass, 0, pass.length);
	    Utilities.aesIgeEncryption(bb.buffer, aesKey, aesIv, true, 0, pass.length);
	    // writeRaw advanced the buffer position, so it is rewound before the ciphertext is read
	    // back.
	    bb.rewind();
	    res = new byte[pass.length];
	    bb.readRaw(res, true);
	    BuffersStorage.getInstance().reuseFreeBuffer(bb);
	} catch (Exception e) {
	    res = null;
	}
	return res;
    }

    /**
     * Mirrors encryption with the decrypt flag and the same key and IV derivation, then decodes
     * the bytes as UTF-8; it returns null on any exception.
     */
    public String decryptPassphraseUsingKey(byte[] pass, String key) {
	String s = null;
	try {
	    byte[] aesKey = SHA256Hash((key + "key").getBytes("UTF-8"));
	    byte[] aesIv = SHA256Hash((key + "iv").getBytes("UTF-8"));    
	    ByteBufferDesc bb = BuffersStorage.getInstance().getFreeBuffer(pass.length);
	    bb.writeRaw(pass, 0, pass.length);
	    Utilities.aesIgeEncryption(bb.buffer, aesKey, aesIv, false, 0, pass.length);
	    bb.rewind();
	    byte[] res = new byte[pass.length];
	    bb.readRaw(res, true);
	    BuffersStorage.getInstance().reuseFreeBuffer(bb);
	    s = new String(res, "UTF-8");
	} catch (Exception e) {
	}
	return s;
    }
}
