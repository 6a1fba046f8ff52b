/*
 * Turns a base username into a name made only of ASCII letters, digits and underscores. Illegal
 * characters are dropped, a "g" is prefixed when the first character is not an ASCII letter,
 * results under five characters get five random digits, and the name is capped at 32 characters.
 * When randomize is set, two to six random digits are appended while keeping the name within 32
 * characters.
 */
package org.mimerel.util;

import org.telegram.messenger.Utilities;

public class TelegramNameGenerator {
    public static String generate(String baseUsername, boolean randomize) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < baseUsername.length(); i++) {
            char ch = baseUsername.charAt(i);
            // Example: "9abc" becomes "g9abc", while "@bob" becomes "gbob" because the "@" is then
            // dropped.
            if (i == 0 && !isLetter(ch)) {
                name.append("g");
            }
            if (isLegal(ch)) {
                name.append(ch);
            }
        }
        // An empty or fully illegal input becomes "g" followed by five random digits.
        if (name.length() < 5) {
            if (name.length() == 0) {
                name.append("g");
            }
            name.append(getRandomDigits(5));
        }
        if (name.length() > 32) {
            name.delete(32, name.length());
        }
        if (randomize) {
            int numToAdd = Utilities.random.nextInt(5) + 2;
            // Example: a 32-character name with numToAdd 4 is cut to 28 characters before the four
            // digits are added, leaving it at 32.
            if (name.length() + numToAdd > 32) {
                name.delete(32 - numToAdd, name.length());
            }
            name.append(getRandomDigits(numToAdd));
        }
        return name.toString();
    }

    private static boolean isLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') ||
                (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isLegal(char ch) {
        return (ch >= '0' && ch <= '9') ||
                (ch >= 'a' && ch <= 'z') ||
                (ch >= 'A' && ch <= 'Z') ||
                ch == '_';
    }

    private static String getRandomDigits(int numDigits) {
        final StringBuilder digits = new StringBuilder();
        for (int i = 0; i < numDigits; i++) {
            digits.append(Utilities.random.nextInt(10));
        }
        return digits.toString();
    }

}
