/*
 * Follows the ways into and out of the full-version screens: the main grid tile, the purchase
 * button, the activation code screen with its ID chooser, the purchase restore, and the pay page
 * with its help menu. Each test that checks the paid flag "typemozg" in mysettings finds it still
 * false, so none of these paths ends in a purchase. Intents are passed between activities by hand,
 * and results are fed back with receiveResult.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the full version (billing stand-in answers unpaid), the activation code, the pay page. */
public class FullVersionTest extends AppTest {

    @Before
    public void noRecentTap() {
        // Clears the static last-tap time so a press from an earlier test does not fall inside the
        // double-press guard.
        MyCode.button_pressed = 0;
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    private static boolean paid() {
        // Defaults to false, so an absent flag reads as unpaid.
        return settings().getBoolean("typemozg", false);
    }

    private static void click(GridView grid, int position) {
        // The adapter builds the view passed to the click, and position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void fullVersionTileOffersBillingThatStaysUnpaid() {
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        // Tile 17 of the main grid opens the full-version screen.
        click(grid, 17);
        Intent toFull = started(main);
        assertEquals(FullVersion.class.getName(), toFull.getComponent().getClassName());

        FullVersion full = start(FullVersion.class, toFull);
        // Waits until the buy button shows before pressing it.
        waitFor(() -> full.findViewById(R.id.butByi).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.butByi).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Billing answers with the not-supported message in an alert; the flag stays false and the
        // screen stays open.
        assertEquals(full.getString(R.string.msg_no_support), shadowOf(alert).getMessage().toString());
        assertFalse(paid());
        assertFalse(full.isFinishing());
        // After a cancelled result the main grid still holds 19 tiles.
        shadowOf(main).receiveResult(toFull, Activity.RESULT_CANCELED, null);
        assertEquals(19, grid.getAdapter().getCount());

        shadowOf(full).clickMenuItem(R.id.menu_about_pro);
        Intent toAbout = started(full);
        assertEquals(AboutFull.class.getName(), toAbout.getComponent().getClassName());
        AboutFull about = start(AboutFull.class, toAbout);
        // The back control is reached by position: the content root's first child, then its first
        // child, then that one's second child; tapping it finishes the page.
        ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(about.isFinishing());
    }

    /** BuyActivity asks how to identify the user (ChoseType), then refuses a wrong code. */
    @Test
    public void activationCodeScreenRefusesWrongCode() {
        FullVersion full = start(FullVersion.class, new Intent());
        full.findViewById(R.id.butByi2).performClick();
        BuyActivity buy = start(BuyActivity.class, started(full));
        Intent toChose = started(buy);
        assertEquals(ChoseType.class.getName(), toChose.getComponent().getClassName());

        Activity chose = start(ChoseType.class, toChose);
        ListView list = chose.findViewById(R.id.gvMain);
        // Item 3 of the chooser leads to an 8-character ID stored as myid and shown at the end of
        // the ID text.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        shadowOf(buy).receiveResult(toChose, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());

        String id = settings().getString("myid", "");
        assertEquals(8, id.length());
        assertTrue(((TextView) buy.findViewById(R.id.textID)).getText().toString().endsWith(id));

        ((EditText) buy.findViewById(R.id.e_KOD)).setText("0000000000");
        buy.findViewById(R.id.buy_ok).performClick();
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertFalse(paid());
    }

    /** Another account chosen through the ID (ChoseType, Google account picker); restore finds no purchase. */
    @Test
    public void chosenAccountRestoreFindsNoPurchase() throws InterruptedException {
        // An old ID and type 10 are stored first so their replacement by the picker's answer can
        // be seen.
        settings().edit().putString("myid", "old").putInt("mytype", 10).commit();
        BuyActivity buy = start(BuyActivity.class, new Intent());
        buy.findViewById(R.id.textID).performClick();
        Intent toChose = started(buy);
        Activity chose = start(ChoseType.class, toChose);
        Thread.sleep(600);   // a second tap within 500 ms is ignored
        ListView list = chose.findViewById(R.id.gvMain);
        // Item 0 starts the account picker, whose answer is supplied next through receiveResult.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(buy).receiveResult(toChose, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
        Intent picker = started(buy);
        // The picker's answer carries the account under "authAccount"; the ID is saved in lower
        // case and the type becomes 0.
        shadowOf(buy).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "User@Example.com"));
        assertEquals("user@example.com", settings().getString("myid", ""));
        assertEquals(0, settings().getInt("mytype", -1));

        buy.findViewById(R.id.rest).performClick();
        // Restore shows a progress dialog first; since ProgressDialog extends AlertDialog, the
        // wait ends only on an AlertDialog that is not a ProgressDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        String msg = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // Either the message naming the ID or an error message from the network call passes.
        assertTrue(msg, msg.contains("id=\nuser@example.com") || msg.startsWith("Ошибка"));
        assertFalse(paid());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void payPageOpensWithTeachingMenu() {
        // The stored ID is what the pay page displays.
        settings().edit().putString("myid", "user@example.com").putInt("mytype", 0).commit();
        FullVersion full = start(FullVersion.class, new Intent());
        full.findViewById(R.id.butYandex).performClick();
        Intent toPay = started(full);
        assertEquals(Full3.class.getName(), toPay.getComponent().getClassName());
        Full3 pay = start(Full3.class, toPay);
        assertEquals("Ваш ID: user@example.com", ((TextView) pay.findViewById(R.id.textID)).getText().toString());
        // Opening the pay page starts no other screen on its own.
        assertNull(started(pay));

        shadowOf(pay).clickMenuItem(R.id.menu_about_report_buy);
        InfoTeaching info = start(InfoTeaching.class, started(pay));
        // The help page shows the teaching_text resource unchanged.
        assertEquals(info.getString(R.string.teaching_text),
                ((TextView) info.findViewById(R.id.teaching_text)).getText().toString());
    }
}
