/*
 * Checks the Google sign-in screen in both states. Signed out, the drawer opens it, and its button
 * starts Google's sign-in activity. A canceled result then leaves a failure toast and the
 * signed-out status. Signed in through Firebase beforehand, the screen shows the user id, saves a
 * trimmed name and the city into the "mysettings" preferences, and returns to the signed-out view
 * after sign-out. The @After sign-out keeps Firebase's current user from carrying over into the
 * next test.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: Google sign-in handed to Firebase, the signed-in state, name and city for the exchange. */
public class SignInTest extends AppTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static String status(GoogleSignInActivity a) {
        return ((TextView) a.findViewById(R.id.sign_status)).getText().toString();
    }

    @Test
    public void drawerSignInWithoutAccountShowsError() {
        // Stored before firstRun, so MainActivity starts with this language setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("typelang", "0").commit();
        MainActivity main = firstRun();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.autorisation).isVisible());
        nav.getMenu().performIdentifierAction(R.id.autorisation, 0);
        Intent toSignIn = started(main);
        assertEquals(GoogleSignInActivity.class.getName(), toSignIn.getComponent().getClassName());

        GoogleSignInActivity sign = start(GoogleSignInActivity.class, toSignIn);
        assertEquals(sign.getString(R.string.sign_none), status(sign));
        sign.findViewById(R.id.sign_in_button).performClick();
        Intent google = started(sign);
        // Only part of the class name is matched, since the started activity belongs to the Google
        // sign-in library.
        assertTrue(google.getComponent().getClassName().contains("SignInHubActivity"));
        shadowOf(sign).receiveResult(google, Activity.RESULT_CANCELED, null);
        // Only the start of the toast is checked; more text may follow the sign_failed message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sign.getString(R.string.sign_failed)));
        assertEquals(sign.getString(R.string.sign_none), status(sign));
    }

    @Test
    public void signedInUserSeesAccountSignsOutAndSavesProfile() {
        // Signed in before the activity is created, so the screen opens already in the signed-in
        // state.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        GoogleSignInActivity sign = start(GoogleSignInActivity.class, new Intent());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(sign.getString(R.string.sign_in_as, uid), status(sign));
        assertEquals(View.GONE, sign.findViewById(R.id.sign_in_button).getVisibility());

        ((EditText) sign.findViewById(R.id.sign_displayname)).setText(" Ivan ");
        ((EditText) sign.findViewById(R.id.sign_city)).setText("Minsk");
        sign.findViewById(R.id.sign_save_button).performClick();
        android.content.SharedPreferences settings =
                RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        assertEquals("Ivan", settings.getString("displayname", ""));
        assertEquals("Minsk", settings.getString("defcity", ""));

        sign.findViewById(R.id.sign_out_button).performClick();
        // Runs the tasks queued on the main looper, so the sign-out has updated the screen before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sign.getString(R.string.sign_none), status(sign));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_in_button).getVisibility());

        GoogleSignInActivity again = start(GoogleSignInActivity.class, new Intent());
        // A fresh screen fills the name from the saved preferences, so the name survives sign-out.
        assertEquals("Ivan", ((EditText) again.findViewById(R.id.sign_displayname)).getText().toString());
    }
}
