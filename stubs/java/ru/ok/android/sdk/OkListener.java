// Stand-in for the Odnoklassniki Android SDK (ru.ok:odnoklassniki-android-sdk), which is not served here: OK sign-in cannot be had.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
