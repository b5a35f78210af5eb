// Stand-in for the VK Android SDK (com.vk:android-sdk-core), which is not served here: VK sign-in cannot be had.
// login "opens" the sign-in screen, which comes back cancelled at once: the activity's
// onActivityResult gets VK's request code with RESULT_CANCELED later on the main looper, and
// onActivityResult below then reports onLoginFailed to the app's callback. Results for other
// request codes are not VK's: they are left alone (false).
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public final class VK {
    private static final int VK_APP_AUTH_CODE = 282;

    private VK() {
    }

    public static void login(final Activity activity, Collection<VKScope> scopes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isDestroyed()) return;
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, VK_APP_AUTH_CODE, Activity.RESULT_CANCELED, null);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                if (e.getCause() instanceof Error) throw (Error) e.getCause();
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != VK_APP_AUTH_CODE) return false;
        callback.onLoginFailed(new VKAuthException("VK sign-in is not available"));
        return true;
    }
}
