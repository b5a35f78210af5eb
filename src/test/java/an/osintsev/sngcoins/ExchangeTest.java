/*
 * Drives the coin list, the coin card and the have, want and buy screens through Robolectric,
 * moving between screens by hand. A click records an intent, started returns it, the test starts
 * the named activity from it, and handBack returns the called screen's result code and intent to
 * the caller so its counts refresh. user writes the settings and the sign-in state and then builds
 * the main screen, so each test calls it before opening any list. The waits poll until the server
 * calls finish, and pause spaces out repeated presses on the same button.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13 (exchange on the coin card: counts, have/want lists, buy offers) and MonetActivity's
 * have/want/buy marks and exchange upload, against the stand-in Parse back end. Each test signs
 * in as its own user and works on its own coins, as the server keeps its records for the run.
 */
public class ExchangeTest extends AppTest {

    /** Russian catalogue, full version, the given switches on; signed in as who (unless null). */
    private static void user(String who, int... switches) {
        // Two stores are written: the default preferences take the language and the switches, and
        // the mysettings file takes the paid flag "typemozg", the display name and the city that
        // later shows under the user's name in lists.
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.APP_PREFERENCES_TYPELANG), "0");
        // Each resource id in switches is resolved to its key string and set true; with no
        // switches only the language is written.
        for (int key : switches) sp.putBoolean(app.getString(key), true);
        // commit writes synchronously, so the values are stored before firstRun reads them.
        sp.commit();
        app.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putBoolean("typemozg", true)
                .putString(app.getString(R.string.APP_PREFERENCES_DISPLAYNAME), who)
                .putString(app.getString(R.string.APP_PREFERENCES_DEFCITY), "Баку").commit();
        // A null name signs out, which hides the exchange features as the last test checks;
        // otherwise a Google credential built from the name signs in as that user.
        if (who == null) FirebaseAuth.getInstance().signOut();
        else FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(who, null));
        // firstRun comes last so the main screen is built with the settings above.
        firstRun();
    }

    /** A subgroup's coin list of Azerbaijan, loaded (rows in _id order). */
    private static MonetActivity coins(int subgroup) {
        // id_general 0 fixes the country; the subgroup index picks the period within it.
        MonetActivity list = start(MonetActivity.class, new Intent()
                .putExtra("an.osintsev.sngcoins.id_subgeneral", subgroup).putExtra("an.osintsev.sngcoins.id_general", 0));
        ListView rows = list.findViewById(R.id.gvMonet);
        // Rows are read only once the list has an adapter; waitFor polls until then.
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    /** The options menu as the action bar holds it. */
    private static Menu options(Activity screen) {
        // The menu is taken from the toolbar behind the appcompat action bar id, so item
        // visibility is what the action bar holds.
        return ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Builds a fresh view from the adapter for position rather than finding a laid-out child, so
     * each call reflects the adapter's current data.
     */
    private static View row(Activity screen, int listId, int position) {
        ListView rows = screen.findViewById(listId);
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for comparing against those constants.
     */
    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private static int count(Activity screen, int listId) {
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    /**
     * Delivers the called activity's result to the caller for the request intent, as the system
     * would on finish; without it the caller never refreshes its counts.
     */
    private static void handBack(Activity caller, Intent request, Activity called) {
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /**
     * Reads which drawable resource the image was created from, so the add icon (bfloat) and the
     * remove icon (bminus) of the floating button can be told apart.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Past MyCode's one-second guard against a second press. */
    private static void pause() throws InterruptedException {
        // 1100 ms clears the one-second window with 100 ms to spare.
        Thread.sleep(1100);
    }

    @Test
    public void cardHaveListAddsAndRemovesTheUser() throws Exception {
        // Checks that the runner created the app's own App class rather than a default
        // application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        user("Анна");
        MonetActivity list = coins(1);
        // Tapping the coin icon records the card intent instead of opening the card; started hands
        // it over.
        row(list, R.id.gvMonet, 1).findViewById(R.id.iconmonet).performClick(); // _id 1: 3 гяпик 2006
        Intent cardIntent = started(list);
        FullMonetActivity card = start(FullMonetActivity.class, cardIntent);
        waitFor(() -> ((ListView) card.findViewById(R.id.GridMonet)).getAdapter() != null);
        assertEquals("3 гяпик", text(row(card, R.id.GridMonet, 1), R.id.StrText));
        Button have = card.findViewById(R.id.buthave);
        // Button labels carry the server count in parentheses; a count of 0 holds because each
        // test uses its own user and coin.
        waitFor(() -> have.getText().toString().equals("Есть у(0)"));
        assertEquals("Ищут(0)", ((Button) card.findViewById(R.id.butwant)).getText().toString());

        // The have button opens the holders list; its intent is kept so the result can be handed
        // back to the card later.
        have.performClick();
        Intent haveIntent = started(card);
        WantActivity users = start(WantActivity.class, haveIntent);
        assertEquals("Есть у", bar(users).getTitle().toString());
        assertEquals("3 гяпик", ((TextView) users.findViewById(R.id.info_name)).getText().toString());
        assertEquals("Азербайджан", ((TextView) users.findViewById(R.id.info_razdel)).getText().toString());
        ImageView fab = users.findViewById(R.id.fab);
        // Waits for the floating button to show before any press.
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        assertEquals(0, count(users, R.id.list_of_want));
        assertEquals(R.drawable.bfloat, icon(fab));

        // pause keeps this press outside the guard window left by the earlier have press.
        pause();
        // The first press adds the signed-in user to the holders, and the icon turns to bminus to
        // offer removal.
        fab.performClick();
        // Both conditions are needed: the new row appears, and the button shows again once the
        // save is done.
        waitFor(() -> count(users, R.id.list_of_want) == 1 && fab.getVisibility() == View.VISIBLE);
        View me = row(users, R.id.list_of_want, 0);
        assertEquals("Анна", text(me, R.id.message_text));
        // The second line is the city stored by user.
        assertEquals("Баку", text(me, R.id.message_user));
        assertEquals(R.drawable.bminus, icon(fab));
        // Handing the result back makes the card reload its count, 1 after the add.
        handBack(card, haveIntent, users);
        waitFor(() -> have.getText().toString().equals("Есть у(1)"));
        // The card sets RESULT_OK itself, so the list behind it is told to refresh too.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

        pause();
        // The second press removes the user: the list empties and the icon returns to bfloat.
        fab.performClick();
        waitFor(() -> count(users, R.id.list_of_want) == 0 && fab.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.bfloat, icon(fab));
        handBack(card, haveIntent, users);
        waitFor(() -> have.getText().toString().equals("Есть у(0)"));
    }

    @Test
    public void buyOfferIsListedCountedAndMarksTheCoin() throws Exception {
        // MARKHAVEWANT turns on the buy, have and want marks in the coin list, checked after the
        // offer is made.
        user("Борис", R.string.APP_PREFERENCES_MARKHAVEWANT);
        MonetActivity list = coins(1);
        // Row 6 is checked as GONE first, so the mark seen later comes from this test's offer.
        View coin = row(list, R.id.gvMonet, 6); // _id 1719: 20 гяпик 2021
        assertEquals(View.GONE, shown(coin, R.id.buy));
        coin.findViewById(R.id.iconmonet).performClick();
        Intent cardIntent = started(list);
        FullMonetActivity card = start(FullMonetActivity.class, cardIntent);
        Button buy = card.findViewById(R.id.butbyimonet);
        waitFor(() -> buy.getText().toString().equals("Купить(0)"));

        buy.performClick();
        Intent buyIntent = started(card);
        WantBuyActivity offers = start(WantBuyActivity.class, buyIntent);
        assertEquals("Купить", bar(offers).getTitle().toString());
        ImageView fab = offers.findViewById(R.id.fab);
        EditText input = offers.findViewById(R.id.input);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        // The price input shows while the user has no offer on this coin; it is hidden after the
        // offer and shown again after removal.
        assertEquals(View.VISIBLE, input.getVisibility());
        // The entered text becomes the offer's details.
        input.setText("150 без царапин");
        pause();
        fab.performClick();
        waitFor(() -> count(offers, R.id.list_of_want) == 1 && fab.getVisibility() == View.VISIBLE);
        View offer = row(offers, R.id.list_of_want, 0);
        assertEquals("Борис", text(offer, R.id.message_text));
        String details = text(offer, R.id.message_user);
        // Only the city prefix with its newline and the two parts of the text are required, not
        // their exact layout.
        assertTrue(details, details.startsWith("Баку\n") && details.contains("150") && details.contains("без царапин"));
        assertEquals(View.INVISIBLE, input.getVisibility());
        assertEquals(R.drawable.bminus, icon(fab));

        // Results go back in order, offers to card and then card to list, so the list reloads with
        // the new buy mark.
        handBack(card, buyIntent, offers);
        waitFor(() -> buy.getText().toString().equals("Купить(1)"));
        handBack(list, cardIntent, card);
        waitFor(() -> shown(row(list, R.id.gvMonet, 6), R.id.buy) == View.VISIBLE);
        // Row 1 has no offer and stays unmarked; row 6 shows only the buy mark, not have.
        assertEquals(View.GONE, shown(row(list, R.id.gvMonet, 1), R.id.buy));
        assertEquals(View.GONE, shown(row(list, R.id.gvMonet, 6), R.id.have));

        pause();
        // The second press withdraws the offer, the list empties and the input comes back.
        fab.performClick();
        waitFor(() -> count(offers, R.id.list_of_want) == 0 && fab.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, input.getVisibility());
        handBack(card, buyIntent, offers);
        waitFor(() -> buy.getText().toString().equals("Купить(0)"));
    }

    @Test
    public void exchangeUploadStoresTheSubgroupAndMarksFollow() {
        // AUTOEXCHANGE shows the exchange item in the list menu; the comments written below decide
        // which coins come back marked.
        user("Вера", R.string.APP_PREFERENCES_AUTOEXCHANGE);
        // The catalogue is edited before the list opens: the comment on _id 2 is expected back as
        // a have mark and the one on _id 3 as a want mark.
        SQLiteDatabase db = catalogue();
        db.execSQL("update monets set coment='на обмен' where _id=2");
        db.execSQL("update monets set coment='Ищу такую' where _id=3");
        db.execSQL("update monets set price='' where _id=9"); // no catalogue price: sent as 0
        // The database is closed before the activity opens its own connection.
        db.close();
        MonetActivity list = coins(0);
        Menu menu = options(list);
        assertTrue(menu.findItem(R.id.mexchange).isVisible());
        // Selecting the item asks for confirmation; its positive button starts the upload.
        menu.performIdentifierAction(R.id.mexchange, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload is done when the progress dialog reads 9/9, one step for each of the nine
        // coins of subgroup 0, and has closed.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ProgressDialog && "9/9".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))
                    && !d.isShowing();
        });

        Context app = RuntimeEnvironment.getApplication();
        // Marks are switched on only after the upload, then a new list is opened so it reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.APP_PREFERENCES_MARKHAVEWANT), true).commit();
        MonetActivity again = coins(0);
        // Rows 0, 1 and 2 are _id 2, 3 and 5: have, want, and no mark for the coin without a
        // comment.
        waitFor(() -> shown(row(again, R.id.gvMonet, 0), R.id.have) == View.VISIBLE);
        assertEquals(View.GONE, shown(row(again, R.id.gvMonet, 0), R.id.want));
        assertEquals(View.VISIBLE, shown(row(again, R.id.gvMonet, 1), R.id.want));
        assertEquals(View.GONE, shown(row(again, R.id.gvMonet, 1), R.id.have));
        assertEquals(View.GONE, shown(row(again, R.id.gvMonet, 2), R.id.have));
    }

    @Test
    public void exchangeNeedsAnAccountAndTheFullVersion() {
        // Signed out, but with the exchange switch and the paid flag on, so only the missing
        // account can hide the features.
        user(null, R.string.APP_PREFERENCES_AUTOEXCHANGE);
        MonetActivity list = coins(1);
        assertFalse(options(list).findItem(R.id.mexchange).isVisible());
        row(list, R.id.gvMonet, 1).findViewById(R.id.iconmonet).performClick();
        FullMonetActivity card = start(FullMonetActivity.class, started(list));
        // Have and want are INVISIBLE while the buy button is GONE; each state is checked exactly.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.buthave).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.butwant).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.butbyimonet).getVisibility());

        // Signing in but clearing the paid flag tests the other condition: the item stays hidden
        // on a freshly opened list.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("Глеб", null));
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putBoolean("typemozg", false).commit();
        assertFalse(options(coins(1)).findItem(R.id.mexchange).isVisible());
    }
}
