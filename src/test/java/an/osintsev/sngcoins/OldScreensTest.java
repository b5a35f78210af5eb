/*
 * Drives several screens by intent under Robolectric: the grid main screen MainActivityOld with
 * its gated tables tile, the statistics of MyCollectionActivity, the rate editor ValueEdit, the
 * export screens ExcelActivity and SaveActivity, and the Drive backup screen SaveDrive. Flags and
 * values are seeded or read in the private "mysettings" file through settings(), while the only-ub
 * switch is written to the default preferences. press() clicks a dialog button and then drains the
 * main looper, so the click's posted work has run before the next assertion. The Backups provider
 * is registered under the "backups" authority so that documents picked from it have a display
 * name.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: screens of other versions, started by intent. */
public class OldScreensTest extends AppTest {

    /**
     * The Robolectric application, used as the one context for preferences and for the content
     * resolver below.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The private "mysettings" file holds the keys this test seeds or checks: "typemozg",
     * "pricerubvalue", "exceldvor" and "excelcoment". It is a different file from the default
     * preferences that hold the only-ub switch.
     */
    private static android.content.SharedPreferences settings() {
        return app().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    /**
     * The click alone is not enough for dialog buttons, whose callbacks arrive as messages on the
     * main looper; idling the looper runs them before the caller inspects the screen.
     */
    private static void press(android.view.View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the cell through the grid's own adapter and reports a click on it, passing the
     * position as both position and row id, so the item listener runs without the grid being laid
     * out.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void oldMainScreenOpensSectionsAndGatesTables() {
        // setup() runs the whole start-up lifecycle, and the dialog that opens at start must be
        // confirmed with its positive button before waiting for the grid's adapter.
        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        GridView grid = main.findViewById(R.id.gvMain);
        waitFor(() -> grid.getAdapter() != null);
        // 18 tiles in this state; after the full-version flag is set below the count drops to 17.
        assertEquals(18, grid.getAdapter().getCount());

        click(grid, 0);
        Intent country = started(main);
        assertEquals(Colection.class.getName(), country.getComponent().getClassName());
        // Tile 0 passes general id 0 to Colection, so for the first tile the position and the
        // section id agree.
        assertEquals(0, country.getIntExtra("an.osintsev.sngcoins.id_general", -1));

        click(grid, 16);   // tables: no ad is ever filled, so they stay closed
        // Confirming the dialog raised by the first tap does not open the tables: the second tap
        // on tile 16 still starts no screen.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(grid, 16);
        assertNull(started(main));

        click(grid, 17);
        Intent toFull = started(main);
        assertEquals(FullVersion.class.getName(), toFull.getComponent().getClassName());
        // The flag is written before the canceled result is delivered, so the screen's result
        // handling already sees it even though FullVersion returned RESULT_CANCELED; the full
        // title, the 17 tiles and the now-open tables tile all follow from it.
        settings().edit().putBoolean("typemozg", true).commit();
        shadowOf(main).receiveResult(toFull, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.app_name_full), main.getTitle().toString());
        assertEquals(17, grid.getAdapter().getCount());
        click(grid, 16);
        // In the full state tile 16 starts TableList directly, with no dialog in between.
        assertEquals(TableList.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void oldStatisticsCountOwnedCoins() {
        firstRun();
        // Owned counts 3 + 2 + 2 + 3 give the 10 coins and the four distinct coins in "10(4)"; _id
        // 3 still counts there even though its empty price adds nothing to the price line.
        try (SQLiteDatabase db = catalogue()) {
            db.execSQL("update monets set value=3 where _id=2");
            db.execSQL("update monets set value=2, price='' where _id=3"); // no catalogue price
            db.execSQL("update monets set value=2 where _id=15");          // Armenia, ub subgroup
            db.execSQL("update monets set value=3 where _id=22");          // Armenia, not ub
        }
        MyCollectionActivity stats = start(MyCollectionActivity.class, new Intent());
        assertEquals(stats.getString(R.string.monetoncollection) + ": 10(4)",
                ((TextView) stats.findViewById(R.id.textAllMonetColection)).getText().toString());
        assertEquals(stats.getString(R.string.statprice) + ": 6.40 $",    // 3 x 0.4 + 2 x 2 + 3 x 0.4
                ((TextView) stats.findViewById(R.id.textAllPrice)).getText().toString());

        // The only-ub switch goes to the default preferences, not to mysettings, and a new
        // instance of the screen is started after writing it.
        PreferenceManager.getDefaultSharedPreferences(stats).edit()
                .putBoolean(stats.getString(R.string.APP_PREFERENCES_ONLYUB), true).commit();
        stats = start(MyCollectionActivity.class, new Intent());
        // With only ub counted, Armenia keeps _id 15 alone: 2 owned of 1 distinct coin, out of 3
        // listed, while _id 22 drops out.
        String lines = ((TextView) stats.findViewById(R.id.textstat)).getText().toString();
        assertTrue(lines, lines.contains("- Armenia  2(1) / 3\n")); // owned and listed: ub subgroups alone
    }

    @Test
    public void valueEditSavesOnlyANumber() {
        // With an empty intent the rate field starts with the kyrs string resource.
        ValueEdit edit = start(ValueEdit.class, new Intent());
        EditText rate = edit.findViewById(R.id.e_edite);
        assertEquals(edit.getString(R.string.kyrs), rate.getText().toString());
        // A non-numeric rate is answered with the msg_editeprice toast followed by " ." and the
        // screen stays open.
        rate.setText("abc");
        edit.findViewById(R.id.edite_ok).performClick();
        assertEquals(edit.getString(R.string.msg_editeprice) + " .", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // A decimal rate is accepted: the screen finishes and the text is stored as is under
        // "pricerubvalue" in mysettings.
        rate.setText("75.5");
        edit.findViewById(R.id.edite_ok).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("75.5", settings().getString("pricerubvalue", ""));
    }

    /** ExcelActivity returns folder and name; SaveActivity keeps its columns and returns the picked document. */
    @Test
    public void exportScreensReturnTheChosenFile() {
        // The table name extra seeds the file name field, which then starts with "tab".
        ExcelActivity excel = start(ExcelActivity.class, new Intent().putExtra("an.osintsev.sngcoins.Table.name", "tab"));
        EditText name = excel.findViewById(R.id.e_file);
        assertTrue(name.getText().toString().startsWith("tab"));
        // An empty name is answered with the setfile toast; only a non-empty name leads to the
        // result checked below.
        name.setText("");
        excel.findViewById(R.id.oksave).performClick();
        assertEquals(excel.getString(R.string.setfile), ShadowToast.getTextOfLatestToast());
        // With a name the result carries it with ".xls" appended, plus a folder path ending in
        // "/Report".
        name.setText("report");
        excel.findViewById(R.id.oksave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(excel).getResultCode());
        assertEquals("report.xls", shadowOf(excel).getResultIntent().getStringExtra("an.osintsev.sngcoins.file"));
        assertTrue(shadowOf(excel).getResultIntent().getStringExtra("an.osintsev.sngcoins.path").endsWith("/Report"));

        // Each checkbox click writes false for its flag in mysettings; both reads default to true,
        // so false proves the value was written.
        SaveActivity save = start(SaveActivity.class, new Intent());
        save.findViewById(R.id.excelDvor).performClick();
        assertFalse(settings().getBoolean("exceldvor", true));
        save.findViewById(R.id.excelComent).performClick();
        assertFalse(settings().getBoolean("excelcoment", true));
        // Without a file name OK starts no document picker.
        save.findViewById(R.id.oksave).performClick();
        assertNull(started(save));
        ((EditText) save.findViewById(R.id.e_file)).setText("coins");
        save.findViewById(R.id.oksave).performClick();
        // With a name OK launches ACTION_CREATE_DOCUMENT titled with that name; the Uri picked
        // there is handed back to the caller with result code 20 and the Uri as data.
        Intent picker = started(save);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("coins", picker.getStringExtra(Intent.EXTRA_TITLE));
        Uri doc = Uri.parse("content://docs/coins.xls");
        shadowOf(save).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(20, shadowOf(save).getResultCode());
        assertEquals(doc, shadowOf(save).getResultIntent().getData());
    }

    /** A backup document picked after Google sign-in is read back into the catalogue. */
    @Test
    public void driveScreenRestoresBackupAfterSignIn() {
        // firstRun prepares the catalogue the restore writes into, and the Backups provider
        // supplies the picked document's display name.
        firstRun();
        Robolectric.setupContentProvider(Backups.class, "backups");
        SaveDrive drive = start(SaveDrive.class, new Intent());
        Intent signIn = started(drive);
        // Load stays disabled until the sign-in intent returns RESULT_OK with an account in its
        // extras.
        assertFalse(drive.findViewById(R.id.butLoadDrop).isEnabled());
        shadowOf(drive).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        waitFor(() -> drive.findViewById(R.id.butLoadDrop).isEnabled());

        drive.findViewById(R.id.butLoadDrop).performClick();
        // Confirming the dialog that Load raises is what opens the ACTION_OPEN_DOCUMENT picker.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent picker = started(drive);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri doc = Uri.parse("content://backups/sngcoins_1_1_2024");
        // The stream is read as CRLF-separated lines: per the assertions below, the first four
        // lines fill value, quality, coment and myprice of _id 0 and the fifth becomes the value
        // of _id 1.
        shadowOf(app().getContentResolver()).registerInputStream(doc,
                new ByteArrayInputStream("3\r\n5\r\nnote\r\n1.5\r\n1\r\n0\r\n\r\n\r\n".getBytes()));
        shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(doc));
        // The restore completes off the click, so the msg_load toast is awaited as the sign that
        // it has finished.
        waitFor(() -> drive.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
        // _id<2 ordered by _id yields rows 0 and 1, in that order.
        try (Cursor c = catalogue().rawQuery("select value,quality,coment,myprice from monets where _id<2 order by _id", null)) {
            c.moveToFirst();
            assertEquals("3 5 note 1.5", c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getString(3));
            c.moveToNext();
            assertEquals(1, c.getInt(0));
        }

        // a file that is not a backup: the error is shown and nothing is written
        drive.findViewById(R.id.butLoadDrop).performClick();
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        picker = started(drive);
        Uri notes = Uri.parse("content://backups/notes");
        // A stream whose first line is not a number; the error dialog's message has to contain
        // that line, "milk".
        shadowOf(app().getContentResolver()).registerInputStream(notes, new ByteArrayInputStream("milk\r\n2\r\n".getBytes()));
        shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(notes));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("milk"));
        // _id 0 still holds 3 from the first restore, so the rejected file wrote nothing.
        try (Cursor c = catalogue().rawQuery("select value from monets where _id=0", null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
    }

    /** Without a catalogue to read, a Drive save shows the error and uploads nothing. */
    @Test
    public void driveSaveWithoutCatalogueShowsTheError() {
        // Unlike the restore test, firstRun is not called, so there is no catalogue for the save
        // to read.
        SaveDrive drive = start(SaveDrive.class, new Intent());
        shadowOf(drive).receiveResult(started(drive), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        waitFor(() -> drive.findViewById(R.id.butSaveDrop).isEnabled());
        drive.findViewById(R.id.butSaveDrop).performClick();
        // Once the latest dialog has closed the attempt is over, and the toast then has to carry
        // the exception text.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Exception"));
    }

    /** Names the picked document. */
    public static class Backups extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }

        /**
         * A fixed MIME type; insert, delete and update change nothing and report no rows, as the
         * tests only read through this provider.
         */
        @Override public String getType(Uri uri) { return "sngcoins/db"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
