/*
 * Checks that a changed catalogue version rebuilds the catalogue while keeping the user's own
 * columns per row, and that the typelang preference switches titles and names between Russian and
 * English. secondRun restarts MainActivity without the storage chooser, and query reads one value
 * from the catalogue file.
 */
package an.osintsev.sngcoins;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The catalogue update on a later start, and the language chosen in the settings. */
public class CatalogueTest extends AppTest {

    /** A later start: the location is stored, so MainActivity goes straight to the catalogue. */
    static MainActivity secondRun() {
        // The location is already stored, so no dialog appears and the test only waits for the
        // grid's adapter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gvMain);
        waitFor(() -> grid.getAdapter() != null);
        return main;
    }

    static String query(String sql) {
        // Both the database and the cursor are closed. The result is the first column of the first
        // row, or null when no row matches.
        try (SQLiteDatabase db = catalogue(); Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Appending an _id yields value/quality/coment/myprice for that coin. Row 0 after the updates
     * below gives "2/5/gift/7".
     */
    static final String USER = "select value||'/'||quality||'/'||coment||'/'||myprice from monets where _id=";

    @Test
    public void olderCatalogueIsReplacedKeepingUserData() {
        firstRun();
        try (SQLiteDatabase db = catalogue()) {
            // Rows 0, 366 and 2140 get user data, while name_en on row 1 is a catalogue column
            // used as a marker.
            db.execSQL("update monets set value=2, quality=5, coment='gift', myprice='7' where _id=0");
            db.execSQL("update monets set coment='ask' where _id=366");
            db.execSQL("update monets set myprice='3.5' where _id=2140");
            db.execSQL("update monets set name_en='stale' where _id=1");
        }
        // same version: the catalogue stays as it is
        secondRun();
        // With the same version the marker survives, so no rebuild took place.
        assertEquals("stale", query("select name_en from monets where _id=1"));

        try (SQLiteDatabase db = catalogue()) {
            // Setting user_version to 0 makes the next start replace the catalogue. Afterwards the
            // version is 1, the marker is back to "3 qapik", the user data is kept per row, and
            // the untouched row 4 shows the defaults.
            db.execSQL("PRAGMA user_version = 0");
        }
        secondRun();
        assertEquals("1", query("PRAGMA user_version"));
        assertEquals("3 qapik", query("select name_en from monets where _id=1"));
        assertEquals("2/5/gift/7", query(USER + 0));
        assertEquals("0/0/ask/", query(USER + 366));
        assertEquals("0/0//3.5", query(USER + 2140));
        assertEquals("0/0//", query(USER + 4));
    }

    @Test
    public void languageSettingPicksRussianOrEnglish() {
        // typelang "0", stored before the first run, selects Russian, and "1" selects English.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("typelang", "0").commit();
        MainActivity main = firstRun();
        assertEquals("Монеты СНГ", main.getTitle().toString());
        // The name resource names the database column to read, here name_ru.
        assertEquals("name_ru", main.getString(R.string.name));
        ((GridView) main.findViewById(R.id.gvMain)).performItemClick(null, 1, 1);   // Armenia
        // Grid position 1 is Armenia, and its first subgroup title follows the language.
        Colection armenia = start(Colection.class, started(main));
        GridView groups = armenia.findViewById(R.id.gvMain);
        waitFor(() -> groups.getAdapter() != null);
        assertEquals("Армения", armenia.getTitle().toString());
        assertEquals("Монеты 1994", ((TextView) groups.getAdapter().getView(0, null, groups)
                .findViewById(R.id.date)).getText().toString());

        // The changed preference takes effect only on the restart that follows.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("typelang", "1").commit();
        main = secondRun();
        assertEquals("CIS Coins", main.getTitle().toString());
        ((GridView) main.findViewById(R.id.gvMain)).performItemClick(null, 1, 1);
        armenia = start(Colection.class, started(main));
        GridView groups2 = armenia.findViewById(R.id.gvMain);
        waitFor(() -> groups2.getAdapter() != null);
        assertEquals("Armenia", armenia.getTitle().toString());
        assertEquals("Coins of 1994", ((TextView) groups2.getAdapter().getView(0, null, groups2)
                .findViewById(R.id.date)).getText().toString());
    }
}
