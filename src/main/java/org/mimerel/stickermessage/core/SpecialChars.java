/*
 * Defines the invisible characters (zero-width and direction marks) that carry encoded elements
 * inside plain text. BRACKET delimits each element, ZERO and ONE spell its hidden binary index,
 * and a run of three BRACKETs marks where the viral part starts.
 */
package org.mimerel.stickermessage.core;

import java.util.regex.Pattern;

public class SpecialChars {
    private static final String SPECIAL_MAGIC_SEPARATOR3 = "\u200c";
    private static final String SPECIAL_MAGIC_SEPARATOR1 = "\u200a";
    private static final String SPECIAL_MAGIC_SEPARATOR5 = "\u200e";
    private static final String SPECIAL_MAGIC_SEPARATOR4 = "\u200d";
    private static final String SPECIAL_MAGIC_SEPARATOR2 = "\u200b";
    private static final String SPECIAL_MAGIC_SEPARATOR6 = "\u200f";

    public static final String ALL = SPECIAL_MAGIC_SEPARATOR1 + SPECIAL_MAGIC_SEPARATOR3 + SPECIAL_MAGIC_SEPARATOR4 + SPECIAL_MAGIC_SEPARATOR5;
    public static final String START = SPECIAL_MAGIC_SEPARATOR2;

    static final String VIRAL_LINK_BRACKET = SPECIAL_MAGIC_SEPARATOR5 + SPECIAL_MAGIC_SEPARATOR5 + SPECIAL_MAGIC_SEPARATOR5;
    /**
     * ONE is the same character as START.
     */
    static final char ONE = SPECIAL_MAGIC_SEPARATOR2.charAt(0);
    static final char ZERO = SPECIAL_MAGIC_SEPARATOR3.charAt(0);
    static final char BRACKET = SPECIAL_MAGIC_SEPARATOR5.charAt(0);
    /**
     * Matches a greedy non-whitespace run between two BRACKETs. BRACKET a BRACKET BRACKET b
     * BRACKET with no space in between is one match; a space there splits it into two.
     */
    static Pattern PATTERN = Pattern.compile(String.format("(%s[^\\s]*%s)", BRACKET, BRACKET), Pattern.DOTALL);


}
