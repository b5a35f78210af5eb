/*
 * Checks that changes made in settings reshape the main grid once MainActivity gets the settings
 * result back. The first test goes through the real SettingActivity and clicks its preference
 * list. settings() skips that screen: it writes the default preferences directly and feeds
 * MainActivity an OK result with no data. country() reads which section a grid position opens from
 * the intent that position starts.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: settings from the drawer; returning reloads the main grid. */
public class SettingsTest extends AppTest {

    /** The section index that grid position p opens as a country (Colection's id_general). */
    static int country(MainActivity main, int p) {
        GridView grid = main.findViewById(R.id.gvMain);
        grid.performItemClick(null, p, p);
        // Answers -1 when the click started something without that extra.
        return started(main).getIntExtra("an.osintsev.sngcoins.id_general", -1);
    }

    @Test
    public void hidingACountryInSettingsReloadsTheGrid() {
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        assertEquals(19, grid.getAdapter().getCount());
        assertEquals(0, country(main, 0));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.set, 0);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric's receiveResult below finds this request code again through open.intent.
        assertEquals(50017, open.requestCode);
        SettingActivity settings = start(SettingActivity.class, open.intent);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        CheckBoxPreference azerbaijan = (CheckBoxPreference) fragment.findPreference(
                settings.getString(R.string.APP_PREFERENCES_Azerbaijan));
        // Clicking the list item that holds the Azerbaijan checkbox toggles it. The list is
        // searched by item identity, not by position.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i) == azerbaijan) list.performItemClick(null, i, i);
        // The default of true means only a stored false passes, so this proves the click was
        // saved.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.APP_PREFERENCES_Azerbaijan), true));

        // Finishing does not deliver the result. It is read from the shadow and handed to
        // MainActivity by hand.
        settings.finish();
        ShadowActivity shadow = shadowOf(settings);
        shadowOf(main).receiveResult(open.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // One tile fewer, and position 0 now opens section 1 instead of 0, since Azerbaijan's tile
        // is gone.
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(1, country(main, 0));
    }

    /** Opens settings from the drawer, flips the given switches (onlyub on, the others off), returns. */
    static void settings(MainActivity main, String... flip) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.set, 0);
        Intent open = started(main);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(main).edit();
        // The key onlyub is stored as true; every other key given is stored as false.
        for (String key : flip) edit.putBoolean(key, key.equals("onlyub"));
        edit.commit();
        // SettingActivity is never built here. The changed preferences take effect when
        // MainActivity gets this result.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
    }

    @Test
    public void sectionSwitchesOnReturn() {
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        // only-ub hides Turkmenistan and opens countries in ub mode; one of Transnistria and
        // Karabakh keeps the unrecognised tile
        settings(main, "onlyub", "transnistria");
        // 19 tiles drop to 18: Turkmenistan goes, while Karabakh, still on, keeps the unrecognised
        // tile.
        assertEquals(18, grid.getAdapter().getCount());
        grid.performItemClick(null, 7, 7);
        Intent country = started(main);
        assertEquals(8, country.getIntExtra("an.osintsev.sngcoins.id_general", -1));
        // typecollection 1 is the ub mode that onlyub turns on.
        assertEquals(1, country.getIntExtra("an.osintsev.sngcoins.typecollection", 0));
        // both off hide it; the search tile can be hidden too
        settings(main, "karabakh", "showfind");
        // Two more tiles go: the unrecognised tile, now that both switches are off, and the search
        // tile.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals(13, country(main, 12));
    }
}
