// Stand-in for Crashlytics Answers (com.crashlytics.android.answers): the kit only; sends nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    public Answers() {
    }
}
