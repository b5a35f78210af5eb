/*
 * Exercises the coin list of a subgroup and the editors it starts for count, quality, comment and
 * own price. It also covers the price column, the filter and sort settings, the spreadsheet
 * export, and the links to the card, the varieties and the shop search. Screens are reached by
 * tapping through main grid, country and subgroup with helpers from ColectionTest, whose sql
 * helper both sets and reads database state. Each editor is started from the recorded intent,
 * used, and its result handed back with back; the test then waits for the database value and
 * checks the row text.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static an.osintsev.sngcoins.ColectionTest.cell;
import static an.osintsev.sngcoins.ColectionTest.open;
import static an.osintsev.sngcoins.ColectionTest.sql;
import static an.osintsev.sngcoins.ColectionTest.tap;
import static an.osintsev.sngcoins.ColectionTest.text;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a subgroup's coins (MonetActivity) and its editors. */
public class MonetActivityTest extends AppTest {

    @Test
    public void tapCountThenCountEditorSaveTheCount() {
        MonetActivity m = coins(firstRun(), 0, 1); // Azerbaijan, 2006–2023
        ListView list = m.findViewById(R.id.gvMonet);
        assertEquals("2006–2023", m.getTitle().toString());
        // Eleven coins in this period; row 0 is _id 0, English name, count 0.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("1 qapik", text(cell(list, 0), R.id.namemonet));
        assertEquals("0", text(cell(list, 0), R.id.nmonet));
        cell(list, 0).findViewById(R.id.nmonet).performClick(); // 0 -> 1 at once
        waitFor(() -> "1".equals(sql("select value from monets where _id=0")));
        assertEquals("1", text(cell(list, 0), R.id.nmonet));

        cell(list, 0).findViewById(R.id.nmonet).performClick(); // now the editor
        Intent in = started(m);
        // The editor receives the current count 1 as kol_monet and the coin's name, which becomes
        // its title.
        assertEquals(1, in.getIntExtra("an.osintsev.sngcoins.kol_monet", -1));
        AddMonetActivity ed = start(AddMonetActivity.class, in);
        assertEquals(in.getStringExtra("an.osintsev.sngcoins.name_monet"), bar(ed).getTitle().toString());
        // Two presses on right raise 1 to 3, and ok returns that value.
        ed.findViewById(R.id.right).performClick();
        ed.findViewById(R.id.right).performClick();
        ed.findViewById(R.id.ok).performClick();
        back(m, in, ed);
        // The wait reads the database until it holds 3; only then is the row text checked.
        waitFor(() -> "3".equals(sql("select value from monets where _id=0")));
        assertEquals("3", text(cell(list, 0), R.id.nmonet));
    }

    @Test
    public void fullVersionEditorsSaveQualityCommentOwnPriceAndZeroCountResetsQuality() {
        // priceedite turns on the own-price pencil and full sets the paid flag, both before any
        // screen opens.
        prefs().putBoolean("priceedite", true).commit();
        full();
        MonetActivity m = coins(firstRun(), 0, 1);
        ListView list = m.findViewById(R.id.gvMonet);
        // The quality icon is INVISIBLE while the count is 0.
        assertEquals(View.INVISIBLE, cell(list, 0).findViewById(R.id.iconQuality).getVisibility());
        cell(list, 0).findViewById(R.id.nmonet).performClick();
        waitFor(() -> "1".equals(sql("select value from monets where _id=0")));

        cell(list, 0).findViewById(R.id.iconQuality).performClick();
        Intent in = started(m);
        AddQualityActivity q = start(AddQualityActivity.class, in);
        ListView grades = q.findViewById(R.id.gvMain);
        // Grade position 6 is saved as quality 6.
        grades.performItemClick(cell(grades, 6), 6, 6); // UNC
        back(m, in, q);
        waitFor(() -> "6".equals(sql("select quality from monets where _id=0")));

        cell(list, 0).findViewById(R.id.comment).performClick();
        in = started(m);
        AddCommentActivity c = start(AddCommentActivity.class, in);
        ((EditText) c.findViewById(R.id.e_comment)).setText("swap\nonly");
        c.findViewById(R.id.com_ok).performClick();
        back(m, in, c);
        // The newline is saved as "(%*)", so the stored comment is one line.
        waitFor(() -> "swap(%*)only".equals(sql("select coment from monets where _id=0")));

        cell(list, 0).findViewById(R.id.iconPensil).performClick();
        in = started(m);
        // The price editor starts from the catalogue price 0.1, passed as a string.
        assertEquals("0.1", in.getStringExtra("an.osintsev.sngcoins.edite"));
        EditePrice p = start(EditePrice.class, in);
        EditText price = p.findViewById(R.id.e_edite);
        price.setText("abc"); // not a number: stays open
        p.findViewById(R.id.edite_ok).performClick();
        assertFalse(p.isFinishing());
        price.setText("2.5");
        p.findViewById(R.id.edite_ok).performClick();
        back(m, in, p);
        waitFor(() -> "2.5".equals(sql("select myprice from monets where _id=0")));
        // English rows show the own price with a dollar sign in place of the catalogue price.
        assertEquals("Price: 2.5$", text(cell(list, 0), R.id.price));

        cell(list, 0).findViewById(R.id.nmonet).performClick(); // count editor down to 0
        in = started(m);
        AddMonetActivity ed = start(AddMonetActivity.class, in);
        // Two presses on left take the count from 1 to 0, and saving 0 also resets quality to 0,
        // checked by the second wait.
        ed.findViewById(R.id.left).performClick();
        ed.findViewById(R.id.left).performClick();
        ed.findViewById(R.id.ok).performClick();
        back(m, in, ed);
        waitFor(() -> "0".equals(sql("select value from monets where _id=0")));
        waitFor(() -> "0".equals(sql("select quality from monets where _id=0")));
    }

    @Test
    public void freeVersionOffersPurchaseAndBoughtVersionOpensEditor() {
        // In the free version a comment tap opens an offer dialog instead of the editor.
        MonetActivity m = coins(firstRun(), 0, 1);
        ListView list = m.findViewById(R.id.gvMonet);
        cell(list, 0).findViewById(R.id.comment).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(started(m));
        // The neutral button leads to the purchase screen; idling the main looper lets that start
        // go through before started is read.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = started(m);
        assertEquals(FullVersion.class.getName(), buy.getComponent().getClassName());
        // The flag is set before RESULT_OK arrives, so the list treats the version as bought and
        // the next comment tap opens the editor.
        full(); // bought
        shadowOf(m).receiveResult(buy, Activity.RESULT_OK, new Intent());
        cell(list, 0).findViewById(R.id.comment).performClick();
        assertEquals(AddCommentActivity.class.getName(), started(m).getComponent().getClassName());
    }

    @Test
    public void priceTextFollowsRarityCopyOwnPriceAndCurrency() {
        MainActivity main = firstRun();
        // 1992–1993 by _id: 2 (0.4), 3 (0.5), 5 (rarity 2), 7 (0.5), 8, 9, 11, 12 (rarity 1, 6), 13 (rarity 1, 3.5)
        sql("update monets set value=1, quality=9 where _id in (3,5)");
        // The own price 2 on _id 7 replaces its catalogue 0.5.
        sql("update monets set myprice='2' where _id=7");
        Colection col = country(main, 0);
        ListView list = subgroup(col, 0).findViewById(R.id.gvMonet);
        // Row 0 (_id 2) shows 0.4 in dollars; rows 1 and 2 are owned with quality 9, shown as
        // "Price: copy" for the ordinary coin and "Copy" for the rare _id 5; row 7 (_id 12) shows
        // 6.0.
        assertEquals("Price: 0.4$", text(cell(list, 0), R.id.price));
        assertEquals("Price: copy", text(cell(list, 1), R.id.price));
        assertEquals("Copy", text(cell(list, 2), R.id.price));
        assertEquals("Price: 2$", text(cell(list, 3), R.id.price));
        assertEquals("Price: 6.0$", text(cell(list, 7), R.id.price));

        // With quality cleared, _id 5 shows its rarity; rubles at rate 65 multiply catalogue
        // prices and drop the $ sign: 0.4 × 65 = 26.0, and 3.5 × 65 = 227.5 for row 8 (_id 13),
        // while the own price 2 stays unchanged.
        sql("update monets set quality=0 where _id=5");
        prefs().putBoolean("pricerub", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putString("pricerubvalue", "65").commit();
        // The list is reopened so it reads the new settings.
        list = subgroup(col, 0).findViewById(R.id.gvMonet);
        assertEquals("Price: 26.0", text(cell(list, 0), R.id.price));
        assertEquals("Price: copy", text(cell(list, 1), R.id.price));
        assertEquals("Rarity", text(cell(list, 2), R.id.price));
        assertEquals("Price: 2", text(cell(list, 3), R.id.price));
        assertEquals("Price: 227.5", text(cell(list, 8), R.id.price));

        list = subgroup(col, 1).findViewById(R.id.gvMonet); // 2006–2023: _id 2113 costs "0"
        // A catalogue price of "0" is shown as face value.
        assertEquals("Price: face value", text(cell(list, 9), R.id.price));
    }

    @Test
    public void filterDialogShowsAllMissingOwnedDuplicatesAndSortOrders() {
        MainActivity main = firstRun();
        // Counts 1 and 2 make _id 2 owned and _id 3 owned with a duplicate.
        sql("update monets set value=1 where _id=2");
        sql("update monets set value=2 where _id=3");
        Colection col = country(main, 0);
        MonetActivity m = subgroup(col, 0);
        ListView list = m.findViewById(R.id.gvMonet);
        // Filter choices: 0 all (9 rows), 1 missing (7), 2 owned (2), 3 duplicates (1, the 1993
        // coin _id 3).
        assertEquals(9, list.getAdapter().getCount());
        filter(m, 2); // owned
        assertEquals(2, list.getAdapter().getCount());
        filter(m, 3); // duplicates
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1993", text(cell(list, 0), R.id.myear));
        filter(m, 0);
        assertEquals(9, list.getAdapter().getCount());
        filter(m, 1); // missing
        assertEquals(7, list.getAdapter().getCount());
        // Taking a missing coin sets its count to 1, so the filtered list drops to 6.
        cell(list, 0).findViewById(R.id.nmonet).performClick(); // taken: leaves the missing list
        waitFor(() -> list.getAdapter().getCount() == 6);

        prefs().putString("typesortmoney", "2").commit(); // year DESC, _id
        ListView again = subgroup(col, 0).findViewById(R.id.gvMonet);
        assertEquals(6, again.getAdapter().getCount()); // the filter was kept
        // With years descending, the 1993 rows come first and a 1992 row ends the six.
        assertEquals("1993", text(cell(again, 0), R.id.myear));
        assertEquals("1992", text(cell(again, 5), R.id.myear));
    }

    @Test
    public void excelExportWritesShownRowsIntoPickedDocument() throws Exception {
        MainActivity main = firstRun();
        // _id 2 gets count 1, quality 6 and a comment; _id 3 gets count 2 with no quality or
        // comment.
        sql("update monets set value=1, quality=6, coment='swap' where _id=2");
        sql("update monets set value=2 where _id=3");
        prefs().putString("typeselectmoney", "2").commit(); // owned only
        MonetActivity m = coins(main, 0, 0);
        shadowOf(m).clickMenuItem(R.id.mexcel);
        Intent pick = started(m);
        Calendar cal = Calendar.getInstance();
        // The file name is day_month_year.xls without zero padding; the month is Calendar.MONTH
        // plus one because Calendar counts months from 0.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertEquals(cal.get(Calendar.DAY_OF_MONTH) + "_" + (cal.get(Calendar.MONTH) + 1) + "_"
                + cal.get(Calendar.YEAR) + ".xls", pick.getStringExtra(Intent.EXTRA_TITLE));
        Uri doc = Uri.parse("content://documents/coins.xls");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The content resolver is given a byte stream for the document URI, so the workbook
        // written on RESULT_OK lands in memory and can be parsed back.
        shadowOf(m.getContentResolver()).registerOutputStream(doc, out);
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
        // The header plus the two owned rows; the double space is the empty mint column and the
        // trailing space the empty comment.
        assertEquals(3, sheet.getRows());
        assertEquals("Coin Mint Year Quality Count Comment", line(sheet, 0));
        assertEquals("5 qapik  1992 UNC 1 swap", line(sheet, 1));
        assertEquals("5 qapik  1993  2 ", line(sheet, 2));
    }

    @Test
    public void coinCardVarietiesAndBuyLinkStartTheirScreens() {
        MainActivity main = firstRun();
        // With http cleared on _id 0, the card's link button is GONE.
        sql("update monets set http=null where _id=0");
        MonetActivity m = coins(main, 0, 1);
        ListView list = m.findViewById(R.id.gvMonet);
        cell(list, 0).findViewById(R.id.iconmonet).performClick(); // English: the old card
        Intent card = started(m);
        assertEquals(OldFullMonetActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(0, card.getIntExtra("an.osintsev.sngcoins.id_monet", -1));
        OldFullMonetActivity old = open(OldFullMonetActivity.class, card, R.id.GridMonet);
        assertEquals(View.GONE, old.findViewById(R.id.butfull).getVisibility()); // no link address
        // In English the buy icon is INVISIBLE; the Russian test shows it VISIBLE for the same
        // coin.
        assertEquals(View.INVISIBLE, cell(list, 0).findViewById(R.id.iconbuy).getVisibility());
        assertEquals(View.GONE, cell(list, 0).findViewById(R.id.iconraznovid).getVisibility());
        View r = cell(list, 1); // _id 1 has varieties
        assertEquals(View.VISIBLE, r.findViewById(R.id.iconraznovid).getVisibility());
        r.findViewById(R.id.iconraznovid).performClick();
        Intent razn = started(m);
        assertEquals(RaznovidActivity.class.getName(), razn.getComponent().getClassName());
        assertEquals(1, razn.getIntExtra("an.osintsev.sngcoins.id_monet", -1));
        // The year arrives with a trailing space.
        assertEquals("2006 ", razn.getStringExtra("an.osintsev.sngcoins.info_year"));
        assertEquals("3 qapik", razn.getStringExtra("an.osintsev.sngcoins.info_name"));
    }

    @Test
    public void russianOpensNewCardAndBuyLinkSearchesCoin() {
        // Language 0, set before firstRun, gives Russian names and the newer FullMonetActivity
        // card.
        prefs().putString("typelang", "0").commit();
        MainActivity main = firstRun();
        sql("update monets set http=null where _id=0"); // no link address
        MonetActivity m = coins(main, 0, 1);
        ListView list = m.findViewById(R.id.gvMonet);
        assertEquals("1 гяпик", text(cell(list, 0), R.id.namemonet));
        cell(list, 0).findViewById(R.id.iconmonet).performClick();
        Intent card = started(m);
        assertEquals(FullMonetActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(0, card.getIntExtra("an.osintsev.sngcoins.id_monet", -1));
        assertEquals(0, card.getIntExtra("an.osintsev.sngcoins.id_general", -1));
        FullMonetActivity full = open(FullMonetActivity.class, card, R.id.GridMonet);
        assertEquals(View.GONE, full.findViewById(R.id.butfull).getVisibility());

        View buy = cell(list, 0).findViewById(R.id.iconbuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick(); // no search text stored: country, name, year, mint
        Intent view = started(m);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The search text is encoded with Uri.encode and followed by the partner parameter; the
        // trailing space comes from the empty mint.
        assertEquals("https://example.org/search?text=" + Uri.encode("Азербайджан 1 гяпик 2006 ") + "&partner=PARTNER_ID",
                view.getData().toString());
        cell(list, 2).findViewById(R.id.iconbuy).performClick(); // _id 4 has its own search text
        assertEquals("https://example.org/search?text=" + Uri.encode("Азербайджан 5 гяпик 2006") + "&partner=PARTNER_ID",
                started(m).getData().toString());
    }

    // ---- small helpers ----

    private static SharedPreferences.Editor prefs() {
        // Returns an editor for the default preferences; callers must commit it.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * Sets the paid flag in mysettings, read as the bought version.
     */
    private static void full() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putBoolean("typemozg", true).commit();
    }

    /** Main grid → country → its grid. */
    private static Colection country(MainActivity main, int country) {
        // Position country of the main grid leads to a Colection screen with its own grid.
        return open(Colection.class, tap(main, R.id.gvMain, country), R.id.gvMain);
    }

    private static MonetActivity subgroup(Colection col, int pos) {
        return open(MonetActivity.class, tap(col, R.id.gvMain, pos), R.id.gvMonet);
    }

    private static MonetActivity coins(MainActivity main, int country, int pos) {
        return subgroup(country(main, country), pos);
    }

    /** Menu → filter dialog → pick → OK. */
    private static void filter(MonetActivity m, int which) {
        // Menu item mcount opens the filter dialog; which is the choice index, OK applies it, and
        // idling the looper lets the list reload before it is counted.
        shadowOf(m).clickMenuItem(R.id.mcount);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, which, which);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished editor's result back to the list. */
    private static void back(Activity to, Intent in, Activity from) {
        // Without it, the list never learns the editor's outcome.
        shadowOf(to).receiveResult(in, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String line(Sheet s, int r) {
        StringBuilder b = new StringBuilder();
        // Joins the six columns of row r with single spaces, so an empty cell shows up as a double
        // or trailing space.
        for (int c = 0; c < 6; c++) b.append(c == 0 ? "" : " ").append(s.getCell(c, r).getContents());
        return b.toString();
    }
}
