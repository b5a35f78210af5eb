/*
 * Tests the ad screen AdsShow and the gates that MainActivity and MonetActivity put on paid
 * features. The pass state lives in the mysettings preferences under adsday, adsmonth and
 * consentrequest. The helpers read an icon back as its drawable resource id, click a freshly built
 * grid cell, and press a button and then drain the main looper.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9 (one-day pass) and the purchase gates of the main grid and the coin list. */
public class AdsShowTest extends AppTest {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId returns the resource the drawable was made from, so icons can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(GridView grid, int position) {
        // The cell is built with a null convertView and passed with its position as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void press(android.view.View button) {
        button.performClick();
        // Idling the looper runs the work that the click posts, such as dismissing a dialog or
        // starting an activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void adsNeverFillSoNoPassIsEarned() {
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        // Tile 18 is the last of the 19 tiles shown without a pass, and it starts AdsShow.
        click(grid, 18);
        Intent toAds = started(main);
        assertEquals(AdsShow.class.getName(), toAds.getComponent().getClassName());

        AdsShow ads = start(AdsShow.class, toAds);
        // The neutral button of the consent dialog stores consentrequest as true.
        press(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(settings().getBoolean("consentrequest", false));
        // Ads never load under the test runner, so both icons settle in their off state. waitFor
        // keeps polling for up to 30 seconds.
        waitFor(() -> icon(ads, R.id.video) == R.drawable.video_off && icon(ads, R.id.table) == R.drawable.table_off);

        ads.findViewById(R.id.video).performClick();
        ads.findViewById(R.id.table).performClick();
        waitFor(() -> icon(ads, R.id.video) == R.drawable.video_off && icon(ads, R.id.table) == R.drawable.table_off);
        assertEquals(R.drawable.kryg_off, icon(ads, R.id.video_kryg));
        assertFalse(ads.isFinishing());
        // No adsday is written, so no pass has been earned.
        assertFalse(settings().contains("adsday"));

        // Returning RESULT_CANCELED leaves main on the plain title with 19 tiles.
        shadowOf(main).receiveResult(toAds, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        assertEquals(19, grid.getAdapter().getCount());
    }

    /** A day stored by AdsShow unlocks the main screen only on that very day. */
    @Test
    public void storedDayUnlocksOnlyToday() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Stores today's day of month under adsday and the week of year under adsmonth.
        settings().edit().putInt("adsday", day).putInt("adsmonth", now.get(Calendar.WEEK_OF_YEAR)).commit();
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        // With the pass, the title is app_name_full and the grid has 18 tiles, one fewer than
        // without it.
        assertEquals(main.getString(R.string.app_name_full), main.getTitle().toString());
        assertEquals(18, grid.getAdapter().getCount());
        // With the pass, tile 16 opens TableList at once instead of showing an offer.
        click(grid, 16);
        assertEquals(TableList.class.getName(), started(main).getComponent().getClassName());

        // day % 28 + 1 always gives another day: 5 becomes 6, 28 becomes 1 and 31 becomes 4, while
        // the week is left unchanged.
        settings().edit().putInt("adsday", day % 28 + 1).commit();
        // Built directly rather than through firstRun, because the storage choice is already
        // stored and no chooser dialog appears.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tiles = again.findViewById(R.id.gvMain);
        waitFor(() -> tiles.getAdapter() != null);
        assertEquals(again.getString(R.string.app_name), again.getTitle().toString());
        assertEquals(19, tiles.getAdapter().getCount());
    }

    /** Without the full version the paid tiles offer the full version or the day pass instead. */
    @Test
    public void paidTilesAndEditorsAreGated() {
        MainActivity main = firstRun();
        GridView grid = main.findViewById(R.id.gvMain);
        // Tile 14 starts nothing and shows the msg_fullver offer, whose neutral button opens
        // FullVersion.
        click(grid, 14);
        assertNull(started(main));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_fullver), shadowOf(offer).getMessage().toString());
        press(offer.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(FullVersion.class.getName(), started(main).getComponent().getClassName());

        click(grid, 16);
        assertNull(started(main));
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // For tile 16 the positive button of the offer opens AdsShow, where the day pass is
        // earned.
        press(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(AdsShow.class.getName(), started(main).getComponent().getClassName());

        // the comment editor of a coin list
        click(grid, 0);
        Colection country = start(Colection.class, started(main));
        GridView groups = country.findViewById(R.id.gvMain);
        waitFor(() -> groups.getAdapter() != null);
        click(groups, 0);
        MonetActivity list = start(MonetActivity.class, started(country));
        android.widget.AdapterView<?> coins = list.findViewById(R.id.gvMonet);
        waitFor(() -> coins.getAdapter() != null);
        // The row is built fresh. Clicking its comment button starts nothing and shows the
        // msg_fullver dialog.
        android.view.View row = coins.getAdapter().getView(0, null, (android.view.ViewGroup) coins);
        row.findViewById(R.id.comment).performClick();
        assertNull(started(list));
        assertEquals(list.getString(R.string.msg_fullver),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
