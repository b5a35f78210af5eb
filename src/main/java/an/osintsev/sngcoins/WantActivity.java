/*
 * Shows, for one coin, the users who have it or want it, and lets the signed-in user add or remove
 * themselves through Parse cloud functions. onCreate reads the coin details from the intent and
 * shows them with reverse and obverse images from assets. When a Firebase user is signed in, it
 * calls displayMonets to load the list. displayMonets fills DisplayMonet_list, sets status from
 * whether the current user appears in it, and reveals the floating button with a plus or minus
 * icon. The button calls the add or delete function chosen by status and type, and a successful
 * call reloads the list.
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

public class WantActivity extends Activity {
    /**
     * type comes from the intent with -1 as its default; only 0 selects the "have" functions and
     * title, so a missing extra behaves as "want".
     */
    private int id_monet, id_general, type = 0;
    private float price = 0;
    private String info_year = "";
    private String info_name = "";
    private String str_revers = "";
    private String str_avers = "";
    /**
     * True when the current user's UID was found in the last loaded list; it decides whether the
     * button adds or removes, and only a successful displayMonets updates it.
     */
    private boolean status = false;
    TextView t_year, t_name, t_razdel;
    ImageView imagerevers, imageavers, fab;
    EditText input;
    private FirebaseAuth mAuth;
    /**
     * Kept in the order the server returned; the adapter shows it reversed.
     */
    private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<DisplayMonet>();
    private ListView Myview;
    private myAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.want_main);
        //По умолчанию на элементы экрана не будет вызываться клавиатура
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Читаем входящие значения
        Intent intent = getIntent();
        // -1 marks a missing extra; id_monet is sent unchanged to every cloud function.
        id_monet = intent.getIntExtra("an.osintsev.sngcoins.id_monet", -1);
        //id раздела
        id_general = intent.getIntExtra("an.osintsev.sngcoins.id_general", -1);
        // Хочет или имеет
        type = intent.getIntExtra("an.osintsev.sngcoins.type", -1);

        imagerevers = (ImageView) findViewById(R.id.iconrevers);
        imageavers = (ImageView) findViewById(R.id.iconavers);

        str_revers = intent.getStringExtra("an.osintsev.sngcoins.strrevers");
        str_avers = intent.getStringExtra("an.osintsev.sngcoins.stravers");

        // Год выпуска монеты
        info_year = intent.getStringExtra("an.osintsev.sngcoins.info_year");
        t_year = (TextView) findViewById(R.id.info_year);
        t_year.setText(info_year);

        // Имя монеты
        info_name = intent.getStringExtra("an.osintsev.sngcoins.info_name");
        price = intent.getFloatExtra("an.osintsev.sngcoins.price", 0);
        t_name = (TextView) findViewById(R.id.info_name);
        t_name.setText(info_name);

        input = (EditText) findViewById(R.id.input);
        input.setVisibility(View.INVISIBLE);

        // The bounds check stops an unknown section, including the -1 default, from indexing past
        // save_razdel; the text shown here is also what the add call sends as "Razdel".
        t_razdel = (TextView) findViewById(R.id.info_razdel);
        //Раздел монет
        if (id_general >= 0 && id_general < getResources().getStringArray(R.array.save_razdel).length)
            t_razdel.setText(getResources().getStringArray(R.array.save_razdel)[id_general]);
        else
            t_razdel.setText("");

        // Both images share one try, so a failure opening the reverse image also skips the obverse
        // one, while a null name just hides its view; ".gif" is appended to each asset name before
        // opening.
        try {
            // get input stream
            if (str_revers != null) {
                InputStream ims = getAssets().open(str_revers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(d);
            } else
                imagerevers.setVisibility(View.GONE);

            // get input stream
            if (str_avers != null) {
                InputStream ims = getAssets().open(str_avers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(d);
            } else
                imageavers.setVisibility(View.GONE);
        } catch (final Throwable t) {
            // The toast text is the alert string followed by the throwable's toString.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(WantActivity.this, getString(R.string.alert) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

        if (type == 0)
            setTitle(getResources().getString(R.string.bHaveMonet));
        else
            setTitle(getResources().getString(R.string.bWantMonet));

        mAuth = FirebaseAuth.getInstance();
        // finish only schedules closing, so onCreate still goes on to set up the button below;
        // Myview and mAdapter stay unset and displayMonets is not called on this path.
        if (mAuth.getCurrentUser() == null)
            finish();
        else {
            try {
                //Ошибку обновления статуса онлайн игнорируем
                MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(), this);
            } catch (com.parse.ParseException e) {

            }

            //Адаптер для списка
            Myview = (ListView) findViewById(R.id.list_of_want);
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);

            // The first load also decides when the button becomes visible; until a load succeeds
            // the button stays hidden.
            displayMonets();
        }

        fab = (ImageView) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.bfloat);
        // Starts hidden so that no add or remove can be sent before status is known from a
        // completed load.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            // The debounce uses the shared MyCode.button_pressed timestamp, and a tap less than
            // 1000 ms after the last recorded press is ignored. Example: with the last press at
            // 5000 ms, a tap at 5800 ms fails the check because 6000 is not below 5800, so nothing
            // happens.
            @Override
            public void onClick(View view) {
                // защита от повторного нажатия в течение секунды
                if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                    // Hiding the fab blocks further taps until a refreshed list shows it again. A
                    // failed add or remove shows it again at once, so the user can retry.
                    fab.setVisibility(View.INVISIBLE);

                    // The press time is recorded before the request starts, so a second tap within
                    // a second is dropped even while the call is still running.
                    MyCode.button_pressed = System.currentTimeMillis();
                    // status false means the user is not listed yet, so the tap adds them; true
                    // means the tap removes them.
                    if (status == false) {
                        //Доавляем себя в список
                        String functionName;
                        if (type == 0)
                            functionName = getResources().getString(R.string.AddHave);
                        else
                            functionName = getResources().getString(R.string.AddWant);
                        //формируем параметры
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // The add call sends the coin's details along with the user id; the delete
                        // call below sends only idMonet, UID and the check key.
                        params.put("idMonet", id_monet);
                        params.put("NameMonet", info_name);
                        params.put("Pic", str_revers);
                        params.put("Price", price);
                        params.put("Razdel", t_razdel.getText().toString());
                        params.put("YearMint", info_year);
                        params.put("UID", mAuth.getCurrentUser().getUid());
                        //ключ проверки запросов к серверу
                        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                        //Запускаем  функцию с проверкой
                        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<List<ParseObject>>() {
                            // Runs once the call finishes. On success the list is reloaded, which
                            // recomputes status and shows the button again with the matching icon.
                            public void done(List<ParseObject> response, ParseException e) {
                                if (e != null) {
                                    MyCode.alert(e.getMessage(), WantActivity.this);
                                    fab.setVisibility(View.VISIBLE);
                                } else {
                                    //обновляем значения
                                    displayMonets();
                                    // RESULT_OK tells the calling activity that the have/want list
                                    // changed when this screen returns.
                                    setResult(RESULT_OK);
                                }
                            }
                        });

                    } else {
                        String functionName;
                        if (type == 0)
                            functionName = getResources().getString(R.string.DelHave);
                        else
                            functionName = getResources().getString(R.string.DelWant);
                        //формируем параметры
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("idMonet", id_monet);
                        params.put("UID", mAuth.getCurrentUser().getUid());
                        //ключ проверки запросов к серверу
                        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                        //Запускаем  функцию с проверкой
                        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<List<ParseObject>>() {
                            // On failure the button comes back with its old icon, because status
                            // is unchanged until a reload succeeds.
                            public void done(List<ParseObject> response, ParseException e) {
                                if (e != null) {
                                    MyCode.alert(e.getMessage(), WantActivity.this);
                                    fab.setVisibility(View.VISIBLE);
                                } else {
                                    //обновляем значения
                                    displayMonets();
                                    setResult(RESULT_OK);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Loads the have or want list for id_monet and rebuilds DisplayMonet_list from it, then
     * updates status, the button icon and the adapter. A modal spinner covers the screen until the
     * callback runs. If no user is signed in, nothing is requested and nothing changes.
     */
    private void displayMonets() {
        //Получить список пользователей
        String functionName;
        if (type == 0)
            functionName = getResources().getString(R.string.GetHaveMonet);
        else
            functionName = getResources().getString(R.string.GetWantMonet);

        if (mAuth.getCurrentUser() != null) {
            // The dialog is not cancelable, so the user cannot act on the stale list or button
            // while the request runs.
            final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            //формируем параметры
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("idMonet", id_monet);
            //ключ проверки запросов к серверу
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                    DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            //Запускаем  функцию с проверкой
            ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<List<ParseObject>>() {
                public void done(List<ParseObject> response, ParseException e) {
                    // Удаляем диалог
                    if (WaitingDialog != null && WaitingDialog.isShowing())
                        WaitingDialog.dismiss();
                    // On error the button is hidden, so membership cannot be toggled against a
                    // list that failed to load; a null response with no error changes nothing and
                    // leaves the button as it was.
                    if (e != null) {
                        MyCode.alert(e.getMessage(), WantActivity.this);
                        fab.setVisibility(View.INVISIBLE);
                    } else if (response != null) {
                        //Раз сумели подключиться заполняем таблицу
                        DisplayMonet_list.clear();
                        //Статус пользователя в списке
                        status = false;
                        // Clearing the list and resetting status first means the result reflects
                        // only this response; for example, after a successful delete the user's
                        // UID is no longer found and status becomes false.
                        for (ParseObject ns : response) {
                            //Учитываем только записи с привязанным пользователем
                            if (ns.getParseObject("Certified_TO") != null) {
                                DisplayMonet item = new DisplayMonet();
                                //Получаем данные с сервера
                                item.messageUser = ns.getParseObject("Certified_TO").getString("displayname");
                                // Empty strings replace a missing name, city or photo, so the
                                // adapter can compare and display them without null checks.
                                if (item.messageUser == null)
                                    item.messageUser = "";

                                item.messageCountry = ns.getParseObject("Certified_TO").getString("city");
                                if (item.messageCountry == null)
                                    item.messageCountry = "";

                                item.messageFoto = ns.getParseObject("Certified_TO").getString("img");
                                if (item.messageFoto == null)
                                    item.messageFoto = "";

                                item.messageUid = ns.getString(getResources().getString(R.string.UID));
                                if (item.messageUid.equals(mAuth.getCurrentUser().getUid()))
                                    //Если этот пользователь есть в списом
                                    status = true;

                                // A missing time becomes 0, which the adapter formats as the start
                                // of the epoch.
                                Date date = ns.getDate(getResources().getString(R.string.Time));
                                if (date == null)
                                    item.messageTime = 0;
                                else
                                    item.messageTime = date.getTime();

                                DisplayMonet_list.add(item);
                            }
                        }
                        fab.setVisibility(View.VISIBLE);
                        // A minus icon shows when the user is listed and a tap removes them; a
                        // plus icon shows otherwise and a tap adds them.
                        if (status)
                            fab.setImageResource(R.drawable.bminus);
                        else
                            fab.setImageResource(R.drawable.bfloat);
                        // notifyDataSetChanged makes the ListView redraw from the rebuilt
                        // DisplayMonet_list.
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    //Адаптер для списка пользователей
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        // создаем конструктор для нашего адаптера
        public myAdapter(Context c) {
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return DisplayMonet_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are mapped back to front with index = count - position - 1, so with 3 entries
            // row 0 shows entry 2 and row 2 shows entry 0.
            ViewHolderWant viewHolder;
            // проверяем, первый раз мы вызываем или нет
            if (convertView == null) {
                // Child views are looked up once per inflated row and cached in a ViewHolderWant
                // tag; recycled rows fetch the holder back with getTag.
                convertView = mLayoutInflater.inflate(R.layout.wanthave, null);//Создание
                viewHolder = new ViewHolderWant();
                viewHolder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                viewHolder.messageUser = (TextView) convertView.findViewById(R.id.message_user);
                viewHolder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.fotouser);
                viewHolder.liner = (LinearLayout) convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderWant) convertView.getTag();
            }
            //элементы идут в обратном порядке нам нужно наоборот
            int index = getCount() - position - 1;

            //ПРоверяем статус, если наш статус то выделяем цветом
            if (mAuth.getCurrentUser().getUid().equals(DisplayMonet_list.get(index).messageUid)) {
                // The current user's own entry gets a blue background and others get white; both
                // branches must set it because rows are recycled.
                viewHolder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
            } else {
                viewHolder.liner.setBackgroundColor(getResources().getColor(R.color.White));
            }
            // Picasso loads the photo URL fitted to the view, passes it through
            // CircularTransformation(0) and falls back to deffoto on error; an empty URL shows
            // deffoto directly.
            if (!DisplayMonet_list.get(index).messageFoto.equals(""))
                Picasso.get().load(DisplayMonet_list.get(index).messageFoto).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(viewHolder.image);
            else
                viewHolder.image.setImageResource(R.drawable.deffoto);

            // The city goes into the messageUser view and the name into messageText, so the view
            // names do not match the fields they show.
            viewHolder.messageUser.setText(DisplayMonet_list.get(index).messageCountry);//город пользователя
            viewHolder.messageText.setText(DisplayMonet_list.get(index).messageUser);//имя пользователя
            // The stored millisecond time is formatted as day-month-year followed by a 24-hour
            // clock time.
            viewHolder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", DisplayMonet_list.get(index).messageTime));
            return convertView;
        }
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById calls on recycled
     * rows.
     */
    static class ViewHolderWant {
        TextView messageText;
        TextView messageUser;
        TextView messageTime;
        ImageView image;
        LinearLayout liner;
    }
}
