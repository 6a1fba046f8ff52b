// Stand-in for the host messenger app: phone number display.
package org.telegram.PhoneFormat;

public class PhoneFormat {

    private static final PhoneFormat sInstance = new PhoneFormat();

    public static PhoneFormat getInstance() {
        return sInstance;
    }

    /** "+", the country code (digits before the last ten), then groups of 3, 3 and 4: +1 555 123 4567. */
    public String format(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        int code = digits.length() - 10;
        if (code < 1) {
            return "+" + digits;
        }
        return "+" + digits.substring(0, code) + " " + digits.substring(code, code + 3) + " "
                + digits.substring(code + 3, code + 6) + " " + digits.substring(code + 6);
    }
}
