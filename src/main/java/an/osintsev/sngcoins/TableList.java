/*
 * Builds a list screen of coin sections that shows only the sections the user has left enabled in
 * the default preferences. onCreate reads fifteen per-section flags into mBool and collects the
 * indices of the enabled ones into listRazdel. It then hands that list to an inner adapter, which
 * maps each row to a name in the razdel_table string array. Tapping a row starts TableActivity
 * with the section index taken from listRazdel, so the row position and the section number differ
 * whenever an earlier section is switched off. The action-bar home button acts as back.
 */
package an.osintsev.sngcoins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class TableList extends AppCompatActivity {
    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    boolean mozg = false;                                       // тип мозговой активности
    private SharedPreferences mSettings;
    private SharedPreferences sp; //Настройки
    private ListView gridview;                       // элемент в activity
    /**
     * Maps list row position to section number; it is filled once in onCreate and read by both the
     * adapter and the click listener.
     */
    private ArrayList<Integer> listRazdel;
    /**
     * The index order fixes the section numbering used below: entry i is both a position in
     * razdel_table and the number sent to TableActivity, so the assignments in onCreate must keep
     * this order.
     */
    final boolean[] mBool = new boolean[15];          //Разделы, включённые в настройках
    private myAdapter mAdapter;                     // пишем свой адаптер

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_main);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        //Считаем настройки
        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
        mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
        mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true);
        mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
        mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true);
        mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
        mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
        mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
        mBool[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
        mBool[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
        mBool[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true);
        mBool[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true);
        // ArrayList для списка
        listRazdel = new ArrayList<>();
        // Each flag defaults to true when its key was never saved, so a fresh install lists all
        // fifteen sections. Example: with only Armenia (1) and Ukraine (9) enabled, listRazdel
        // becomes [1, 9], and row 1 then shows razdel_table[9].
        for (int i = 0; i < mBool.length; i++) {
            // если раздел включён в настройках
            if (mBool[i]) {
                // добавляем номер раздела
                listRazdel.add(i);
            }
        }

        gridview = (ListView) findViewById(R.id.listTable);
        // подключаем адаптер к списку
        mAdapter = new myAdapter(this);
        // The adapter reads listRazdel directly, so the list must be filled before setAdapter; it
        // is built only in onCreate, so preference changes show up only when the activity is
        // created again.
        gridview.setAdapter(mAdapter);
        // вешаем обработчик на нажатие
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
        setTitle(getResources().getString(R.string.action_table));
    }

    /**
     * Translates the tapped row into its section number before starting TableActivity; passing the
     * position itself would open the wrong section whenever an earlier section is disabled.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Создаем Intent для вызова другой Activity
            Intent intent = new Intent(TableList.this, TableActivity.class);
            // Передаем номер выбранного раздела
            intent.putExtra("an.osintsev.sngcoins.Table.id_general", listRazdel.get(position));
            // Both extras carry the same section number from listRazdel, not the row position.
            intent.putExtra("an.osintsev.sngcoins.Table.position", listRazdel.get(position));
            // запускаем Activity
            startActivity(intent);
        }
    };  // Событие нажатие на кнопке выбор из списка

    //Обработка нажатия кнопки "назад" в заголовке
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the up arrow as consumed; it delegates to onBackPressed, so it
        // behaves like the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Адаптер для списка разделов
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        // создаем конструктор для нашего адаптера
        public myAdapter(Context c) {
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // The row count follows the filtered list, so disabled sections get no row at all.
            return listRazdel.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row position, not the section number; a caller wanting the section must
            // look it up in listRazdel.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // проверяем, первый раз мы вызываем или нет
            if (view == null) {

                // A recycled row is reused as it is, so the row's text and colour below must be
                // set on every call, not only when inflating.
                view = mLayoutInflater.inflate(R.layout.table_colection, null);
            }
            TextView nameView = view
                    .findViewById(R.id.nameTable);
            int razdelpos = listRazdel.get(position);
            // вставляем в нее запись из массива
            nameView.setText(getResources().getStringArray(R.array.razdel_table)[razdelpos]);
            nameView.setTextColor(getResources().getColor(R.color.Black));

            return view;
        }
    }
}
