// Stand-in for the Odnoklassniki Android SDK (ru.ok:odnoklassniki-android-sdk), which is not served here: OK sign-in cannot be had.
package ru.ok.android.sdk;

import java.util.EnumSet;

public enum OkRequestMode {
    SIGNED, SESSION;

    public static EnumSet<OkRequestMode> getDEFAULT() {
        return EnumSet.of(SESSION, SIGNED);
    }
}
