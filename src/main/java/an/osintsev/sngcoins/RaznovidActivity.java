/*
 * Shows the variety entries for one coin. onCreate reads the coin id, year and name from the
 * launching Intent, titles the screen and starts get_xml. get_xml parses the bundled razn XML
 * resource on a background thread and copies every catalog element whose category attribute equals
 * that id into my_list; back on the UI thread it attaches a myAdapter to the ListView. The adapter
 * draws each RaznovidList row, hides empty text fields and loads the avers and revers thumbnails
 * from the assets. Tapping a thumbnail opens ImageActivity with a remote image path, but only
 * while a mobile or Wi-Fi connection is up.
 */
package an.osintsev.sngcoins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RaznovidActivity extends AppCompatActivity {
    /**
     * Rows filled only by get_xml in the background; the adapter reads them only after
     * onPostExecute attaches it, once parsing has ended.
     */
    private ArrayList<RaznovidList> my_list;
    private ListView Myview;
    private Integer my_raznovid;
    private myAdapter mAdapter;
    boolean mozg=false;
    /**
     * Category matched against each catalog element; it is -1 when the Intent lacks the extra, so
     * then only elements with category -1 are listed.
     */
    private Integer id_monet;
    boolean change=false;
    private String info_year="";
    private String info_name="";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The layout must be set before get_xml starts, because onPostExecute looks up
        // R.id.gvMonet in it.
        setContentView(R.layout.raznovid_main);

        id_monet=getIntent().getIntExtra("an.osintsev.sngcoins.id_monet", -1);
        my_list = new ArrayList<RaznovidList>();

        info_year=getIntent().getStringExtra("an.osintsev.sngcoins.info_year");
        info_name=getIntent().getStringExtra("an.osintsev.sngcoins.info_name");

        // If either extra is absent, getStringExtra gives null and the concatenation shows it as
        // the text "null".
        setTitle(info_name+" "+info_year);
        // Parsing runs off the UI thread; until onPostExecute runs, the list has no adapter and
        // shows nothing.
        new get_xml().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar up arrow behaves like the back key and returns to the caller.
            case android.R.id.home:
                onBackPressed();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds my_list to list rows and recycles item_raznovid views through a ViewHolderRaznovid
     * kept in each view's tag.
     */
    public class myAdapter extends BaseAdapter {
            private LayoutInflater mLayoutInflater;
            public myAdapter(Context context){
                mLayoutInflater=LayoutInflater.from(context);
            }
            public int getCount() { // возвращает размер списка
                return my_list.size();
            }
            /**
             * Returns the position itself, not the RaznovidList; code that needs the row data must
             * index my_list.
             */
            public Object getItem(int position) {
                return position;
            }
            public long getItemId(int position) {
                return position;
            } // возвращает ID
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v=convertView;
                ViewHolderRaznovid holder;
                // Only a freshly inflated view does the child lookups. A recycled view reuses its
                // tagged holder, so every branch below must set both visibility and content to
                // clear what an earlier row left behind.
                if(convertView == null) {
                    v = mLayoutInflater.inflate(R.layout.item_raznovid, null); // создаем вью
                    holder=new ViewHolderRaznovid();
                    holder.nameavers = (TextView) v.findViewById(R.id.nameavers);
                    holder.namerevers = (TextView) v.findViewById(R.id.namerevers);
                    holder.vf = (TextView) v.findViewById(R.id.priceVF);
                    holder.fedorin = (TextView) v.findViewById(R.id.fedorin);
                    holder.infoavers = (TextView) v.findViewById(R.id.infoavers);
                    holder.inforevers = (TextView) v.findViewById(R.id.inforevers);
                    holder.iconrevers=(ImageView) v.findViewById(R.id.iconrevers);
                    holder.iconavers=(ImageView) v.findViewById(R.id.iconavers);
                    v.setTag(holder);
                }
                else {
                    holder=(ViewHolderRaznovid) v.getTag();
                }

                // Example: a vf of "150" is shown as "150$", while the literal "RAR" is shown
                // unchanged.
                if (my_list.get(position).vf.equals("RAR")) {
                    holder.vf.setText(my_list.get(position).vf);
                } else {
                    holder.vf.setText(my_list.get(position).vf+"$");
                }

                // An empty string hides the field with GONE so it takes no space; the same rule
                // holds for each text field below.
                if (my_list.get(position).fedorin.equals("")) {
                    holder.fedorin.setVisibility(View.GONE);
                } else {
                    holder.fedorin.setVisibility(View.VISIBLE);
                    holder.fedorin.setText(my_list.get(position).fedorin);
                }
                    // The background is set whether or not the field is visible.
                    holder.fedorin.setBackgroundResource(R.drawable.textwinner2);


                if (my_list.get(position).nameavers.equals("")) {
                    holder.nameavers.setVisibility(View.GONE);
                } else {
                    holder.nameavers.setVisibility(View.VISIBLE);
                    holder.nameavers.setText(my_list.get(position).nameavers);
                }

                if (my_list.get(position).namerevers.equals("")) {
                    holder.namerevers.setVisibility(View.GONE);
                } else {
                    holder.namerevers.setVisibility(View.VISIBLE);
                    holder.namerevers.setText(my_list.get(position).namerevers);
                }

                if (my_list.get(position).infoavers.equals("")) {
                    holder.infoavers.setVisibility(View.GONE);
                } else {
                    holder.infoavers.setVisibility(View.VISIBLE);
                    holder.infoavers.setText(my_list.get(position).infoavers);
                }

                if (my_list.get(position).inforevers.equals("")) {
                    holder.inforevers.setVisibility(View.GONE);
                } else {
                    holder.inforevers.setVisibility(View.VISIBLE);
                    holder.inforevers.setText(my_list.get(position).inforevers);
                }



                // The placeholder background is set first; the whole icon is hidden when the row
                // has no revers file name.
                holder.iconrevers.setBackgroundResource(R.drawable.image1);
                if (my_list.get(position).revers.equals("")) {
                    holder.iconrevers.setVisibility(View.GONE);
                } else {
                    holder.iconrevers.setVisibility(View.VISIBLE);
                    // Reads and decodes razn/<revers>.gif from the assets each time this row is
                    // bound.
                    holder.iconrevers.setImageDrawable(GetImageDrawable(my_list.get(position).revers));
                }


                // A new listener is attached on every bind and replaces the one for the row this
                // view showed before, so the captured position always matches the current row.
                holder.iconrevers.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Opens the full image only when isNetworkOnline reports a connection;
                        // otherwise a toast tells the user there is no internet.
                        if (isNetworkOnline(RaznovidActivity.this)) {
                            Intent intent = new Intent(RaznovidActivity.this, ImageActivity.class);
                            // Example: a revers of "r12" sends the imagerazn string followed by
                            // "r12.jpg" to ImageActivity under the img extra.
                            intent.putExtra("an.osintsev.sngcoins.img", getResources().getString(R.string.imagerazn) + my_list.get(position).revers + ".jpg");
                            startActivity(intent);
                        }else{
                            Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                        }

                    }
                });

                holder.iconavers.setBackgroundResource(R.drawable.image1);
                if (my_list.get(position).avers.equals("")) {
                    holder.iconavers.setVisibility(View.GONE);
                } else {
                    holder.iconavers.setVisibility(View.VISIBLE);
                    holder.iconavers.setImageDrawable(GetImageDrawable(my_list.get(position).avers));
                }


                    holder.iconavers.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (isNetworkOnline(RaznovidActivity.this)) {
                                Intent intent = new Intent(RaznovidActivity.this, ImageActivity.class);
                                intent.putExtra("an.osintsev.sngcoins.img", getResources().getString(R.string.imagerazn) + my_list.get(position).avers + ".jpg");
                                startActivity(intent);
                            } else {
                                Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                return v;
            }
    }
    /**
     * Holds the eight child views of one item_raznovid row so recycled rows skip findViewById;
     * being static, it keeps no reference to the activity.
     */
    static class ViewHolderRaznovid{
        TextView namerevers;
        TextView nameavers;
        TextView vf;
        TextView fedorin;
        TextView infoavers;
        TextView inforevers;
        ImageView iconavers;
        ImageView iconrevers;
    }

    /**
     * Opens razn/<name>.gif from the APK assets as a Drawable. On any failure, including a missing
     * file, it shows a toast with the error and returns null, and setImageDrawable then shows no
     * image.
     */
    private Drawable GetImageDrawable(String filename_monet)
    {
        Drawable d = null;

        try {
            AssetManager am = getAssets(); // Получаем менеджер
            InputStream stream = am.open("razn/"+filename_monet+".gif");
            d = Drawable.createFromStream(stream, null);
            stream.close();
        }catch(Throwable e){
            Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.errorany) + e.toString(), Toast.LENGTH_LONG).show();
        }
        return d;
    }
    /**
     * Parses R.xml.razn in doInBackground, then dismisses the wait dialog and attaches the adapter
     * in onPostExecute.
     */
    private class get_xml extends AsyncTask<Object, String, Boolean> {
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog titled with the loadhead string; it stays up until
            // onPostExecute.
            WaitingDialog = ProgressDialog.show(RaznovidActivity.this, getResources().getString(R.string.loadhead), "", true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checks isShowing so that a dialog already gone is not dismissed again.
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }

            // The adapter is created only here, after my_list is complete, so getCount sees the
            // final size from the first layout pass.
            Myview = (ListView) findViewById(R.id.gvMonet);
            mAdapter=new myAdapter(RaznovidActivity.this); // создаем его и заполняем ему Context
            Myview.setAdapter(mAdapter); // загружаем ему адаптер
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                Integer category=0;
                XmlPullParser xpp = getResources().getXml(R.xml.razn);
                // Walks the compiled XML event stream with getEventType and next until
                // END_DOCUMENT. Only START_TAG events named catalog do anything; every other event
                // falls through to next().
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType())
                    {
                        case XmlPullParser.START_DOCUMENT:{
                            break;
                        }
                        case XmlPullParser.START_TAG:{
                            if (xpp.getName().equals("catalog")) {
                                // parseInt throws on a missing or non-numeric category. The catch
                                // below then ends the whole parse and keeps the rows added so far.
                                category = Integer.parseInt(xpp.getAttributeValue(null, "category"));
                                // Compares with intValue because == on two Integer objects
                                // compares identity, which fails for values outside the small
                                // cached range.
                                if (category.intValue() == id_monet.intValue()) {
                                    RaznovidList item = new RaznovidList();
                                    // Each matching element needs all eight attributes:
                                    // getAttributeValue returns null for a missing one, and the
                                    // adapter's equals calls would then throw.
                                    item.nameavers = xpp.getAttributeValue(null, "nameavers");
                                    item.namerevers = xpp.getAttributeValue(null, "namerevers");
                                    item.infoavers = xpp.getAttributeValue(null, "infoavers");
                                    item.inforevers = xpp.getAttributeValue(null, "inforevers");
                                    item.vf = xpp.getAttributeValue(null, "price");
                                    item.fedorin = xpp.getAttributeValue(null, "fedorin");
                                    item.revers = xpp.getAttributeValue(null, "revers");
                                    item.avers = xpp.getAttributeValue(null, "avers");
                                    my_list.add(item);
                                }
                                break;
                            }
                        }
                    }
                    xpp.next();
                }
            } catch (Throwable e) {
                // A parse error is only logged; the list shows whatever was collected before the
                // error.
                Log.e(this.getClass().toString(), "Ошибка при загрузке XML-документа: " + e.toString());
            }
            // Returns false whether or not parsing succeeded; onPostExecute does not read the
            // value.
            return false;
        }

    }
    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED, and false on any
     * exception. Example: mobile info null and Wi-Fi CONNECTED makes the first clause true and the
     * second false, so the result is true.
     */
    private boolean isNetworkOnline(Context pContext) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((ni == null || ni.getState() != NetworkInfo.State.CONNECTED)
                    && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED)) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
