/*
 * Shows the app's main grid of section tiles and sends each tap to a collection, search, table or
 * unlock screen. onCreate reads the unlock flags, language and database location from two
 * preference stores. It then either asks where the database should live (ShowSD) or goes straight
 * to create_base, which prepares the database in the background and then attaches myAdapter to the
 * grid. The mBool array is the shared state: myAdapter copies each enabled section number into
 * listRazdel, and getView and the click listener map grid positions through that list.
 */
package an.osintsev.sngcoins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Also listens for taps on the navigation drawer items, routed through onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private GridView gridview;
    /**
     * The navigation drawer's menu, kept so onCreate can show or hide the autorisation item.
     */
    Menu menu;
    /**
     * Null until the first create_base run finishes, which is why both result handlers check it
     * before calling notifyDataSetChanged.
     */
    private myAdapter mAdapter;
    /**
     * Only set inside create_base.doInBackground and cleared there after the update, so no helper
     * is held between runs.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Default shared preferences, read for the language and the per-section switches and reread
     * when request 50017 returns.
     */
    private SharedPreferences sp;
    /**
     * Every array here is indexed by the same section number 0..18: 0..13 are the countries in
     * mName order, 14 is the nonrepub tile, 15 find, 16 table, 17 fullver and 18 admob. The click
     * listener compares against these numbers, so adding or reordering an entry means changing all
     * arrays and those comparisons together. mName covers only 0..17; it has no admob entry.
     */
    private Integer[] mThumbIds = {
            R.drawable.azer, R.drawable.armen, R.drawable.bel, R.drawable.kaz,
            R.drawable.kirgiz, R.drawable.mol, R.drawable.taj, R.drawable.turk,
            R.drawable.uz,
            R.drawable.uk, R.drawable.lat, R.drawable.lit, R.drawable.est,
            R.drawable.geo, R.drawable.nonrepub, R.drawable.find, R.drawable.table,
            R.drawable.fullver, R.drawable.admob};

    /**
     * Same order as mThumbIds, differing only at sections 14 and 16; getView uses these two
     * alternative drawables while mozg is false.
     */
    private Integer[] rThumbIds = {
            R.drawable.azer, R.drawable.armen, R.drawable.bel, R.drawable.kaz,
            R.drawable.kirgiz, R.drawable.mol, R.drawable.taj, R.drawable.turk,
            R.drawable.uz,
            R.drawable.uk, R.drawable.lat, R.drawable.lit, R.drawable.est,
            R.drawable.geo, R.drawable.rnonrepub, R.drawable.find, R.drawable.rtable,
            R.drawable.fullver, R.drawable.admob};
    String[] mName = {"Азербайджан", "Армения", "Беларусь", "Казахстан",
            "Киргизия", "Молдова", "Таджикистан", "Туркменистан", "Узбекистан",
            "Украина", "Латвия", "Литва", "Эстония", "Грузия", "Непризнанные",
            "Поиск", "Сводные таблицы", "Полная версия"};
    /**
     * Private "mysettings" preferences holding the stored permanent flag, the stored day and week
     * values and the chosen database path.
     */
    private SharedPreferences mSettings;
    /**
     * mega_mozg mirrors the stored permanent flag, while mozg is true when that flag is set or
     * when today matches the stored day and week. In every path shown, mega_mozg true implies mozg
     * true, but not the reverse.
     */
    boolean mozg=false,mega_mozg=false;
    private final String DB_NAME="sng.db";
    private final String APP_PREFERENCES="mysettings";
    private final String APP_PREFERENCES_TYPEMOZG="typemozg";
    /**
     * One visibility switch per section number 0..18; myAdapter shows a tile for each true entry.
     */
    final boolean[] mBool=new boolean[19];
    /**
     * Divisor for the grid column width, parsed from the dpi string resource in onCreate; the 1.0
     * default applies only until then.
     */
    float dpi=1.f;
    /**
     * True when the ONLYUB preference is set; it hides section 7 and makes typecollection 1.
     */
    boolean b_ub=false;
    /**
     * 0 or 1, passed as an extra to Colection with every country tap.
     */
    int typecollection=0;
    /**
     * Database location: -1 when none was chosen or found, 0 for internal storage, 1 for external
     * storage, matching the pathTypes codes in ShowSD.
     */
    private int path=-1;
    /**
     * These two flags decide which storage options ShowSD offers; onCreate clears checkinternal
     * before calling it.
     */
    boolean checksd=true;
    boolean checkinternal=true;
    /**
     * Index into ShowSD's option list of the selected storage, changed by the single-choice
     * listener and read by the OK button.
     */
    int TypeSelectPath=0;
    /**
     * Section numbers of the visible tiles in grid order, rebuilt by myAdapter.getCountRazdel; a
     * grid position is an index into this list.
     */
    private ArrayList<Integer> listRazdel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button; syncState makes the button's icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();

        //проверяем включена на текущее время гиперимба или нет
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        //если мега гиперимба есть проверять не нужно vip навсегда)
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false);
        // Copied before the day check below, so mega_mozg keeps only the stored flag while mozg
        // may also become true for today.
        mega_mozg = mozg;
        if(!mozg) {
            // Both stored values default to 0, and since DAY_OF_MONTH is never 0, nothing stored
            // means no match.
            int _adsday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int _adsmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            //получаем текущий день и номер недели
            Calendar calendar = Calendar.getInstance();
            Integer Week = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer Day = calendar.get(Calendar.DAY_OF_MONTH);
            // Both parts must match: stored day 12 and week value 15 unlock only on a 12th that
            // falls in week 15 of the year. The value under the ADSMONTH key is compared with the
            // week number.
            if((Week==_adsmonth)&&(Day==_adsday)) {
                mozg = true;
            }
        }

        //iLang 1 - английский, иначе русский
        sp=PreferenceManager.getDefaultSharedPreferences(this);
        // The language preference is stored as a string and parsed. The default "-1" means never
        // set and falls back to the ilang resource, where "0" gives Russian and anything else
        // English.
        int iLang=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG),"-1"));
        if(iLang==-1)
        {
            String ilang=getResources().getString(R.string.ilang);
            if(ilang.equals("0")) iLang=0;
            else iLang=1;
        }
        //устанавливаем настройку языка
        Configuration config = getResources().getConfiguration();
        Locale locale = null;
        // Any value other than 1, including 0, selects Russian.
        if(iLang!=1) locale = new Locale("ru");//по-умолчанию русский
        else locale=Locale.ENGLISH;
        config.locale = locale;
        // Applied after setContentView, so it affects strings looked up from here on, such as the
        // title and dialog texts.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        //проверяем путь к базе-данных
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        // Only an unset (-1) or internal (0) path is probed; an external path of 1 is used as is.
        if(path<1)
        {
            try {
                String DB_FILEPATH = String.format("//data//data//%s//databases//",
                        getPackageName().toString());
                // Probes the app's databases folder. If the file is missing, even a stored 0
                // becomes -1, so the storage dialog appears.
                File f = new File(DB_FILEPATH, DB_NAME);
                //проверяем во внутренней по умолчанию
                if (f.exists()) {
                    // A stored 0 stays 0. Only the first detection of the internal file writes 0
                    // to mSettings, so later starts skip this write.
                    if (path == -1) {
                        //запоминаем настройку
                        path = 0;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), path);
                        editor.commit();
                    }
                } else
                    path = -1;
            } catch (Throwable ex) {
                // Any failure while probing also leads to the storage dialog.
                path = -1;
            }
        }

        //любой версии делаем заполнение коллекции
        gridview = (GridView) findViewById(R.id.gvMain);
        //заголовок для полной и обычной версии
        if (mozg) setTitle(getResources().getString(R.string.app_name_full));
        else setTitle(getResources().getString(R.string.app_name));
        //разделы, отображаемые на главном экране
        b_ub = sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false);
        // Every section switch defaults to true, so with no saved settings all sections show.
        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
        mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
        mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true);
        mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
        // Section 7 is hidden whenever b_ub is set, whatever its own switch says.
        mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true) && !b_ub;
        mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
        mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
        mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
        mBool[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
        mBool[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
        mBool[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true);
        // The single section-14 tile stands for two switches and stays visible while either is on.
        mBool[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
        mBool[15] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
        mBool[16] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
        // Tile 17 shows until the permanent flag is stored. Tile 18 shows until mozg is true,
        // which also covers the day match above.
        mBool[17] = !mega_mozg;
        mBool[18] = !mozg;
        dpi = Float.parseFloat(getResources().getString(R.string.dpi));
        if (b_ub) typecollection = 1;
        else typecollection = 0;
        // With no usable path, the internal option is dropped, so ShowSD can offer at most
        // external storage. If none is mounted, it only shows a toast, create_base does not run
        // and the grid gets no adapter.
        if(path==-1) {
            checkinternal=false;
            //показываем диалог выбора путей
            ShowSD();
        }else {
            //Создание базы данных,если существует, то просто открываем
            new create_base().execute();
        }
        //проверяем русская или иная версия
        if(!getResources().getString(R.string.name).equals("name_ru")) {
            // The autorisation entry is visible only when the name string resource equals
            // "name_ru".
            menu.findItem(R.id.autorisation).setVisible(false);
        }
        else  menu.findItem(R.id.autorisation).setVisible(true);
    }
    /**
     * Caches the tile's ImageView in the recycled view's tag so that getView skips findViewById on
     * reuse.
     */
    static class ViewHolderMain {
        ImageView image;
    }
    /**
     * Prepares the database off the main thread behind an indeterminate progress dialog, then
     * builds the adapter on the main thread. Started from onCreate when a path is known, or from
     * the storage dialog's OK button.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {

        ProgressDialog WaitingDialog;

        protected void onPreExecute() {
            if (WaitingDialog == null) {
                WaitingDialog = ProgressDialog.show(MainActivity.this, MainActivity.this.getResources().getString(R.string.createhead), MainActivity.this.getResources().getString(R.string.createbody),
                        true);
            }
        }

        protected void onPostExecute(Void result) {
            // Runs even when doInBackground failed, so the tiles appear regardless of the database
            // outcome. The adapter and click listener are attached only here.
            mAdapter = new myAdapter(MainActivity.this);
            gridview.setAdapter(mAdapter);
            adjustGridView();
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            // Dismisses and drops the dialog only if it is still showing.
            if (WaitingDialog != null) {
                if (WaitingDialog.isShowing()) {
                    WaitingDialog.dismiss();
                    WaitingDialog=null;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Path 0 uses the two-argument helper constructor; any other value uses the
                // three-argument one with 0.
                if (path == 0)
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, DB_NAME);
                else
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, DB_NAME, 0);
                dbOpenHelper.updateDataBase();
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                    dbOpenHelper = null;
                }
            } catch (final Throwable e) {
                // Failures become a toast, posted through runOnUiThread because this method runs
                // on a background thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.msgcreatebase)+e.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
    }
    /**
     * Grid adapter whose item count is the number of true mBool entries, with positions mapped to
     * section numbers through listRazdel.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        /**
         * Rebuilds listRazdel from mBool on every call and returns its size: with only 0, 15 and
         * 16 enabled, the list is [0, 15, 16] and the count is 3. Because getCount calls this,
         * each notifyDataSetChanged makes the grid pick up a changed mBool.
         */
        public int getCountRazdel() {
            int Razdel=0;
            listRazdel=new ArrayList<Integer>();
                for (int i = 0; i < mBool.length; i++) {
                    if (mBool[i]) {
                        Razdel++;
                        listRazdel.add(i);
                    }
                }
            return Razdel;
        }
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return getCountRazdel();
        }
        @Override
        public Object getItem(int position) {
            // Items are identified by grid position only; the section number is looked up through
            // listRazdel where needed.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getString(int position) {
            // The position must map to a section below 18, since mName has no entry for 18.
            return mName[listRazdel.get(position)];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderMain vh;
            // Inflates a new tile only when no recycled view is passed; otherwise it reuses the
            // holder stored in the view's tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.general_colection,
                        null);
                vh = new ViewHolderMain();
                vh.image = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolderMain) convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.grid2);
            vh.image.setImageResource(mThumbIds[listRazdel.get(position)]);
            // While mozg is false, sections 14 and 16 show their rThumbIds drawables; with mozg
            // true, every tile uses mThumbIds.
            if (!mozg && (listRazdel.get(position) == 16 || listRazdel.get(position) == 14))
                vh.image.setImageResource(rThumbIds[listRazdel.get(position)]);
            else vh.image.setImageResource(mThumbIds[listRazdel.get(position)]);
            return convertView;
        }
    }
    /**
     * Maps the tapped position to its section number and opens the matching screen. The checks are
     * separate ifs, but a section number matches only one of them.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Sections 0..13 are countries; Colection receives the section number and
            // typecollection as extras.
            if (listRazdel.get(position) < 14) {
                Intent intent = new Intent(MainActivity.this, Colection.class);
                intent.putExtra("an.osintsev.sngcoins.id_general", listRazdel.get(position));
                intent.putExtra("an.osintsev.sngcoins.typecollection", typecollection);
                startActivity(intent);
            }
            if (listRazdel.get(position) == 14) {
                // Section 14 opens Regular_im when mozg is true; otherwise a dialog offers
                // FullVersion or AdsShow.
                if (mozg) {
                    Intent intent = new Intent(MainActivity.this, Regular_im.class);
                    startActivity(intent);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.MyAlertDialog);
                    builder.setMessage(getResources().getString(R.string.msg_fullver))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, FullVersion.class);
                                    // Both offers use request 50018, so on return onActivityResult
                                    // rereads the unlock flags and redraws the grid.
                                    startActivityForResult(intent, 50018);
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, AdsShow.class);
                                    startActivityForResult(intent, 50018);
                                }
                            })
                            .create().show();
                }
            }
            if (listRazdel.get(position) == 15) {
                Intent intent = new Intent(MainActivity.this, FindActivity.class);
                startActivity(intent);
            }
            // Section 16 follows the same rule as 14: TableList when mozg is true, the same dialog
            // otherwise.
            if (listRazdel.get(position) == 16) {
                if (mozg) {
                    Intent intent = new Intent(MainActivity.this, TableList.class);
                    startActivity(intent);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.MyAlertDialog);
                    builder.setMessage(getResources().getString(R.string.msg_fullver))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, FullVersion.class);
                                    startActivityForResult(intent, 50018);
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, AdsShow.class);
                                    startActivityForResult(intent, 50018);
                                }
                            })
                            .create().show();
                }
            }
            // Tiles 17 and 18 go straight to the unlock screens with the same request code 50018.
            if (listRazdel.get(position) == 17) {
                Intent intent = new Intent(MainActivity.this, FullVersion.class);
                startActivityForResult(intent, 50018);
            }
            if (listRazdel.get(position) == 18) {
                Intent intent = new Intent(MainActivity.this, AdsShow.class);
                startActivityForResult(intent, 50018);
            }
        }
    };

    /**
     * Builds a storage choice dialog from two parallel lists: nameEx holds the labels and
     * pathTypes the matching path codes (0 internal, 1 external). External storage is listed only
     * when it is mounted.
     */
    private void ShowSD() {

        ArrayList<String> nameEx = new ArrayList<String>();
        final ArrayList<Integer> pathTypes = new ArrayList<Integer>();
        //0 внутренняя память по-умолчанию,1 - внешняя карта памяти
        if (checkinternal) {
            nameEx.add(getResources().getString(R.string.internal));
            pathTypes.add(0);
        }
        if (checksd) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                nameEx.add(getResources().getString(R.string.external));
                pathTypes.add(1);
            }
        }
        String vars[] = new String[nameEx.size()];
        vars = nameEx.toArray(vars);
        // The last option is preselected. With both options, TypeSelectPath is 1 (external); with
        // one it is 0; with none it is -1, and only a toast is shown.
        TypeSelectPath=vars.length-1;
        if(TypeSelectPath<0) {
            Toast.makeText(this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.base_path);
            // Not cancelable, so the dialog closes only through its buttons; Cancel finishes the
            // activity.
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the chosen code to mSettings and to path, then starts
                            // create_base.
                            if (TypeSelectPath >= 0) {
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), pathTypes.get(TypeSelectPath));
                                editor.commit();
                                path = pathTypes.get(TypeSelectPath);
                            }
                            if (path != -1) {
                                new create_base().execute();
                            }
                        }
                    });
            // Updates the selection on each tap; the OK button reads it.
            builder.setSingleChoiceItems(vars, TypeSelectPath, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TypeSelectPath = which;
                }
            });
            builder.create().show();
        }

    }
    /**
     * Settings opens with request 50017 so that returning reloads the sections. Every item closes
     * the drawer, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.autorisation:
                startActivity(new Intent(MainActivity.this,GoogleSignInActivity.class));
                break;
            case R.id.mhelp:
                startActivity(new Intent(MainActivity.this,AboutActivity.class));
                break;
            case R.id.mycol:
                startActivity(new Intent(MainActivity.this,MyCollection.class));
                break;
            case R.id.set:
                startActivityForResult(new Intent(MainActivity.this,SettingActivity.class),50017);
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes are handled whatever resultCode the screen returned.
        switch(requestCode)
        {
            case 50017: {
                // Repeats onCreate's section loading, so a change to a section must be made in
                // both places. mozg and mega_mozg are not reread here.
                b_ub = sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false);
                if (b_ub) typecollection = 1;
                else typecollection = 0;
                mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true);
                mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
                mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
                mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
                mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
                mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true);
                mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
                mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true) && !b_ub;
                mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
                mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
                mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
                mBool[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
                mBool[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
                mBool[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true);
                mBool[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
                mBool[15] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
                mBool[16] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
                mBool[17] = !mega_mozg;
                mBool[18] = !mozg;
                if (mozg) setTitle(getResources().getString(R.string.app_name_full));
                else setTitle(getResources().getString(R.string.app_name));
                //говорим адаптеру, что даннные изменились
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                break;
            }
            // Return from FullVersion or AdsShow: a stored permanent flag sets both flags,
            // otherwise the same day and week match as in onCreate applies. This sets tiles 17
            // and 18; mozg also picks the icons and tap behaviour of tiles 14 and 16.
            case 50018: {
                mega_mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
                if (!mega_mozg) {
                    int _adsday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                    int _adsmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                    //получаем текущий день и номер недели
                    Calendar calendar = Calendar.getInstance();
                    Integer Week = calendar.get(Calendar.WEEK_OF_YEAR);
                    Integer Day = calendar.get(Calendar.DAY_OF_MONTH);
                    if ((Week == _adsmonth) && (Day == _adsday)) {
                        mozg = true;
                    }
                } else {
                    mozg = true;
                }
                // mozg is only ever set to true in this handler, never back to false, so an unlock
                // already in effect lasts while the activity lives.
                mBool[17] = !mega_mozg;
                mBool[18] = !mozg;
                // Reapplies the grid layout before the adapter redraws tiles 17 and 18.
                adjustGridView();
                //говорим адаптеру, что даннные изменились
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
    /**
     * Columns are 170 / dpi pixels wide: dpi 1.5 gives 113 after truncation. As many columns as
     * fit are stretched to fill the row, with 10-pixel gaps.
     */
    private void adjustGridView() {
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setColumnWidth((int) (170 / dpi));
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
