/*
 * Walks the search path on the catalogue database. The search tile starts FindActivity, its button
 * starts SearchActivity with the matches, and taps on a result row change coin counts in the
 * monets table. Each screen is built from the intent the one before it started. Every result an
 * activity would receive is handed to it with receiveResult, in the order a device would deliver
 * it.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the search tile opens the form, the form starts the results; edits there are saved, export. */
public class SearchTest extends AppTest {

    /**
     * Reads the stored count of one coin. Each call opens and closes its own connection and
     * cursor, so waitFor can poll it. The id must exist: with no row, moveToFirst finds nothing
     * and getInt has no row to read.
     */
    static int value(int id) {
        try (SQLiteDatabase db = catalogue();
             Cursor c = db.rawQuery("select value from monets where _id=" + id, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Builds a fresh row view with nothing to recycle, so each call reflects the adapter's current
     * data and carries whatever click listeners getView sets.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void searchFromTileShowsResultsSavesEditsAndExports() throws Exception {
        // Committed before firstRun, so the flag is already stored when the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .edit().putBoolean("typemozg", true).commit();    // export needs the full version
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        grid.performItemClick(null, 15, 15);          // tile 15: search
        FindActivity find = start(FindActivity.class, started(main));

        // an empty form is refused: a message, nothing started
        find.findViewById(R.id.find_button).performClick();
        assertEquals(find.getString(R.string.find_empty), ShadowToast.getTextOfLatestToast());
        assertNull(started(find));

        ((EditText) find.findViewById(R.id.find_name)).setText("qapik");
        ((EditText) find.findViewById(R.id.find_year)).setText("2006");
        find.findViewById(R.id.find_button).performClick();
        SearchActivity search = start(SearchActivity.class, started(find));
        ListView list = search.findViewById(R.id.gvMonet);
        // The list has no adapter until the search has finished, so counting before this would
        // fail.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());   // 1, 3, 5, 10, 20, 50 qapik of 2006
        // The title is the resfind text followed by the count, here "6".
        assertEquals(search.getString(R.string.resfind) + "6", search.getTitle().toString());
        assertEquals("1 qapik", ((TextView) row(list, 0).findViewById(R.id.namemonet)).getText().toString());

        // tap the count: 0 -> 1, saved
        row(list, 0).findViewById(R.id.nmonet).performClick();
        // The first tap raises the count without opening anything. The write lands later, so the
        // test polls the database.
        waitFor(() -> value(0) == 1);
        // tap it again: the count editor opens; raise to 2 and hand the result back
        row(list, 0).findViewById(R.id.nmonet).performClick();
        // The second tap starts the editor instead. This intent must be the one passed back to
        // receiveResult below.
        Intent edit = started(search);
        AddMonetActivity editor = start(AddMonetActivity.class, edit);
        // One press of right takes the editor from 1 to 2. Ok then finishes with RESULT_OK.
        editor.findViewById(R.id.right).performClick();
        editor.findViewById(R.id.ok).performClick();
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(search).receiveResult(edit, shadow.getResultCode(), shadow.getResultIntent());
        waitFor(() -> value(0) == 2);
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.nmonet)).getText().toString());

        // export the results into a document the user picks
        shadowOf(search).clickMenuItem(R.id.menucsv);
        Intent pick = started(search);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        // Any content URI serves here: registerOutputStream makes the resolver hand out this
        // stream for it, so the exported bytes stay in memory.
        Uri doc = Uri.parse("content://an.osintsev.sngcoins.test/document/found.xls");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(search.getContentResolver()).registerOutputStream(doc, out);
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
        // Seven rows: a header row plus the six results.
        assertEquals(7, sheet.getRows());
        // Row 1 is the first result. Joining with "|" keeps empty cells visible: the fourth and
        // sixth columns are empty, and the fifth holds the count 2 saved above.
        assertEquals("1 qapik|Azerbaijan, 2006–2023|2006||2|", String.join("|",
                Arrays.stream(sheet.getRow(1)).map(Cell::getContents).toArray(String[]::new)));
    }

    /** Rarities among the results: a copy shows the copy text, a BU coin the rarity text. */
    @Test
    public void rareResultsTellCopiesFromBu() {
        MainActivity main = firstRun();
        try (SQLiteDatabase db = catalogue()) {
            db.execSQL("update monets set value=1, quality=7 where _id=5");   // 10 qapik 1992, BU
            db.execSQL("update monets set value=1, quality=9 where _id=316"); // 10 kopiyka 1992, a copy
        }
        ((GridView) main.findViewById(R.id.gvMain)).performItemClick(null, 15, 15);
        FindActivity find = start(FindActivity.class, started(main));
        ((EditText) find.findViewById(R.id.find_year)).setText("1992");
        find.findViewById(R.id.find_button).performClick();
        SearchActivity search = start(SearchActivity.class, started(find));
        ListView list = search.findViewById(R.id.gvMonet);
        waitFor(() -> list.getAdapter() != null);
        // Keyed by name, so a later row with the same name would replace an earlier one. The
        // lookups below rely on each name occurring once among the 1992 results.
        Map<String, String> prices = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            prices.put(((TextView) row(list, i).findViewById(R.id.namemonet)).getText().toString(),
                    ((TextView) row(list, i).findViewById(R.id.price)).getText().toString());
        assertEquals(search.getString(R.string.price_rar), prices.get("10 qapik"));
        assertEquals(search.getString(R.string.price_copy), prices.get("10 kopiyka"));
    }
}
