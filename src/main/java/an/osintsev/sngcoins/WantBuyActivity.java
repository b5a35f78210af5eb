/*
 * Shows the buy offers that other users have posted for one coin and lets the signed-in user add
 * or remove their own offer. onCreate reads the coin from the intent extras, fills the header,
 * leaves at once if nobody is signed in, then attaches the adapter and calls displayMonets.
 * displayMonets asks a Parse cloud function for the offers, rebuilds DisplayMonet_list and sets
 * status when one offer carries the user's UID. status decides whether a fab click runs addOffer
 * or delOffer. Both go through callChange, which reloads the list after success and sets
 * RESULT_OK.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Предложения купить монету (как WantActivity, но для покупки): список через GetBuyMonet,
 * свое предложение добавляется (AddBuy: цена и комментарий из поля input) или удаляется (DelBuy).
 * После изменения ставит RESULT_OK.
 */
public class WantBuyActivity extends Activity {
    /**
     * The coin ids default to -1 when the extra is missing. qulity is sent unchanged as Quality
     * with a new offer.
     */
    private int id_monet, id_general, qulity = 0;
    /**
     * Fallback price for addOffer when the text in the input field does not start with a number.
     */
    private float price = 0;
    private String info_year = "";
    private String info_name = "";
    private String str_revers = "";
    private String str_avers = "";
    /**
     * True when the last successful load held an offer whose UID equals the current user's. It
     * picks the fab action, the fab icon and whether the input field is shown.
     */
    private boolean status = false;
    TextView t_year, t_name, t_razdel;
    ImageView imagerevers, imageavers, fab;
    EditText input;
    private FirebaseAuth mAuth;
    /**
     * Filled only inside the displayMonets callback, in the order the server returns. The adapter
     * reads it from the end.
     */
    private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<DisplayMonet>();
    private ListView Myview;
    private myAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.want_main);
        // Keeps the soft keyboard hidden when the screen opens, although the layout has an
        // EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Входящие значения (как у WantActivity, плюс качество монеты)
        Intent intent = getIntent();
        id_monet = intent.getIntExtra("an.osintsev.sngcoins.id_monet", -1);
        id_general = intent.getIntExtra("an.osintsev.sngcoins.id_general", -1);
        qulity = intent.getIntExtra("an.osintsev.sngcoins.qulity", 0);
        // These extras may be null. A null name hides the matching image below.
        str_revers = intent.getStringExtra("an.osintsev.sngcoins.strrevers");
        str_avers = intent.getStringExtra("an.osintsev.sngcoins.stravers");
        info_year = intent.getStringExtra("an.osintsev.sngcoins.info_year");
        info_name = intent.getStringExtra("an.osintsev.sngcoins.info_name");
        price = intent.getFloatExtra("an.osintsev.sngcoins.price", 0);

        imagerevers = (ImageView) findViewById(R.id.iconrevers);
        imageavers = (ImageView) findViewById(R.id.iconavers);
        t_year = (TextView) findViewById(R.id.info_year);
        t_year.setText(info_year);
        t_name = (TextView) findViewById(R.id.info_name);
        t_name.setText(info_name);

        // Поле для цены и комментария, видно пока своего предложения нет
        input = (EditText) findViewById(R.id.input);
        input.setHint(R.string.wantbuy_hint);
        // Stays invisible until a successful load finds no offer of the user's own, so nothing can
        // be typed before status is known.
        input.setVisibility(View.INVISIBLE);

        t_razdel = (TextView) findViewById(R.id.info_razdel);
        // The range check guards the array index. With a five-entry save_razdel array, 3 shows
        // entry 3, while -1 or 5 leave the text empty, and that empty text is what addOffer later
        // sends as Razdel.
        if (id_general >= 0 && id_general < getResources().getStringArray(R.array.save_razdel).length)
            t_razdel.setText(getResources().getStringArray(R.array.save_razdel)[id_general]);
        else
            t_razdel.setText("");

        // One try covers both images. If opening the reverse asset throws, the avers block is
        // skipped and a toast shows the exception text.
        try {
            if (str_revers != null) {
                InputStream ims = getAssets().open(str_revers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                // The stream is closed once createFromStream has decoded it into the Drawable.
                ims.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(d);
            } else
                imagerevers.setVisibility(View.GONE);
            if (str_avers != null) {
                InputStream ims = getAssets().open(str_avers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(d);
            } else
                imageavers.setVisibility(View.GONE);
        } catch (final Throwable t) {
            Toast.makeText(WantBuyActivity.this, getString(R.string.alert) + t.toString(), Toast.LENGTH_LONG).show();
        }

        setTitle(getResources().getString(R.string.bBuyMonet));

        fab = (ImageView) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.bfloat);
        // Hidden until the first list load succeeds, so neither add nor delete can run with an
        // unknown status.
        fab.setVisibility(View.INVISIBLE);

        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen finishes before the list or the click listener
        // exist. The return stops the rest of onCreate, which relies on getCurrentUser.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        }
        // Only ParseException is caught here. Any other exception from UpdateOnline still
        // propagates.
        try {
            //Ошибку обновления статуса онлайн игнорируем
            MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(), this);
        } catch (com.parse.ParseException e) {
        }

        Myview = (ListView) findViewById(R.id.list_of_want);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        // The adapter is attached first, so the notifyDataSetChanged in the load callback has a
        // list to refresh.
        displayMonets();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // защита от повторного нажатия в течение секунды
                if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                    MyCode.button_pressed = System.currentTimeMillis();
                    if (status == false)
                        addOffer();
                    else
                        delOffer();
                }
            }
        });
    }

    // ключ проверки запросов к серверу (как в WantActivity)
    private void putKey(HashMap<String, Object> params) {
        // Adds one entry to the request map, used by all three cloud calls. Its key is the MyKey
        // resource, and its value is DeCode.decode of GarryKey, with a key that DeCode.GetKey
        // builds from TrueKey and the ten characters at indices 4 to 13 of default_web_client_id.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
    }

    // Добавляем своё предложение: в начале поля можно указать цену, остальное - комментарий
    private void addOffer() {
        String text = input.getText().toString().trim();
        float myprice = price;
        String comment = text;
        // The regex accepts an optional leading number with a dot or comma decimal part, optional
        // whitespace, then the rest; DOTALL lets the rest span lines. "12,5 mint" gives price 12.5
        // and comment "mint", "12abc" gives 12 and "abc", "100" gives 100 and an empty comment,
        // and "nice coin" does not match, so the intent price stays and the whole text is the
        // comment.
        Matcher m = Pattern.compile("^(\\d+(?:[.,]\\d+)?)\\s*(.*)$", Pattern.DOTALL).matcher(text);
        if (m.matches()) {
            // The comma is turned into a dot because Float.parseFloat only accepts a dot.
            myprice = Float.parseFloat(m.group(1).replace(',', '.'));
            comment = m.group(2).trim();
        }
        String email = mAuth.getCurrentUser().getEmail();
        // A missing e-mail is sent as an empty string rather than null.
        if (email == null) email = "";

        // Hidden while the request runs so it cannot be sent twice. callChange shows it again on
        // failure, and the reload after success shows it with the new icon.
        fab.setVisibility(View.INVISIBLE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("idMonet", id_monet);
        params.put("NameMonet", info_name);
        // Pic carries the reverse image name, which is null when that extra was absent.
        params.put("Pic", str_revers);
        params.put("Price", myprice);
        params.put("Razdel", t_razdel.getText().toString());
        params.put("YearMint", info_year);
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put("Quality", qulity);
        params.put("Comment", comment);
        params.put("Email", email);
        putKey(params);
        callChange(getResources().getString(R.string.AddBuy), params);
    }

    // Удаляем своё предложение
    private void delOffer() {
        fab.setVisibility(View.INVISIBLE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Deletion names only the coin id and the current UID, so it targets the user's own offer
        // for this coin.
        params.put("idMonet", id_monet);
        params.put("UID", mAuth.getCurrentUser().getUid());
        putKey(params);
        callChange(getResources().getString(R.string.DelBuy), params);
    }

    /**
     * On failure it shows the server message and restores the fab, leaving status and the icon as
     * they were. On success it clears the input, reloads the list (which recomputes status, the
     * icon and the input's visibility) and sets RESULT_OK so the caller can tell that something
     * changed.
     */
    private void callChange(String functionName, HashMap<String, Object> params) {
        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<Object>() {
            public void done(Object response, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                    fab.setVisibility(View.VISIBLE);
                } else {
                    input.setText("");
                    displayMonets();
                    setResult(RESULT_OK);
                }
            }
        });
    }

    private void displayMonets() {
        // When the user has signed out, it returns before any dialog appears, so nothing is left
        // spinning.
        if (mAuth.getCurrentUser() == null) return;
        final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
        WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
        // A non-cancelable spinner blocks the screen until the callback dismisses it.
        WaitingDialog.setCancelable(false);
        WaitingDialog.show();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("idMonet", id_monet);
        putKey(params);
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyMonet), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> response, ParseException e) {
                // The dialog is dismissed before the outcome is checked. If both the response and
                // the exception are null, only the dismissal happens and the controls stay as they
                // were.
                if (WaitingDialog != null && WaitingDialog.isShowing())
                    WaitingDialog.dismiss();
                if (e != null) {
                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                    // After a failed load both controls are hidden, so adding or deleting waits
                    // for a later successful load.
                    fab.setVisibility(View.INVISIBLE);
                    input.setVisibility(View.INVISIBLE);
                } else if (response != null) {
                    DisplayMonet_list.clear();
                    // status is reset before the loop so it reflects this response alone and not
                    // an earlier one.
                    status = false;
                    for (ParseObject ns : response) {
                        // The Certified_TO pointer supplies the name, city and photo. Offers
                        // without it are skipped entirely and never set status, even when they
                        // carry the user's UID.
                        ParseObject profile = ns.getParseObject("Certified_TO");
                        //Учитываем только записи с привязанным пользователем
                        if (profile == null) continue;
                        DisplayMonet item = new DisplayMonet();
                        item.messageUser = nz(profile.getString("displayname"));
                        item.messageCountry = nz(profile.getString("city"));
                        item.messageFoto = nz(profile.getString("img"));
                        // The UID and Time field names come from string resources, while Price,
                        // Quality, Comment and Email are literal names.
                        item.messageUid = nz(ns.getString(getResources().getString(R.string.UID)));
                        if (item.messageUid.equals(mAuth.getCurrentUser().getUid()))
                            status = true;
                        Date date = ns.getDate(getResources().getString(R.string.Time));
                        // A missing date becomes 0, which the list then formats as the epoch
                        // instant.
                        item.messageTime = (date == null) ? 0 : date.getTime();
                        Number p = ns.getNumber("Price");
                        item.messagePrice = (p == null) ? 0 : p.floatValue();
                        // offerText shows the quality only for a value above 0, so 0 displays
                        // nothing.
                        item.quality = ns.getInt("Quality");
                        item.messageComment = nz(ns.getString("Comment"));
                        item.messageEmail = nz(ns.getString("Email"));
                        DisplayMonet_list.add(item);
                    }
                    fab.setVisibility(View.VISIBLE);
                    // bminus marks the remove action and bfloat the add action, matching the fab
                    // branch for the same status.
                    fab.setImageResource(status ? R.drawable.bminus : R.drawable.bfloat);
                    input.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Turns a null field into an empty string, so the adapter and offerText can call equals and
     * length on it without null checks.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // Текст предложения: город, цена, качество, комментарий, e-mail
    private String offerText(DisplayMonet m) {
        // Starts with the city. Each later part gets a newline only when something precedes it, so
        // no line is blank. With an empty city, price 12.5 and comment "mint", the result is the
        // formatted price, a newline, then "mint".
        StringBuilder sb = new StringBuilder(m.messageCountry);
        if (m.messagePrice > 0)
            sb.append(sb.length() > 0 ? "\n" : "").append(getResources().getString(R.string.wantbuy_price, m.messagePrice));
        // Quality is an index into ListQuality. Index 0 and values past the end are left out.
        String[] qualities = getResources().getStringArray(R.array.ListQuality);
        if (m.quality > 0 && m.quality < qualities.length)
            sb.append(sb.length() > 0 ? "\n" : "").append(qualities[m.quality]);
        if (m.messageComment.length() > 0)
            sb.append(sb.length() > 0 ? "\n" : "").append(m.messageComment);
        if (m.messageEmail.length() > 0)
            sb.append(sb.length() > 0 ? "\n" : "").append(m.messageEmail);
        return sb.toString();
    }

    //Адаптер для списка предложений (строки wanthave)
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context c) {
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return DisplayMonet_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DisplayMonet.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder class from WantActivity. It is stored as the view's tag, so
            // recycled rows skip findViewById.
            WantActivity.ViewHolderWant viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.wanthave, null);
                viewHolder = new WantActivity.ViewHolderWant();
                viewHolder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                viewHolder.messageUser = (TextView) convertView.findViewById(R.id.message_user);
                viewHolder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.fotouser);
                viewHolder.liner = (LinearLayout) convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WantActivity.ViewHolderWant) convertView.getTag();
            }
            //новые сверху
            DisplayMonet m = DisplayMonet_list.get(getCount() - position - 1);

            // The user's own offer is drawn on blue and all others on white. Both colours are set
            // each time because rows are recycled.
            if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getUid().equals(m.messageUid))
                viewHolder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
            else
                viewHolder.liner.setBackgroundColor(getResources().getColor(R.color.White));

            // Picasso loads the photo URL, fitted and cropped round, with deffoto on error. An
            // empty URL shows deffoto directly without a request.
            if (!m.messageFoto.equals(""))
                Picasso.get().load(m.messageFoto).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(viewHolder.image);
            else
                viewHolder.image.setImageResource(R.drawable.deffoto);

            viewHolder.messageText.setText(m.messageUser);//имя пользователя
            viewHolder.messageUser.setText(offerText(m));//город и предложение
            viewHolder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", m.messageTime));
            return convertView;
        }
    }
}
