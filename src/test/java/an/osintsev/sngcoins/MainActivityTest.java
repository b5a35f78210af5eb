/*
 * Checks that the first launch creates the catalogue database with 17 rows in general and shows
 * more than 14 tiles on the main grid.
 */
package an.osintsev.sngcoins;

import android.database.Cursor;
import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void firstRunCreatesCatalogueAndShowsGrid() {
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        assertTrue(grid.getAdapter().getCount() > 14);
        // try-with-resources closes the cursor; moveToFirst is needed before the single count row
        // can be read.
        try (Cursor c = catalogue().rawQuery("select count(*) from general", null)) {
            c.moveToFirst();
            assertEquals(17, c.getInt(0));
        }
    }
}
