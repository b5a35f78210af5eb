/*
 * Builds a summary table of coin counts and prices for each group in the general table of an
 * SQLite database, filtered by user preferences. onCreate reads the display and filter settings,
 * then starts create_base. Its background step, FillDate, runs aggregate queries for each enabled
 * group and fills parallel lists and running totals. Its UI step, CreateTable, turns those lists
 * into a header row, one row per group and a totals row, and stores the same cells as strings in
 * csvlist. The lists and sums are shared fields, so FillDate must complete before CreateTable
 * reads them.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MyCollection extends Activity {
    /**
     * File name passed to ExternalDbOpenHelper in both of its constructor forms chosen in
     * FillDate.
     */
    private final String DB_NAME = "sng.db";
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * These lists are parallel: index i in each list describes the same group as idlist.get(i).
     * FillDate fills them in a fixed order that ends with pricelist.
     */
    private ArrayList<Integer> idlist, valuelist, rarlist, raritetlist, totalvaluelist, diffvaluelist;
    private ArrayList<String> namelist, pricelist;
    private ArrayList<ArrayList<String>> csvlist;
    TableLayout table,header;
    /**
     * Running totals across all group rows, accumulated in FillDate and shown in the final row of
     * CreateTable.
     */
    private int sum_raritetlist = 0;
    private int sum_rarlist = 0;
    private int sum_valuelist = 0;
    private int sum_diffvaluelist = 0;
    private int sum_totalvaluelist = 0;
    private double sum_pricelist = 0;

    private SharedPreferences mSettings;
    SharedPreferences sp;
    /**
     * Filter flags read in onCreate: b_rar, b_check and b_ub shape the SQL filters, and b_pricerub
     * makes GetPrice multiply by valuedollar.
     */
    boolean b_rar=true,b_check=false,b_ub=false,b_pricerub=false;
    /**
     * Default rate only; onCreate replaces it with the stored rate, or with the kyrs string
     * resource if none is stored.
     */
    String valuedollar="60";
    /**
     * Read from mSettings in onCreate; FillDate only tests whether it equals 0.
     */
    private int path=-1;
    private AsyncTask<Void, Void, Void> loader;
    /**
     * Holds a setting index until onCreate maps it to a text size in sp.
     */
    private int size_text=3;
    int width=0;
    /**
     * Fractions of the screen width for the six table columns; they add up to 1.0, so the columns
     * together span the display width.
     */
    private float[] columnWidths = new float[]{
            0.4F, 0.2F, 0.1F, 0.05F, 0.05F, 0.2F};
    private final String APP_PREFERENCES = "mysettings";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_general);
        idlist = new ArrayList<Integer>();
        raritetlist = new ArrayList<Integer>();
        valuelist = new ArrayList<Integer>();
        namelist = new ArrayList<String>();
        rarlist = new ArrayList<Integer>();
        diffvaluelist = new ArrayList<Integer>();
        totalvaluelist = new ArrayList<Integer>();
        pricelist = new ArrayList<String>();
        csvlist = new ArrayList<ArrayList<String>>();
        table = (TableLayout) findViewById(R.id.table_main);
        header = (TableLayout) findViewById(R.id.table_header);
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        header.setStretchAllColumns(true);
        header.setShrinkAllColumns(true);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String setting = sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1");
        // The size setting is stored as a string index; "-1" means unset and falls back to the
        // size_text resource.
        size_text = Integer.parseInt(setting);
        if (size_text == (-1)) {
            size_text=Integer.parseInt(getResources().getString(R.string.size_text));
        }
        // Maps the index to a point size, for example stored "4" gives 12. Any index outside 0..8
        // gives 10.
        switch (size_text) {
            case (0): {
                size_text = 6;
                break;
            }
            case (1): {
                size_text = 8;
                break;
            }
            case (2): {
                size_text = 9;
                break;
            }
            case (3): {
                size_text = 10;
                break;
            }
            case (4): {
                size_text = 12;
                break;
            }
            case (5): {
                size_text = 14;
                break;
            }
            case (6): {
                size_text = 16;
                break;
            }
            case (7): {
                size_text =20;
                break;
            }
            case (8): {
                size_text =24;
                break;
            }
            default: { size_text = 10;break;}
        }
        b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
        b_check=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK), false);
        b_ub=sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false);
        b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // Two preference stores are in use: the default one for display and filter flags, and the
        // private "mysettings" file for the database location and exchange rate.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        setTitle(getResources().getString(R.string.mycollection));
        // The handle is kept so onDestroy can cancel a load that is still running.
        loader = new create_base().execute();
    }


    /**
     * Runs on the AsyncTask worker thread. It rebuilds the per-group lists from scratch and always
     * closes the database in the finally block.
     */
    public void FillDate() {
        try {
            idlist.clear();
            namelist.clear();
            valuelist.clear();
            raritetlist.clear();
            rarlist.clear();
            diffvaluelist.clear();
            totalvaluelist.clear();
            pricelist.clear();

            // path 0 uses the two-argument helper. Any other value, including -1, opens the copy in
            // external storage.
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, Context.MODE_PRIVATE);

            // Each enabled index is later used both as general._id in SQL and as a position in the
            // razdel_general array.
            database = dbOpenHelper.openDataBase();
            boolean[] regHeaders = new boolean[18];
            // When b_ub is set, indices 0, 5, 7 and 13 are forced off regardless of their own
            // preference.
            regHeaders[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true) && !b_ub;
            regHeaders[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
            regHeaders[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
            regHeaders[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
            regHeaders[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
            regHeaders[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true) && !b_ub;
            regHeaders[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
            regHeaders[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true) && !b_ub;
            regHeaders[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
            regHeaders[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
            regHeaders[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
            regHeaders[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
            regHeaders[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
            regHeaders[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true) && !b_ub;
            regHeaders[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true);
            regHeaders[15] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
            regHeaders[16] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Abhazia), true);

            // Visits indices 0 through 16; index 17 is never assigned and stays false.
            for (int i = 0; i < regHeaders.length - 1; i++) {
                if (regHeaders[i]) {
                    idlist.add(i);
                    namelist.add(getResources().getStringArray(R.array.razdel_general)[i]);
                }
            }

            //фильтр
            String rarityFilter = "";
            String pokazFilter = "";
            String ubFilter = "";

            // Each filter fragment starts with " and " so it can be appended after the general._id
            // condition; an inactive filter stays empty and adds nothing.
            if (!b_check) pokazFilter = " and pokaz=1 ";
            if (b_ub) ubFilter = " and (subgeneral.ub=1) ";
            if (!b_rar) rarityFilter = " and monets.raritet!=2 ";

            for (int i = 0; i < idlist.size(); i++) {
                // Количество монет на всех стелажах
                Cursor cursor_total = database.rawQuery("select count(monets.value)" +
                        " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id" +
                        " INNER JOIN general On subgeneral.id_general = general._id where general._id="
                        + Integer.toString(idlist.get(i)) + ubFilter + rarityFilter + pokazFilter, null);

                // Aggregate queries return one row, so the loop reads that row once. If the cursor
                // has no row, the value stays 0.
                int total = 0;
                while (cursor_total.moveToNext())
                    total = cursor_total.getInt(0);
                totalvaluelist.add(total);
                sum_totalvaluelist += total;
                cursor_total.close();
                // Количество монет на своих стелажах
                Cursor cursor_gener = database.rawQuery("select sum(monets.value),count(monets.value)"
                        + " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id"
                        + " INNER JOIN general On subgeneral.id_general = general._id where general._id="
                        + Integer.toString(idlist.get(i)) + " and monets.value>0" + ubFilter + rarityFilter + pokazFilter, null);

                // summa is the total of monets.value over rows with value above 0; summa_diff is
                // how many such rows there are.
                int summa = 0, summa_diff = 0;
                while (cursor_gener.moveToNext()) {
                    summa = cursor_gener.getInt(0);
                    summa_diff = cursor_gener.getInt(1);
                }
                // For example, 12 copies spread over 5 distinct coins give summa 12 and summa_diff
                // 5, shown later as "12(5)".
                valuelist.add(summa);
                diffvaluelist.add(summa_diff);
                sum_valuelist += summa;
                sum_diffvaluelist += summa_diff;
                cursor_gener.close();
                // Количество редких монет
                Cursor cursorrar_gener = database.rawQuery("select sum(monets.value)"
                        + " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id"
                        + " INNER JOIN general On subgeneral.id_general = general._id where general._id="
                        + Integer.toString(idlist.get(i)) + " and monets.raritet=2" + ubFilter + rarityFilter + pokazFilter, null);

                int rar = 0;
                while (cursorrar_gener.moveToNext())
                    rar = cursorrar_gener.getInt(0);
                rarlist.add(rar);
                sum_rarlist += rar;
                cursorrar_gener.close();
                // Количество раритетных
                Cursor cursorraritet_gener = database.rawQuery("select sum(monets.value)"
                        + " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id "
                        + " INNER JOIN general On subgeneral.id_general = general._id where general._id="
                        + Integer.toString(idlist.get(i)) + " and monets.raritet=1" + ubFilter + rarityFilter + pokazFilter, null);

                int rarit = 0;
                while (cursorraritet_gener.moveToNext())
                    rarit = cursorraritet_gener.getInt(0);
                raritetlist.add(rarit);
                sum_raritetlist += rarit;
                cursorraritet_gener.close();

                // Column positions used below: 1 is price, 2 is value, 4 is quality and 6 is
                // myprice.
                Cursor cursor_price = database.rawQuery("select monets.nominal,monets.price,monets.value, monets.id_subgeneral,monets.quality,monets._id,monets.myprice"
                        + " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id"
                        + " INNER JOIN general On subgeneral.id_general = general._id where general._id="
                        + Integer.toString(idlist.get(i)) + " and monets.value>0" + ubFilter + rarityFilter + pokazFilter, null);
                double sum = 0;
                int quality;
                float val;
                String pr,mpr;
                while (cursor_price.moveToNext()) {

                    val = cursor_price.getInt(2);
                    pr = cursor_price.getString(1);
                    quality = cursor_price.getInt(4);
                    mpr=cursor_price.getString(6);
                    // A non-empty myprice replaces the catalog price. Otherwise a catalog price of
                    // "0" adds nothing, and any other price goes through GetPrice. For example,
                    // value 2 with myprice "15" adds 30.
                    if (mpr.equals(""))
                    {if (!pr.equals("0")) sum += val * Float.parseFloat(GetPrice(pr, quality));}
                    else sum += val * Float.parseFloat(mpr);
                }
                cursor_price.close();
                // Each row is rounded half up to one decimal, for example 30.25 becomes "30.3".
                // sum_pricelist keeps the unrounded value.
                BigDecimal roundedPrice = new BigDecimal(sum).setScale(1, BigDecimal.ROUND_HALF_UP);
                pricelist.add(roundedPrice.toString());
                // pricelist is filled last in each iteration, so its size counts the groups whose
                // values were all stored.
                sum_pricelist += sum;
            }
        } catch (final Throwable e) {
            // Only the rows whose every list was filled are shown.
            idlist.subList(pricelist.size(), idlist.size()).clear();
            // FillDate runs off the UI thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MyCollection.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            // Runs on success and on error, so the database is released before CreateTable runs.
            CloseDB();
        }
    }

    /**
     * Returns "0" for an empty price and for quality 9. Otherwise the price is scaled by the
     * dollar rate when b_pricerub is set. For pr "1.5" and rate "60" this gives "90.0", and 3
     * copies then add 270 to the region sum.
     */
    private String GetPrice(String pr, int quality) {
        if (pr.equals("")) return "0";
        else {
            float dollar = 1;
            // The rate is parsed on every call. A non-numeric stored rate throws
            // NumberFormatException, which ends FillDate through its catch block.
            if (b_pricerub) dollar =Float.parseFloat(valuedollar);
            if (quality != 9) return Float.toString(Float.parseFloat(pr) * dollar);
            else return "0";

        }
    }


    /**
     * Called from onPostExecute on the UI thread after FillDate. It reads only idlist.size() rows,
     * so any extra entries in the other lists are not shown.
     */
    public void CreateTable() {
         final Display display = getWindowManager().getDefaultDisplay();
        // Column pixel widths derive from this width. For example, width 1080 gives 432, 216, 108,
        // 54, 54 and 216.
        width= display.getWidth();
        TableRow row_header = new TableRow(this);
        row_header.setGravity(Gravity.CENTER);
        ArrayList<String> header_str = new ArrayList<String>();
        // Six columns, matching the six columnWidths fractions and the first six entries of TableList.
        for (int i = 0; i < 6; i++) {
            TextView text_row_header = new TextView(this);
            text_row_header.setText(getResources().getStringArray(R.array.TableList)[i]);
            text_row_header.setTypeface(Typeface.DEFAULT_BOLD);
            text_row_header.setGravity(Gravity.CENTER_HORIZONTAL);
            text_row_header.setTextSize(size_text);
            text_row_header.setBackgroundResource(R.drawable.table_main);
            if (i == 3)
                text_row_header.setTextColor(getResources().getColor(R.color.BYellow));
            else if (i == 4)
                text_row_header.setTextColor(getResources().getColor(R.color.raritet2));
            else text_row_header.setTextColor(getResources().getColor(R.color.Black));
            text_row_header.setWidth((int) (width * columnWidths[i]));
            row_header.addView(text_row_header);
            // Each csvlist entry mirrors the text of one table row: first the header, then one
            // entry per group, then the totals row.
            header_str.add(text_row_header.getText().toString());
        }
        header.addView(row_header);
        csvlist.add(header_str);

        // Rows go into the table layout, while the header row sits in the separate header layout
        // above it.
        for (int i = 0; i < idlist.size(); i++) {
            TableRow row_body = new TableRow(this);
            row_body.setGravity(Gravity.CENTER);
            // Секция 1
            TextView textbody_nameB = new TextView(this);
            textbody_nameB.setWidth((int) (width * columnWidths[0]));
            textbody_nameB.setGravity(Gravity.LEFT);
            textbody_nameB.setText(namelist.get(i).toString());
            textbody_nameB.setTextSize(size_text);
            textbody_nameB.setBackgroundResource(R.drawable.table_bk);
            textbody_nameB.setTypeface(Typeface.SERIF);
            row_body.addView(textbody_nameB);
            //Составляем строку для CSV-списка
            ArrayList<String> body_str=new ArrayList<String>();
            body_str.add(namelist.get(i).toString());

            // Секция 2
            TextView textbody_textS2 = new TextView(this);
            textbody_textS2.setWidth((int) (width * columnWidths[1]));
            textbody_textS2.setGravity(Gravity.CENTER_HORIZONTAL);
            // Shows the summed copies with the count of distinct owned coins in parentheses, for
            // example "12(5)".
            textbody_textS2.setText(Integer.toString(valuelist.get(i)) + "(" + Integer.toString(diffvaluelist.get(i)) + ")");
            textbody_textS2.setTextSize(size_text);
            textbody_textS2.setBackgroundResource(R.drawable.table_bk);
            textbody_textS2.setTypeface(Typeface.SERIF);
            row_body.addView(textbody_textS2);
            body_str.add( Integer.toString(valuelist.get(i))+"("+Integer.toString(diffvaluelist.get(i))+")");
            // Секция 3
            TextView textbody_textS3 = new TextView(this);
            textbody_textS3.setWidth((int) (width * columnWidths[2]));
            textbody_textS3.setGravity(Gravity.CENTER_HORIZONTAL);
            // totalvaluelist counts every matching coin, owned or not, so this column can be
            // larger than the summed copies.
            textbody_textS3.setText(Integer.toString(totalvaluelist.get(i)));
            textbody_textS3.setTextSize(size_text);
            textbody_textS3.setTypeface(Typeface.SERIF);
            textbody_textS3.setBackgroundResource(R.drawable.table_bk);
            row_body.addView(textbody_textS3);
            body_str.add(Integer.toString(totalvaluelist.get(i)));
            // Секция 4
            TextView textbody_textS4 = new TextView(this);
            textbody_textS4.setWidth((int) (width * columnWidths[3]));
            textbody_textS4.setGravity(Gravity.CENTER_HORIZONTAL);
            textbody_textS4.setText(Integer.toString(raritetlist.get(i)));
            textbody_textS4.setTextSize(size_text);
            textbody_textS4.setTypeface(Typeface.SERIF);
            textbody_textS4.setBackgroundResource(R.drawable.table_bk);
            row_body.addView(textbody_textS4);
            body_str.add(Integer.toString(raritetlist.get(i)));
            // Секция 5
            TextView textbody_textS5 = new TextView(this);
            textbody_textS5.setWidth((int) (width * columnWidths[4]));
            textbody_textS5.setGravity(Gravity.CENTER_HORIZONTAL);
            textbody_textS5.setText(Integer.toString(rarlist.get(i)));
            textbody_textS5.setTextSize(size_text);
            textbody_textS5.setTypeface(Typeface.SERIF);
            textbody_textS5.setBackgroundResource(R.drawable.table_bk);
            row_body.addView(textbody_textS5);
            body_str.add(Integer.toString(rarlist.get(i)));

            // Секция 6 - Цена
            TextView textbody_textS6 = new TextView(this);
            textbody_textS6.setWidth((int) (width * columnWidths[5]));
            textbody_textS6.setGravity(Gravity.CENTER_HORIZONTAL);
            textbody_textS6.setText(pricelist.get(i).toString());
            textbody_textS6.setTextSize(size_text);
            textbody_textS6.setTypeface(Typeface.SERIF);
            textbody_textS6.setBackgroundResource(R.drawable.table_bk);
            row_body.addView(textbody_textS6);
            body_str.add(pricelist.get(i).toString());
            table.addView(row_body);
            csvlist.add(body_str);


        }
        TableRow row_total = new TableRow(this);
        row_total.setGravity(Gravity.CENTER);
        TextView ftotal_1 = new TextView(this);
        ftotal_1.setWidth((int) (width * columnWidths[0]));
        ftotal_1.setGravity(Gravity.RIGHT);
        ftotal_1.setText(getResources().getString(R.string.total) + ":  ");
        ftotal_1.setTextSize(size_text);
        ftotal_1.setBackgroundResource(R.drawable.table_main);
        ftotal_1.setTypeface(Typeface.DEFAULT_BOLD);
        row_total.addView(ftotal_1);
        ArrayList<String> body_str2=new ArrayList<String>();
        body_str2.add(getResources().getString(R.string.total));

        TextView ftotal_2 = new TextView(this);
        ftotal_2.setWidth((int) (width * columnWidths[1]));
        ftotal_2.setGravity(Gravity.CENTER_HORIZONTAL);
        // Uses the running totals from FillDate in the same "sum(count)" form as the group rows.
        ftotal_2.setText(Integer.toString(sum_valuelist) + "(" + Integer.toString(sum_diffvaluelist) + ")");
        ftotal_2.setTextSize(size_text);
        ftotal_2.setBackgroundResource(R.drawable.table_main);
        ftotal_2.setTypeface(Typeface.DEFAULT_BOLD);
        row_total.addView(ftotal_2);
        body_str2.add( Integer.toString(sum_valuelist)+"("+Integer.toString(sum_diffvaluelist)+")");



        TextView ftotal_3 = new TextView(this);
        ftotal_3.setWidth((int) (width * columnWidths[2]));
        ftotal_3.setGravity(Gravity.CENTER_HORIZONTAL);
        ftotal_3.setText(Integer.toString(sum_totalvaluelist));
        ftotal_3.setTextSize(size_text);
        ftotal_3.setTypeface(Typeface.DEFAULT_BOLD);
        ftotal_3.setBackgroundResource(R.drawable.table_main);
        row_total.addView(ftotal_3);
        body_str2.add(Integer.toString(sum_totalvaluelist));



        TextView ftotal_4 = new TextView(this);
        ftotal_4.setWidth((int) (width * columnWidths[3]));
        ftotal_4.setGravity(Gravity.CENTER_HORIZONTAL);
        ftotal_4.setText(Integer.toString(sum_raritetlist));
        ftotal_4.setTextSize(size_text);
        ftotal_4.setTypeface(Typeface.DEFAULT_BOLD);
        ftotal_4.setBackgroundResource(R.drawable.table_main);
        row_total.addView(ftotal_4);
        body_str2.add(Integer.toString(sum_raritetlist));

        TextView ftotal_5 = new TextView(this);
        ftotal_5.setWidth((int) (width * columnWidths[4]));
        ftotal_5.setGravity(Gravity.CENTER_HORIZONTAL);
        ftotal_5.setText(Integer.toString(sum_rarlist));
        ftotal_5.setTextSize(size_text);
        ftotal_5.setTypeface(Typeface.DEFAULT_BOLD);
        ftotal_5.setBackgroundResource(R.drawable.table_main);
        row_total.addView(ftotal_5);
        body_str2.add(Integer.toString(sum_rarlist));

        TextView ftotal_6 = new TextView(this);
        ftotal_6.setWidth((int) (width * columnWidths[5]));
        ftotal_6.setGravity(Gravity.CENTER_HORIZONTAL);
        // The total is rounded from the unrounded sum, so it can differ from adding the rounded
        // rows. For example, two rows of 0.25 each show "0.3", but the total shows "0.5".
        BigDecimal roundedTotal = new BigDecimal(sum_pricelist).setScale(1, BigDecimal.ROUND_HALF_UP);
        ftotal_6.setText(roundedTotal.toString());
        ftotal_6.setTextSize(size_text);
        ftotal_6.setTypeface(Typeface.DEFAULT_BOLD);
        ftotal_6.setBackgroundResource(R.drawable.table_main);
        row_total.addView(ftotal_6);
        body_str2.add(roundedTotal.toString());
        table.addView(row_total);
        csvlist.add(body_str2);
    }

    /**
     * Fields are set to null after closing, so a second call, such as from onDestroy after
     * FillDate, does nothing.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();  // Закрываем базу
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();  // Закрываем dbOpenHelper
            dbOpenHelper = null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.col_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only mCollection is handled here; it opens AboutCollection, and every other item goes to
        // the default handling.
        switch (item.getItemId()) {
            case R.id.mCollection: {
                startActivity(new Intent(this, AboutCollection.class));
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    @Override
    protected void onDestroy() {
        // A load still running closes the database itself and is cancelled, so its result does
        // not reach this finished screen.
        if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) loader.cancel(false);
        else CloseDB();
        super.onDestroy();}

    /**
     * Runs FillDate in the background and CreateTable on the UI thread, keeping a progress dialog
     * up in between. Once the task is cancelled, onPostExecute is not invoked.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
// An indeterminate dialog that stays up until onPostExecute has built the table.
WaitingDialog = ProgressDialog.show(MyCollection.this,
      MyCollection.this.getResources().getString(R.string.mycollectionhead),
      MyCollection.this.getResources().getString(R.string.createbody),true);
        }
        @Override
        protected void onPostExecute(Void result) {
            // The table is built before the dialog is dismissed, so the dialog covers the whole
            // layout step.
            MyCollection.this.CreateTable();
            if(WaitingDialog != null && WaitingDialog .isShowing())
            {WaitingDialog .dismiss();}
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Fills the shared lists and totals; its errors are caught inside FillDate, so
            // onPostExecute still runs and builds a table from what was filled.
            MyCollection.this.FillDate();
            return null;
        }
    }
}
