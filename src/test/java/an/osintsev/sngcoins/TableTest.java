/*
 * Exercises the full-version summary table for Azerbaijan. TableList's first row opens
 * TableActivity, whose TableLayout holds one row per year: a year label followed by one ImageView
 * per nominal. Edits go through AddActivity via editCell and land in the monets table, which row()
 * reads back. res() turns a cell's drawables into resource ids so icons and backgrounds can be
 * compared. The first test follows one edit into the database, the icon and an Excel export; the
 * second checks how count, quality and rarity pick a cell's icons.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: summary tables (full version), the year x nominal grid of Azerbaijan. */
public class TableTest extends AppTest {

    /**
     * Written with commit before any activity starts, so the full-version flag is already stored
     * when the screens read it.
     */
    static void fullVersion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .edit().putBoolean("typemozg", true).commit();
    }

    /** TableList row 0 (Azerbaijan) opens the table; waits until its six year rows are drawn. */
    static TableActivity azerbaijan(TableList tables) {
        ListView list = tables.findViewById(R.id.listTable);
        list.performItemClick(null, 0, 0);
        TableActivity table = start(TableActivity.class, started(tables));
        TableLayout body = table.findViewById(R.id.table_main);
        // The table is filled after the screen opens. Six children means every year row of
        // Azerbaijan is in place.
        waitFor(() -> body.getChildCount() == 6);
        return table;
    }

    /** The cell of year row y, nominal column x (child 0 of a row is the year). */
    static View cell(TableActivity table, int y, int x) {
        TableLayout body = table.findViewById(R.id.table_main);
        // Child 0 of each row is the year label, so nominal x sits at child x + 1. For example,
        // cell(table, 2, 0) is child 1 of the third row.
        return ((TableRow) body.getChildAt(y)).getChildAt(x + 1);
    }

    static int res(Drawable d) {
        // A missing drawable maps to 0, so comparing it against a resource id fails the assertion
        // instead of throwing.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * The column name is joined into the SQL as text. getString returns numbers as text too, hence
     * the comparisons with "1" and "0".
     */
    static String row(String column, int id) {
        try (SQLiteDatabase db = catalogue();
             Cursor c = db.rawQuery("select " + column + " from monets where _id=" + id, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Opens AddActivity from a cell, presses + or - n times, optionally types a comment, OK. */
    static void editCell(TableActivity table, View cell, int steps, String comment) {
        cell.performClick();
        Intent edit = started(table);
        AddActivity add = start(AddActivity.class, edit);
        // The sign of steps picks the button (right for more, left for less) and its size the
        // number of presses. A value of 0 presses nothing.
        for (int i = 0; i < Math.abs(steps); i++)
            add.findViewById(steps > 0 ? R.id.right : R.id.left).performClick();
        // A null comment leaves the comment field as it was.
        if (comment != null) ((EditText) add.findViewById(R.id.e_comment)).setText(comment);
        add.findViewById(R.id.ok).performClick();
        ShadowActivity shadow = shadowOf(add);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result goes back with the same intent that started the editor.
        shadowOf(table).receiveResult(edit, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void cellEditIsSavedShownAndExported() throws Exception {
        fullVersion();
        MainActivity main = firstRun();
        ((GridView) main.findViewById(R.id.gvMain)).performItemClick(null, 16, 16); // tables tile
        TableActivity table = azerbaijan(start(TableList.class, started(main)));
        // Before the edit, the cell shows the zero-count icon.
        assertEquals(R.drawable.valuezero, res(((ImageView) cell(table, 2, 0)).getDrawable()));

        // row "2006", column "1q" is coin 0: one copy with a comment
        editCell(table, cell(table, 2, 0), 1, "mint");
        waitFor(() -> "1".equals(row("value", 0)));
        // The comment is stored in the coment column.
        assertEquals("mint", row("coment", 0));
        waitFor(() -> res(((ImageView) cell(table, 2, 0)).getDrawable()) == R.drawable.valueone);

        // export: the document the user picks receives the table as an Excel sheet
        shadowOf(table).clickMenuItem(R.id.menucsv);
        Intent pick = started(table);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        Calendar c = Calendar.getInstance();
        // The suggested name joins country, day, month and year with "_". Calendar months start at
        // 0, hence the + 1, and nothing is zero-padded: day 5 with Calendar.MONTH 2 gives "_5_3_".
        assertEquals("Azerbaijan_" + c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1)
                + "_" + c.get(Calendar.YEAR) + ".xls", pick.getStringExtra(Intent.EXTRA_TITLE));
        Uri doc = Uri.parse("content://an.osintsev.sngcoins.test/document/table.xls");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(table.getContentResolver()).registerOutputStream(doc, out);
        shadowOf(table).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
        // Sheet row 0 is the nominal header. Table row y sits at sheet row y + 1 and nominal x at
        // column x + 1, so the edited cell (2, 0) is read at column 1, row 3.
        assertEquals("1q", sheet.getCell(1, 0).getContents());
        assertEquals("2006", sheet.getCell(0, 3).getContents());
        assertEquals("1", sheet.getCell(1, 3).getContents());
        assertEquals("0", sheet.getCell(2, 3).getContents());
        assertEquals("", sheet.getCell(2, 1).getContents());   // no coin in that cell

        // a picked document that can't be opened: the export ends without a crash
        shadowOf(table).clickMenuItem(R.id.menucsv);
        // No stream is registered for this URI, so opening it fails. The test passes as long as
        // nothing is thrown.
        shadowOf(table).receiveResult(started(table), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gone/table.xls")));
    }

    @Test
    public void cellIconsFollowCountQualityAndRarity() {
        fullVersion();
        // The returned activity is not needed; the table list is started below with an empty
        // intent.
        firstRun();
        // row "1992Al" holds coins 5 (rare, raritet 2), 8 (plain) and 12 (raritet 1)
        try (SQLiteDatabase db = catalogue()) {
            db.execSQL("update monets set value=1, quality=3 where _id=5");
            db.execSQL("update monets set value=3, quality=8 where _id=8");
            db.execSQL("update monets set value=2, quality=0 where _id=11");
        }
        TableActivity table = azerbaijan(start(TableList.class, new Intent()));
        ImageView rare = (ImageView) cell(table, 5, 3), plain = (ImageView) cell(table, 5, 4),
                yellow = (ImageView) cell(table, 5, 5), more = (ImageView) cell(table, 4, 5),
                empty = (ImageView) cell(table, 5, 0);
        // The icon follows the count and, while qualities are shown, the quality; the background
        // follows rarity (red, white or yellow). A cell with no coin shows rawpusto and has no
        // background.
        assertEquals(R.drawable.valueone_f, res(rare.getDrawable()));
        assertEquals(R.drawable.rawred, res(rare.getBackground()));
        assertEquals(R.drawable.valuemore_proof, res(plain.getDrawable()));
        assertEquals(R.drawable.rawwhite, res(plain.getBackground()));
        assertEquals(R.drawable.valuezero, res(yellow.getDrawable()));
        assertEquals(R.drawable.rawyellow, res(yellow.getBackground()));
        assertEquals(R.drawable.valuemore, res(more.getDrawable()));
        assertEquals(R.drawable.rawpusto, res(empty.getDrawable()));
        assertNull(empty.getBackground());

        // a count set to 0 clears the quality
        editCell(table, rare, -1, null);
        waitFor(() -> "0".equals(row("value", 5)));
        // Its quality is reset to 0 along with the count.
        assertEquals("0", row("quality", 5));

        // with qualities hidden in the settings the plain icons show
        PreferenceManager.getDefaultSharedPreferences(table).edit()
                .putBoolean(table.getString(R.string.APP_PREFERENCES_QUALITY), false).commit();
        // A fresh table is opened after the change. The same cell that showed valuemore_proof now
        // shows plain valuemore.
        table = azerbaijan(start(TableList.class, new Intent()));
        assertEquals(R.drawable.valuemore, res(((ImageView) cell(table, 5, 4)).getDrawable()));
    }
}
