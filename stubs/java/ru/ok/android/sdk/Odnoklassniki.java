// Stand-in for the Odnoklassniki Android SDK (ru.ok:odnoklassniki-android-sdk), which is not served here: OK sign-in cannot be had.
// requestAuthorization "opens" the sign-in screen, which comes back cancelled at once: the
// activity's onActivityResult gets OK's request code with RESULT_CANCELED later on the main looper,
// and onAuthActivityResult then reports onError to the app's OkListener. requestAsync (reached only
// after a sign-in) reports onError too.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ru.ok.android.sdk.util.OkAuthType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class Odnoklassniki {
    private static final int OK_AUTH_REQUEST_CODE = 22890;

    private Odnoklassniki() {
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        return new Odnoklassniki();
    }

    public void requestAuthorization(final Activity activity, String redirectUri, OkAuthType authType,
                                     String... scopes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isDestroyed()) return;
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, OK_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                if (e.getCause() instanceof Error) throw (Error) e.getCause();
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == OK_AUTH_REQUEST_CODE;
    }

    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (!isActivityRequestOAuth(requestCode)) return false;
        listener.onError("Odnoklassniki sign-in is not available");
        return true;
    }

    public void requestAsync(String method, Map<String, String> params, Set<OkRequestMode> modes,
                             final OkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError("Odnoklassniki is not available"));
    }
}
