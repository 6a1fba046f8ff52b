package org.mimerel.data.bitcoin;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The seed word check that restore relies on: twelve listed words with a matching checksum. */
public class SeedWordsTest {
    private static final String WORDS = "legal winner thank year wave sausage worth useful legal winner thank yellow";

    @Test
    public void acceptsTwelveListedWordsWithTheirChecksum() {
        assertTrue(SpvAPi.isPassphraseValid(WORDS));
        assertTrue(SpvAPi.isPassphraseValid(SpvAPi.getInstance().generateNewPhrase().toBlocking().first()));
    }

    @Test
    public void refusesWrongChecksumUnlistedWordsOtherLengthsAndSpacing() {
        assertFalse(SpvAPi.isPassphraseValid(WORDS.replace("yellow", "year")));
        assertFalse(SpvAPi.isPassphraseValid(WORDS.replace("sausage", "sausages")));
        assertFalse(SpvAPi.isPassphraseValid(WORDS + " " + WORDS));
        assertFalse(SpvAPi.isPassphraseValid(WORDS.replace(" yellow", "")));
        assertFalse(SpvAPi.isPassphraseValid(WORDS.replace("thank yellow", "thank  yellow")));
        assertFalse(SpvAPi.isPassphraseValid(""));
        assertFalse(SpvAPi.isPassphraseValid(null));
    }
}
