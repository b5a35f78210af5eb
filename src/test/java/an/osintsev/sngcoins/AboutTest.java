/*
 * Opens the help item of the navigation drawer on a first-run main screen, checks that it starts
 * AboutActivity, then starts that screen and compares its two texts with the string resources.
 */
package an.osintsev.sngcoins;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 12: the about screen from the drawer. */
public class AboutTest extends AppTest {

    @Test
    public void drawerHelpShowsVersion() {
        MainActivity main = firstRun();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction fires the menu item as a tap would. The intent this starts is
        // read back with started.
        nav.getMenu().performIdentifierAction(R.id.mhelp, 0);
        Intent toAbout = started(main);
        assertEquals(AboutActivity.class.getName(), toAbout.getComponent().getClassName());
        AboutActivity about = start(AboutActivity.class, toAbout);
        // The expected text is formatted with BuildConfig.VERSION_NAME, so the test follows the
        // build's version.
        assertEquals(about.getString(R.string.about_version, BuildConfig.VERSION_NAME),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals(about.getString(R.string.about_text),
                ((TextView) about.findViewById(R.id.about_text)).getText().toString());
    }
}
