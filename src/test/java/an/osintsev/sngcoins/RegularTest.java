/*
 * Checks the tile that opens Regular_im, the grid of unrecognised republics, and the extras it
 * passes on to Colection. full() sets "typemozg" in mysettings, and with it tile 14 starts
 * Regular_im; without it the tap starts nothing and leaves a dialog showing. Setting "karabakh" to
 * false and "onlyub" to true in the default preferences shrinks both lists: the republics tile
 * moves to 13 and the republic grid drops to two entries.
 */
package an.osintsev.sngcoins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static an.osintsev.sngcoins.ColectionTest.tap;

/** Job 4: unrecognised republics (Regular_im) → Colection, full version only. */
public class RegularTest extends AppTest {

    @Test
    public void fullVersionOpensRepublicsAndTheirSubgroups() {
        // The flag is written before firstRun creates MainActivity, so the main screen starts with
        // it already set.
        full();
        MainActivity main = firstRun();
        Intent in = tap(main, R.id.gvMain, 14);
        assertEquals(Regular_im.class.getName(), in.getComponent().getClassName());
        Regular_im reg = start(Regular_im.class, in);
        assertEquals("Unrecognised republics", reg.getTitle().toString());
        GridView grid = reg.findViewById(R.id.gvMainRegular);
        assertEquals(3, grid.getAdapter().getCount());
        in = tap(reg, R.id.gvMainRegular, 1); // Karabakh
        assertEquals(15, in.getIntExtra("an.osintsev.sngcoins.id_general", -1));
        assertEquals(0, in.getIntExtra("an.osintsev.sngcoins.typecollection", -1));
        Colection col = start(Colection.class, in);
        GridView subs = col.findViewById(R.id.gvMain);
        waitFor(() -> subs.getAdapter() != null);
        assertEquals("Karabakh", col.getTitle().toString());
        // Karabakh has a single subgroup, and its cell shows the "Commemorative coins" name and
        // the count "0/2".
        assertEquals(1, subs.getAdapter().getCount());
        View cell = subs.getAdapter().getView(0, null, subs);
        assertEquals("Commemorative coins", ((TextView) cell.findViewById(R.id.date)).getText().toString());
        assertEquals("0/2", ((TextView) cell.findViewById(R.id.nnmon)).getText().toString());
    }

    @Test
    public void freeVersionIsOfferedPurchaseAndHiddenRepublicShiftsTiles() {
        MainActivity main = firstRun();
        // In the free state tap returns null because nothing is started; the dialog left showing
        // is checked next.
        assertNull(tap(main, R.id.gvMain, 14));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(true, offer.isShowing());

        full();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("karabakh", false).putBoolean("onlyub", true).commit();
        // A new MainActivity is started so that it reads the changed preferences, and its adapter
        // is awaited before tapping.
        main = start(MainActivity.class, null);
        GridView g = main.findViewById(R.id.gvMain);
        waitFor(() -> g.getAdapter() != null);
        Regular_im reg = start(Regular_im.class, tap(main, R.id.gvMain, 13)); // Turkmenistan hidden by "only ub"
        assertEquals(2, ((GridView) reg.findViewById(R.id.gvMainRegular)).getAdapter().getCount());
        Intent in = tap(reg, R.id.gvMainRegular, 1);
        // With Karabakh hidden, position 1 now holds Abkhazia (general id 16), passed with
        // typecollection 1 where Karabakh had 0.
        assertEquals(16, in.getIntExtra("an.osintsev.sngcoins.id_general", -1)); // Abkhazia
        assertEquals(1, in.getIntExtra("an.osintsev.sngcoins.typecollection", -1));
    }

    /**
     * Sets the "typemozg" flag in the private "mysettings" file, not in the default preferences;
     * MainActivity and Regular_im must be started after this call.
     */
    private static void full() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putBoolean("typemozg", true).commit();
    }
}
