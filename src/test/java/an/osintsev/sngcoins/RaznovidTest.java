/*
 * Exercises variety lists and coin pictures with the catalogue switched to English: coins() stores
 * the language choice "1", runs firstRun, opens the coin list of general id 0 and subgroup 1, and
 * waits for its adapter. row() builds an item through a list's adapter so that a row's texts,
 * visibility and click listeners can be checked without layout, and text() and shown() read a
 * child view's text or visibility. Varieties and pictures are reached by clicking such row views
 * and replaying the started intent with start().
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Varieties (MonetActivity's badge → RaznovidActivity → ImageActivity) and the English coin card
 * OldFullMonetActivity. The catalogue is set to English through the app's language switch.
 */
public class RaznovidTest extends AppTest {

    /** English catalogue, then the coin list of Azerbaijan's subgroup 1 (rows in _id order). */
    private static MonetActivity coins() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.APP_PREFERENCES_TYPELANG), "1").commit();
        firstRun();
        // Rows follow _id order, so list positions map to coin ids: position 0 is _id 0 and
        // position 1 is _id 1.
        MonetActivity list = start(MonetActivity.class, new Intent()
                .putExtra("an.osintsev.sngcoins.id_subgeneral", 1).putExtra("an.osintsev.sngcoins.id_general", 0));
        ListView rows = list.findViewById(R.id.gvMonet);
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    private static View row(Activity screen, int listId, int position) {
        ListView rows = screen.findViewById(listId);
        waitFor(() -> rows.getAdapter() != null);
        // No convertView is passed, so each call builds and binds a fresh view from the adapter's
        // data.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void badgeOpensVarietiesAndTheirPicture() {
        MonetActivity list = coins();
        assertEquals(View.GONE, shown(row(list, R.id.gvMonet, 0), R.id.iconraznovid)); // _id 0: no varieties
        row(list, R.id.gvMonet, 1).findViewById(R.id.iconraznovid).performClick(); // _id 1: 3 qapik 2006
        RaznovidActivity varieties = start(RaznovidActivity.class, started(list));
        // Compared after trim(), so spaces around the name and year in the title don't matter.
        assertEquals("3 qapik 2006", varieties.getTitle().toString().trim());
        ListView rows = varieties.findViewById(R.id.gvMonet);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        View first = row(varieties, R.id.gvMonet, 0);
        assertEquals("Тип 1", text(first, R.id.namerevers));
        assertEquals("Широкий кант", text(first, R.id.inforevers));
        assertEquals("Крупные цифры", text(first, R.id.infoavers));
        // The price text is the catalogue value followed by "$", as in "0.15$" here and "2$" for
        // the second variety.
        assertEquals("0.15$", text(first, R.id.priceVF));
        assertEquals("Ф-1.1", text(first, R.id.fedorin));
        assertNotNull(((ImageView) first.findViewById(R.id.iconavers)).getDrawable());
        View second = row(varieties, R.id.gvMonet, 1);
        assertEquals("2$", text(second, R.id.priceVF));
        assertEquals(View.GONE, shown(second, R.id.nameavers));
        assertEquals(View.GONE, shown(second, R.id.fedorin));
        assertEquals(View.GONE, shown(second, R.id.iconavers));

        second.findViewById(R.id.iconrevers).performClick();
        Intent picture = started(varieties);
        assertEquals(ImageActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("an.osintsev.sngcoins.img").endsWith("/1_2r.jpg"));
        ImageActivity image = start(ImageActivity.class, picture);
        // The picture has to be loaded into the view and no toast shown, which would otherwise
        // carry the errorimg message checked in the next test.
        assertNotNull(((ImageView) image.findViewById(R.id.image_razn)).getDrawable());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pictureNeedsNetworkAndAKnownName() {
        coins();
        Context app = RuntimeEnvironment.getApplication();
        // The varieties screen is started directly with the coin id, name and year extras it
        // reads; for coin 5 the first variety's price text is "RAR".
        RaznovidActivity varieties = start(RaznovidActivity.class, new Intent().putExtra("an.osintsev.sngcoins.id_monet", 5)
                .putExtra("an.osintsev.sngcoins.info_name", "10 qapik").putExtra("an.osintsev.sngcoins.info_year", "1992"));
        View first = row(varieties, R.id.gvMonet, 0);
        assertEquals("RAR", text(first, R.id.priceVF));
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi network info leaves no connection, so the picture
        // click starts no intent and toasts nointernet.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        first.findViewById(R.id.iconrevers).performClick();
        assertNull(started(varieties));
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());

        // An image name under the imagerazn prefix that cannot be loaded leaves the view without a
        // drawable and toasts a message starting with errorimg.
        ImageActivity image = start(ImageActivity.class, new Intent()
                .putExtra("an.osintsev.sngcoins.img", app.getString(R.string.imagerazn) + "9_9r.jpg"));
        assertNull(((ImageView) image.findViewById(R.id.image_razn)).getDrawable());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.errorimg)));
    }

    @Test
    public void englishCardShowsTheCoinDetails() {
        MonetActivity list = coins();
        row(list, R.id.gvMonet, 6).findViewById(R.id.iconmonet).performClick(); // _id 1719: 20 qapik 2021
        Intent cardIntent = started(list);
        assertEquals(OldFullMonetActivity.class.getName(), cardIntent.getComponent().getClassName());
        OldFullMonetActivity card = start(OldFullMonetActivity.class, cardIntent);
        // Detail rows alternate label and value, so joining every StrText with "|" yields
        // label|value pairs such as name_monet|20 qapik.
        ListView details = card.findViewById(R.id.GridMonet);
        waitFor(() -> details.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < details.getAdapter().getCount(); i++)
            shown.append(text(row(card, R.id.GridMonet, i), R.id.StrText)).append('|');
        assertTrue(shown.toString(), shown.toString().startsWith(card.getString(R.string.name_monet) + "|20 qapik|"
                + card.getString(R.string.year) + "|2021|"));
        // The mintage is shown with spaces between thousands: 4 000 000.
        assertTrue(shown.toString(), shown.toString().contains(card.getString(R.string.tiraz) + "|4 000 000|"));
        assertTrue(shown.toString(), shown.toString().contains(card.getString(R.string.pricevf) + "|0.4|"));
        assertNotNull(((ImageView) card.findViewById(R.id.iconrevers)).getDrawable());
        assertNotNull(((ImageView) card.findViewById(R.id.iconavers)).getDrawable());
    }
}
