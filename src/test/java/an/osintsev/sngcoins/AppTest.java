package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the device is a phone with external storage mounted, and the
 * catalogue comes from a first run driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper (AsyncTask results, Parse callbacks) until done holds. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** First run: MainActivity offers the memory card, the user presses OK, the grid fills. */
    static MainActivity firstRun() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GridView grid = main.findViewById(R.id.gvMain);
        waitFor(() -> grid.getAdapter() != null);
        return main;
    }

    /** The catalogue file that the first run created on the memory card. */
    static SQLiteDatabase catalogue() {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sng.db");
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The platform action bar that a screen shows above its content, or null when it has none. */
    static Toolbar bar(Activity screen) {
        return screen.getWindow().getDecorView()
                .findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
    }
}
