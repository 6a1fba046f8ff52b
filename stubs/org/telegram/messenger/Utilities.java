// Stand-in for the host messenger app: shared random generator.
package org.telegram.messenger;

import java.security.SecureRandom;

public class Utilities {

    public static SecureRandom random = new SecureRandom();
}
