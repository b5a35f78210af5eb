/*
 * Shows the full details of one coin. onCreate reads the coin id and settings. An AsyncTask then
 * runs fillData off the UI thread: it reads that coin's row from the local SQLite database into a
 * flat list of label/value strings, and into fields for the image names, price and link. When the
 * task completes, it loads the two pictures from assets and binds the list to a striped adapter.
 * For a signed-in user, HaveWantBuy asks a cloud function for want/have/buy counts to show on the
 * buttons. Each button opens a screen for a result, and an OK result marks this screen's own
 * result OK once and refreshes the counts.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class FullMonetActivity extends Activity{
    /**
     * Despite its name this is a ListView, filled by myAdapter with one text row per listdata
     * entry.
     */
    private ListView gridview;
    private int id_monet;
    private myAdapter mAdapter;
    ImageView imagerevers,imageavers;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private String info_year="",info_name="";
    private FirebaseAuth mAuth;
    private Button butFull , butHave,butWant,butBuy;
    /**
     * id_general stays -1 when the intent lacks it and is only passed on. my_qulity holds the
     * row's quality column, which only ClickBuy sends on.
     */
    private int id_general=-1, my_qulity=0;
    /**
     * Set from the price column (scaled for non-English names), set to -2 for a row with no price
     * and raritet 2, and left at 0 otherwise. All three Want/Have/Buy screens receive it.
     */
    private float price=0;
    private final String  DB_NAME = "sng.db";
    private final String http ="http://www.coinsite.example/sng/";
    /**
     * Entries alternate label, value, label, value, so labels sit at even indexes and values at
     * odd ones; the adapter's row colouring relies on this order.
     */
    private ArrayList<String> listdata;
    /**
     * Stays empty when the row has no link, which hides butFull and keeps onClick unreachable.
     */
    private String adres="";
    boolean b_pricerub=false;
    private String NAME="name_en";
    private SharedPreferences sp;
    /**
     * A rate kept as a string; fillData parses it as a float only when the rouble price is shown.
     */
    String valuedollar="50";
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES = "mysettings";
    String str_revers="",str_avers="";
    /**
     * Read from settings with -1 as the default. Only 0 selects the two-argument helper
     * constructor; any other value selects the three-argument one.
     */
    private int path = -1;
    private int ID_OFFSET=0;
    /**
     * Guards setResult so the OK result is set on the first successful child screen only.
     */
    private boolean save_intent=false;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullinfo);

        // offset added to the coin id passed to the Want/Have/Buy screens and the server call
        ID_OFFSET=100000;

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the query then matches no row and the list
        // stays empty.
        id_monet = intent.getIntExtra("an.osintsev.sngcoins.id_monet", -1);
        id_general = intent.getIntExtra("an.osintsev.sngcoins.id_general", -1);

        mSettings = getSharedPreferences(APP_PREFERENCES,Context.MODE_PRIVATE );
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // The converted price is used only when the setting is on and the name resource is
        // "name_ru", so other locales ignore the setting.
        b_pricerub=b_pricerub&&getResources().getString(R.string.name).equals("name_ru");

        // Falls back to the kyrs string resource when no rate has been saved.
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));

        NAME=getResources().getString(R.string.name);

        butFull=findViewById(R.id.butfull);

        gridview=findViewById(R.id.GridMonet);
        imageavers=findViewById(R.id.iconavers);
        imagerevers=findViewById(R.id.iconrevers);

        butHave=findViewById(R.id.buthave);
        butWant=findViewById(R.id.butwant);
        butBuy=findViewById(R.id.butbyimonet);

        // Catching Throwable means a failing auth lookup or count request leaves the three buttons
        // as the layout declares them.
        try {
            mAuth = FirebaseAuth.getInstance();
            if(mAuth.getCurrentUser()!=null)
            {
                HaveWantBuy();
            }
            else
            {
               butHave.setVisibility(View.INVISIBLE);
               butWant.setVisibility(View.INVISIBLE);
               // GONE frees the Buy button's space, while INVISIBLE keeps the space for Have and
               // Want.
               butBuy.setVisibility(View.GONE);
            }
         }catch (Throwable ignored){  }

        // fillData runs on a background thread. Views are touched only in onPostExecute, so
        // nothing may read listdata or the image names before the task completes.
        new create_base().execute();
    }

    private void fillData() {
        listdata = new ArrayList<String>();
        Cursor c = null;
        try {
            // Helper choice follows the path setting: 0 uses the two-argument constructor,
            // everything else the one with an extra 0.
            if(path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);

            database = dbOpenHelper.openDataBase();

            // The id is an int concatenated into the query, so no quoting is needed. Each matching
            // row overwrites the fields and appends its pairs to listdata.
            String selectQuery ="select * from monets where _id="+id_monet +" ORDER BY _id ASC";
            c = database.rawQuery(selectQuery, null);

            while (c.moveToNext())
            {
                 str_revers = c.getString(c.getColumnIndex("pic_revers"));
                 str_avers = c.getString(c.getColumnIndex("pic_avers"));

                // The name column comes from the locale's name resource, so each translation reads
                // its own column.
                String temp=c.getString(c.getColumnIndex(NAME));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(temp);
                    info_name=temp;
                }

                temp=c.getString(c.getColumnIndex("year"));
                if(temp!=null)
                {
                    info_year=temp;
                    listdata.add(getResources().getString(R.string.year));
                    listdata.add(temp);
                }

                Integer temp_q=c.getInt(c.getColumnIndex("quality"));
                if(temp_q!=null)
                {
                    my_qulity=temp_q;
                }
                else
                    my_qulity=0;

                temp=c.getString(c.getColumnIndex("dvor"));
                // A non-empty dvor is appended to info_year; for example, year "1992" and dvor "M"
                // give "1992 M" for the child screens.
                if(temp!=null&&!temp.equals(""))
                {
                    listdata.add(getResources().getString(R.string.dvor));
                    listdata.add(temp);
                    info_year=info_year+" "+temp;
                }

                temp=c.getString(c.getColumnIndex("tiraz"));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("splav"));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("massa"));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("diametr"));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("tolshcina"));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("gurt"));
                if(temp!=null)
                {
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("krauze"));
                // krauze, like dvor, is skipped when empty as well as when null, so no pair with a
                // blank value appears.
                if(temp!=null&&!temp.equals(""))
                {
                    listdata.add(getResources().getString(R.string.krauze));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("price"));
                // A stored "0" or an empty string means no price. For English names the stored
                // value is used as is; otherwise it is multiplied by the integer resource
                // valuecurrnecy, so "2.5" with a factor of 30 gives 75.0.
                if(!temp.equals("0")&&!temp.equals(""))
                {
                    if(getResources().getString(R.string.name).equals("name_en"))
                        price=Float.parseFloat(temp);
                    else
                        price=Float.parseFloat(temp)*getResources().getInteger(R.integer.valuecurrnecy);

                    if(!b_pricerub) {
                        listdata.add(getResources().getString(R.string.pricevf));
                        listdata.add(temp);
                    }
                    else {
                        // The shown value is price × rate, rounded half-up to one decimal place.
                        // For example, "0.25" with rate "3" gives 0.75, which shows as "0.8".
                        float rate = Float.parseFloat(valuedollar);
                        String r = Float.toString(Float.parseFloat(temp) * rate);

                        int numDigitsAfterDelimiter = 1;
                        BigDecimal bd = new BigDecimal(r);
                        bd = bd.setScale(numDigitsAfterDelimiter, BigDecimal.ROUND_HALF_UP);
                        String sf = "" + bd;

                        listdata.add(getResources().getString(R.string.pricevfr));
                        listdata.add(sf);
                    }
                }

                Integer temp_r=c.getInt(c.getColumnIndex("raritet"));
                // The -2 mark applies only when no price was set above, so a real price always
                // wins over the raritet value.
                if(temp_r!=null&&price==0)
                {
                    if(temp_r==2)
                        price=-2;
                }

                // myprice is shown whenever it is non-empty, under its own label after the
                // catalogue price.
                temp=c.getString(c.getColumnIndex("myprice"));
                if(!temp.equals(""))
                {
                    listdata.add(getResources().getString(R.string.pricemy));
                    listdata.add(temp);
                }

                temp=c.getString(c.getColumnIndex("http"));
                // The link is the fixed base address plus the row's http column. A null column
                // clears it, which hides butFull later.
                if(temp!=null)
                {
                    adres=http+temp;
                }
                else
                {
                    adres="";
                }
            }
        }catch (final Throwable t) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FullMonetActivity.this, getString(R.string.error_iformation) +  t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            if (c != null) c.close();
            CloseDB();
        }
    }

    /**
     * Bound to butFull, which is visible only when adres is non-empty; the link is handed to any
     * activity that can view it.
     */
    public void onClick(View view)
    {   Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(adres));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes match those started by ClickWant, ClickHave and ClickBuy. Each
        // OK result refreshes the button counts, but only the first one sets this screen's result.
        if (requestCode == 11010) { if (resultCode == RESULT_OK) { if(save_intent==false) { setResult(RESULT_OK, new Intent()); save_intent=true; } HaveWantBuy(); } }
        if (requestCode == 11011) { if (resultCode == RESULT_OK) { if(save_intent==false) { setResult(RESULT_OK, new Intent()); save_intent=true; } HaveWantBuy(); } }
        if (requestCode == 11012) { if (resultCode == RESULT_OK) { if(save_intent==false) { setResult(RESULT_OK, new Intent()); save_intent=true; } HaveWantBuy(); } }
    }

    /**
     * Opens WantActivity with type 1; ClickHave opens the same activity with type 0. Both send the
     * coin's id, image names, year, name and price.
     */
    public void ClickWant(View v) {
        if (mAuth.getCurrentUser() != null)
        {
            Intent intent = new Intent(this, WantActivity.class);
            // The offset makes id 42 go out as 100042, the same id HaveWantBuy sends to the cloud
            // function, so the counts and the child screen refer to one coin.
            intent.putExtra("an.osintsev.sngcoins.id_monet", ID_OFFSET + id_monet);
            intent.putExtra("an.osintsev.sngcoins.type", 1);
            intent.putExtra("an.osintsev.sngcoins.id_general", id_general);
            intent.putExtra("an.osintsev.sngcoins.strrevers", str_revers);
            intent.putExtra("an.osintsev.sngcoins.stravers", str_avers);
            intent.putExtra("an.osintsev.sngcoins.info_year", info_year);
            intent.putExtra("an.osintsev.sngcoins.info_name", info_name);
            intent.putExtra("an.osintsev.sngcoins.price",price);
            startActivityForResult(intent, 11010);
        }
        else
            Toast.makeText(this, R.string.msg_autorization, Toast.LENGTH_LONG).show();
    }

    public void ClickHave(View v) {
        if (mAuth.getCurrentUser() != null)
        {
            Intent intent = new Intent(this, WantActivity.class);
            intent.putExtra("an.osintsev.sngcoins.id_monet", ID_OFFSET + id_monet);
            intent.putExtra("an.osintsev.sngcoins.type", 0);
            intent.putExtra("an.osintsev.sngcoins.id_general", id_general);
            intent.putExtra("an.osintsev.sngcoins.strrevers", str_revers);
            intent.putExtra("an.osintsev.sngcoins.stravers", str_avers);
            intent.putExtra("an.osintsev.sngcoins.info_year", info_year);
            intent.putExtra("an.osintsev.sngcoins.info_name", info_name);
            intent.putExtra("an.osintsev.sngcoins.price",price);
            startActivityForResult(intent, 11011);
        }
        else
            Toast.makeText(this, R.string.msg_autorization, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the other two, this opens WantBuyActivity and also passes the quality read from the
     * row.
     */
    public void ClickBuy(View v) {
        if (mAuth.getCurrentUser() != null)
        {
            Intent intent = new Intent(this, WantBuyActivity.class);
            intent.putExtra("an.osintsev.sngcoins.id_monet", ID_OFFSET + id_monet);
            intent.putExtra("an.osintsev.sngcoins.type", 0);
            intent.putExtra("an.osintsev.sngcoins.id_general", id_general);
            intent.putExtra("an.osintsev.sngcoins.strrevers", str_revers);
            intent.putExtra("an.osintsev.sngcoins.stravers", str_avers);
            intent.putExtra("an.osintsev.sngcoins.info_year", info_year);
            intent.putExtra("an.osintsev.sngcoins.info_name", info_name);
            intent.putExtra("an.osintsev.sngcoins.price",price);
            intent.putExtra("an.osintsev.sngcoins.qulity",my_qulity);
            startActivityForResult(intent, 11012);
        }
        else
            Toast.makeText(this, R.string.msg_autorization, Toast.LENGTH_LONG).show();
    }

    /**
     * Nulling both fields after closing makes repeated calls do nothing.
     */
    public void CloseDB()
    {
        if (database != null)
        {
            database.close();
            database = null;
        }

        if (dbOpenHelper != null)
        {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    public void ClickClose(View v) {
        finish();
    }

    /**
     * Runs fillData in the background, then in onPostExecute builds the images, link button and
     * list on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void>
    {
        protected void onPostExecute(Void result)
        {
            try {
                // Image names resolve to asset files with ".gif" appended. A null name hides that
                // image instead of trying to open a file.
                if (str_revers != null) {
                    InputStream is = getAssets().open(str_revers + ".gif");
                    Drawable drawable = Drawable.createFromStream(is, null);
                    is.close();

                    imagerevers.setVisibility(View.VISIBLE);
                    imagerevers.setImageDrawable(drawable);
                }
                else
                {
                    imagerevers.setVisibility(View.GONE);
                }
                if (str_avers != null) {
                    InputStream is = getAssets().open(str_avers + ".gif");
                    Drawable drawable = Drawable.createFromStream(is, null);
                    is.close();
                    imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(drawable);
                }
                else
                {
                    imageavers.setVisibility(View.GONE);
                }
            }   catch (final Throwable t) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, getString(R.string.errorimg) +  t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Runs after the image block, whether or not it failed, so the link button and list
            // are always set.
            butFull.setVisibility(adres.equals("") ? View.GONE : View.VISIBLE);
            mAdapter = new myAdapter(FullMonetActivity.this);
            gridview.setAdapter(mAdapter);
        }

        protected Void doInBackground(Void... params)
        {
            fillData();
            return null;
        }
    }

    /**
     * Shows each listdata string as one row, inflated from fullmonet_item.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the string; getString below returns the text
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getString(int position) {
            return listdata.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }

            TextView twText = (TextView) convertView.findViewById(R.id.StrText);
            twText.setText(listdata.get(position));

            // Odd positions (values) are white and even positions (labels) grey, so position 0 is
            // grey and 1 is white. Each label and its value therefore read as one striped pair.
            convertView.setBackgroundColor((position & 1) == 1 ? 0xFFFFFFFF : 0xFFCCCCCC);

            return convertView;
        }
    }

    /**
     * Sends the offset coin id and a value computed by DeCode from string resources, keyed by the
     * MyKey resource. The named cloud function runs in the background and replies through the
     * callback.
     */
    public void HaveWantBuy()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("idMonet", ID_OFFSET + id_monet);

        String s1= DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4,14));
        String s2=DeCode.decode(getString(R.string.GarryKey),s1);

        params.put(getResources().getString(R.string.MyKey),s2);
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), params, new FunctionCallback<HashMap>() {
            public void done(HashMap map, ParseException e) {
                // On an error or a null map the buttons keep their current text and visibility.
                if (e == null) {
                    if(map!=null)
                    {
                        // The counts are cast to Integer and unboxed for Long.toString, so a have
                        // count of 3 shows as the label followed by "(3)".
                        Integer wantCount=(Integer) map.get("want");
                        Integer haveCount=(Integer) map.get("have");
                        Integer buyCount=(Integer) map.get("buy");

                        butHave.setText(getResources().getString(R.string.bHaveMonet) + "(" + Long.toString(haveCount) + ")");
                        butHave.setVisibility(View.VISIBLE);

                        butWant.setText(getResources().getString(R.string.bWantMonet) + "(" + Long.toString(wantCount) + ")");
                        butWant.setVisibility(View.VISIBLE);

                        butBuy.setText(getResources().getString(R.string.bBuyMonet) + "(" + Long.toString(buyCount) +  ")");
                        butBuy.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
