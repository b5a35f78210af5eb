package an.osintsev.sngcoins;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 7: statistics of the owned coins per country, and the legend from its menu. */
public class MyCollectionTest extends AppTest {

    /** Marks coins owned: Armenia 15 (scarce, $2) x2, 18 x1 at own price 5, 22 ($0.4) x3; Ukraine's rarity 316 x1. */
    static void own() {
        try (SQLiteDatabase db = catalogue()) {
            db.execSQL("update monets set value=2 where _id=15");
            db.execSQL("update monets set value=1, myprice='5' where _id=18");
            db.execSQL("update monets set value=3 where _id=22");
            db.execSQL("update monets set value=1 where _id=316");
        }
    }

    static MyCollection shown(MyCollection stats) {
        TableLayout body = stats.findViewById(R.id.table_main);
        waitFor(() -> body.getChildCount() > 0);
        return stats;
    }

    /** The texts of the row that starts with first, or null. */
    static List<String> line(MyCollection stats, String first) {
        TableLayout body = stats.findViewById(R.id.table_main);
        for (int i = 0; i < body.getChildCount(); i++) {
            TableRow row = (TableRow) body.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++)
                texts.add(((TextView) row.getChildAt(j)).getText().toString());
            if (texts.get(0).startsWith(first)) return texts;
        }
        return null;
    }

    @Test
    public void drawerOpensStatisticsWithSumsAndLegend() {
        MainActivity main = firstRun();
        own();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mycol, 0);
        MyCollection stats = shown(start(MyCollection.class, started(main)));
        // section, have sum(different), total, scarce, rarities, price
        assertEquals(Arrays.asList("Armenia", "6(3)", "5", "2", "0", "10.2"), line(stats, "Armenia"));
        assertEquals(Arrays.asList("Ukraine", "1(1)", "6", "0", "1", "0.0"), line(stats, "Ukraine"));
        assertEquals(Arrays.asList("Total:  ", "7(4)", "90", "2", "1", "10.2"), line(stats, "Total"));

        Toolbar bar = bar(stats); // the legend is reached through the screen's action bar
        assertEquals(stats.getString(R.string.mycollection), bar.getTitle().toString());
        waitFor(() -> bar.getMenu().findItem(R.id.mCollection) != null);
        bar.getMenu().performIdentifierAction(R.id.mCollection, 0);
        AboutCollection about = start(AboutCollection.class, started(stats));
        assertEquals(about.getString(R.string.aboutcollection), about.getTitle().toString());
        assertEquals(about.getString(R.string.symbolnotations),
                ((TextView) about.findViewById(R.id.textFULL)).getText().toString());
    }

    /** An owned coin without a catalogue price adds nothing, and the rows after it still show. */
    @Test
    public void ownedCoinWithoutPriceAddsNothing() {
        firstRun();
        own();
        ColectionTest.sql("update monets set price='' where _id=22");
        MyCollection stats = shown(start(MyCollection.class, new Intent()));
        assertEquals(Arrays.asList("Armenia", "6(3)", "5", "2", "0", "9.0"), line(stats, "Armenia"));
        assertEquals(Arrays.asList("Ukraine", "1(1)", "6", "0", "1", "0.0"), line(stats, "Ukraine"));
    }

    @Test
    public void rarityAndOnlyUbSwitchesChangeTheSums() {
        MainActivity main = firstRun();
        own();
        // rarities not counted: Ukraine's rare 316 drops out of every column
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(main.getString(R.string.APP_PREFERENCES_RAR), false).commit();
        MyCollection stats = shown(start(MyCollection.class, new Intent()));
        assertEquals(Arrays.asList("Ukraine", "0(0)", "5", "0", "0", "0.0"), line(stats, "Ukraine"));
        assertEquals(Arrays.asList("Total:  ", "6(3)", "86", "2", "0", "10.2"), line(stats, "Total"));

        // only ub subgroups: Armenia keeps 15 and 18, countries without ub subgroups leave the list
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(main.getString(R.string.APP_PREFERENCES_RAR), true)
                .putBoolean(main.getString(R.string.APP_PREFERENCES_ONLYUB), true).commit();
        stats = shown(start(MyCollection.class, new Intent()));
        assertEquals(Arrays.asList("Armenia", "3(2)", "3", "2", "0", "9.0"), line(stats, "Armenia"));
        assertEquals(Arrays.asList("Ukraine", "1(1)", "3", "0", "1", "0.0"), line(stats, "Ukraine"));
        assertNull(line(stats, "Azerbaijan"));
    }
}
