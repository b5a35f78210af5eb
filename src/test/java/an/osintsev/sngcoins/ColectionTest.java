/*
 * Tests a country's grid of subgroups: each cell shows owned/total, the pokaz check boxes write to
 * the subgeneral table, and the showcheck, showrar and onlyub settings change which subgroups and
 * coins count. The static helpers at the end run SQL on the catalogue, open a screen and wait for
 * its list, build cells and tap them.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a country's grid of subgroups (Colection). */
public class ColectionTest extends AppTest {

    @Test
    public void countryTileShowsSubgroupsWithOwnedOfTotalAndRefreshesAfterCoins() {
        MainActivity main = firstRun();
        // Coin 2 is marked owned before the screen opens, which yields the 1/9 below.
        sql("update monets set value=2 where _id=2"); // one coin of 1992–1993 owned
        Colection col = open(Colection.class, tap(main, R.id.gvMain, 0), R.id.gvMain); // Azerbaijan
        GridView grid = col.findViewById(R.id.gvMain);
        assertEquals("Azerbaijan", col.getTitle().toString());
        assertEquals(2, grid.getAdapter().getCount()); // "Commemorative coins" has pokaz 0
        assertEquals("1992–1993", text(cell(grid, 0), R.id.date));
        // nnmon reads owned over total, here one coin of nine.
        assertEquals("1/9", text(cell(grid, 0), R.id.nnmon));
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.check).getVisibility());
        assertEquals("2006–2023", text(cell(grid, 1), R.id.date));
        assertEquals("0/11", text(cell(grid, 1), R.id.nnmon));

        // open the subgroup, take a coin, go back: the owned count follows
        Intent in = tap(col, R.id.gvMain, 1);
        // Tapping position 1 passes subgroup id 1 to MonetActivity.
        assertEquals(1, in.getIntExtra("an.osintsev.sngcoins.id_subgeneral", -1));
        MonetActivity m = open(MonetActivity.class, in, R.id.gvMonet);
        ListView list = m.findViewById(R.id.gvMonet);
        // Tapping nmonet on the first row sets value to 1 for coin 0. The test polls the database
        // because the write is not immediate.
        cell(list, 0).findViewById(R.id.nmonet).performClick();
        waitFor(() -> "1".equals(sql("select value from monets where _id=0")));
        m.onBackPressed();
        // Hands MonetActivity's result back to Colection as a returned result would be, after
        // which the cell refreshes to 1/11.
        shadowOf(col).receiveResult(in, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        waitFor(() -> "1/11".equals(text(cell(grid, 1), R.id.nnmon)));
    }

    @Test
    public void showChecksWritePokazAndGridFollowsSettings() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showcheck", true).commit();
        MainActivity main = firstRun();
        Colection col = open(Colection.class, tap(main, R.id.gvMain, 0), R.id.gvMain);
        GridView grid = col.findViewById(R.id.gvMain);
        // showcheck makes the grid list all three subgroups, including the one with pokaz 0.
        assertEquals(3, grid.getAdapter().getCount()); // every subgroup, to be ticked
        CheckBox hidden = cell(grid, 2).findViewById(R.id.check);
        CheckBox shown = cell(grid, 1).findViewById(R.id.check);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertFalse(hidden.isChecked());
        assertTrue(shown.isChecked());
        // Each click flips pokaz: subgroup 2 becomes 1 and subgroup 1 becomes 0.
        hidden.performClick();
        shown.performClick();
        assertEquals("1", sql("select pokaz from subgeneral where _id=2"));
        assertEquals("0", sql("select pokaz from subgeneral where _id=1"));

        // without check boxes only ticked subgroups show; rarities off leave raritet-2 coins out
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showcheck", false).putBoolean("showrar", false).commit();
        col = open(Colection.class, tap(main, R.id.gvMain, 0), R.id.gvMain);
        grid = col.findViewById(R.id.gvMain);
        // Two cells now: subgroup 1 is hidden and subgroup 2 is shown. 0/8 instead of 1/9 because
        // showrar off drops a raritet-2 coin and nothing is owned in this test.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("1992–1993", text(cell(grid, 0), R.id.date));
        assertEquals("0/8", text(cell(grid, 0), R.id.nnmon));
        assertEquals("Commemorative coins", text(cell(grid, 1), R.id.date));

        // "only ub" (read when the app starts) limits the grid to ub subgroups
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onlyub", true).commit();
        // A new MainActivity is opened because onlyub is read when the main screen starts.
        main = open(MainActivity.class, null, R.id.gvMain);
        Intent in = tap(main, R.id.gvMain, 1); // Armenia
        // With onlyub, the tap passes typecollection 1, which limits Armenia to its single ub
        // subgroup.
        assertEquals(1, in.getIntExtra("an.osintsev.sngcoins.typecollection", 0));
        col = open(Colection.class, in, R.id.gvMain);
        grid = col.findViewById(R.id.gvMain);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Coins of 1994", text(cell(grid, 0), R.id.date));
    }

    // ---- small helpers (MonetActivityTest and RegularTest use them too) ----

    /** First cell of a query on the catalogue, or runs an update. */
    static String sql(String q) {
        try (SQLiteDatabase db = catalogue()) {
            // The prefix test is case-sensitive. Anything not starting with lower-case "select" is
            // run with execSQL and returns null.
            if (!q.startsWith("select")) {
                db.execSQL(q);
                return null;
            }
            try (Cursor c = db.rawQuery(q, null)) {
                // First column of the first row, or null when the query returns no row.
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent in, int listId) {
        T a = start(type, in);
        AdapterView<?> v = a.findViewById(listId);
        // Lists are filled in the background, so the helper polls until the adapter is set.
        waitFor(() -> v.getAdapter() != null);
        return a;
    }

    static View cell(AdapterView<?> v, int pos) {
        // Builds a new view with a null convertView each time, not the one drawn on screen.
        return v.getAdapter().getView(pos, null, v);
    }

    static Intent tap(Activity a, int listId, int pos) {
        AdapterView<?> v = a.findViewById(listId);
        // The fresh cell is clicked with its position as the id. The return value is the next
        // started intent, or null when nothing started.
        v.performItemClick(cell(v, pos), pos, pos);
        return started(a);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
