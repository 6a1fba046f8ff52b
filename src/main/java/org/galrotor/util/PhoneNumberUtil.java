/*
 * getCountryZipCode picks a two-letter country code from the SIM, else the network, else the
 * default locale. It then scans the calling-code table for that country and returns the calling
 * code as a string. normalizeNumber reduces a number to its digits, without an international 00
 * prefix. Both methods are static and keep no state.
 */
package org.galrotor.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Phone numbers as plain digit strings, and the calling code of the device's country.
 */
public class PhoneNumberUtil {

    /**
     * ITU calling codes, each followed by the ISO 3166 countries that use it.
     */
    private static final String CALLING_CODES = "1 us ca pr vi gu as mp ag ai bb bm bs dm do gd jm kn ky lc ms sx tc tt vc vg"
            + "|7 ru kz|20 eg|27 za|30 gr|31 nl|32 be|33 fr|34 es|36 hu|39 it va|40 ro|41 ch|43 at|44 gb gg im je"
            + "|45 dk|46 se|47 no sj|48 pl|49 de|51 pe|52 mx|53 cu|54 ar|55 br|56 cl|57 co|58 ve|60 my"
            + "|61 au cx cc|62 id|63 ph|64 nz|65 sg|66 th|81 jp|82 kr|84 vn|86 cn|90 tr|91 in|92 pk|93 af"
            + "|94 lk|95 mm|98 ir|211 ss|212 ma eh|213 dz|216 tn|218 ly|220 gm|221 sn|222 mr|223 ml|224 gn"
            + "|225 ci|226 bf|227 ne|228 tg|229 bj|230 mu|231 lr|232 sl|233 gh|234 ng|235 td|236 cf|237 cm"
            + "|238 cv|239 st|240 gq|241 ga|242 cg|243 cd|244 ao|245 gw|246 io|248 sc|249 sd|250 rw|251 et"
            + "|252 so|253 dj|254 ke|255 tz|256 ug|257 bi|258 mz|260 zm|261 mg|262 re yt|263 zw|264 na"
            + "|265 mw|266 ls|267 bw|268 sz|269 km|290 sh|291 er|297 aw|298 fo|299 gl|350 gi|351 pt|352 lu"
            + "|353 ie|354 is|355 al|356 mt|357 cy|358 fi ax|359 bg|370 lt|371 lv|372 ee|373 md|374 am"
            + "|375 by|376 ad|377 mc|378 sm|380 ua|381 rs|382 me|383 xk|385 hr|386 si|387 ba|389 mk|420 cz"
            + "|421 sk|423 li|500 fk|501 bz|502 gt|503 sv|504 hn|505 ni|506 cr|507 pa|508 pm|509 ht"
            + "|590 gp bl mf|591 bo|592 gy|593 ec|594 gf|595 py|596 mq|597 sr|598 uy|599 cw bq|670 tl"
            + "|672 nf|673 bn|674 nr|675 pg|676 to|677 sb|678 vu|679 fj|680 pw|681 wf|682 ck|683 nu|685 ws"
            + "|686 ki|687 nc|688 tv|689 pf|690 tk|691 fm|692 mh|850 kp|852 hk|853 mo|855 kh|856 la|880 bd"
            + "|886 tw|960 mv|961 lb|962 jo|963 sy|964 iq|965 kw|966 sa|967 ye|968 om|970 ps|971 ae|972 il"
            + "|973 bh|974 qa|975 bt|976 mn|977 np|992 tj|993 tm|994 az|995 ge|996 kg|998 uz";

    /**
     * Country from the SIM, else the network, else the default locale. "" when none is known.
     */
    public static String getCountryZipCode(Context context) {
        // tm may be null; then the SIM and network lookups are skipped and the locale decides.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // The table's country codes are lower-case. Locale.US keeps the lowering free of
        // locale-specific case rules, such as the Turkish dotted i.
        iso = iso.toLowerCase(Locale.US);
        // Each group reads "code country country ...". parts[0] is the calling code, so the inner
        // loop starts at 1. For example, "ca" matches in the first group and returns "1", and "va"
        // returns "39". The table is split again on every call.
        for (String group : CALLING_CODES.split("\\|")) {
            String[] parts = group.split(" ");
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].equals(iso)) {
                    return parts[0];
                }
            }
        }
        // Reached when no source gave a country, as with an empty locale country, or when the
        // country is not in the table.
        return "";
    }

    /**
     * Keeps the digits only and drops the international prefix 00: "+44 (20) 7946-0018" and
     * "0044 20 7946 0018" both give "442079460018".
     */
    public static String normalizeNumber(String number) {
        // A single leading 0 survives, so "020 7946" gives "0207946". Only a doubled zero counts
        // as the international prefix.
        String digits = number.replaceAll("[^0-9]", "");
        return digits.startsWith("00") ? digits.substring(2) : digits;
    }
}
