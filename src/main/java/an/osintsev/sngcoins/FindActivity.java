package an.osintsev.sngcoins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Форма поиска: по названию и/или году находит монеты своим параметризованным запросом
 * и открывает SearchActivity с условием " where monets._id in (...)".
 * Текст пользователя в SQL-текст не попадает.
 */
public class FindActivity extends AppCompatActivity {
    private final String DB_NAME = "sng.db";
    private final String APP_PREFERENCES = "mysettings";
    private EditText e_name, e_year;
    private int path = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_find);
        setTitle(getResources().getString(R.string.find_title));

        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        e_name = findViewById(R.id.find_name);
        e_year = findViewById(R.id.find_year);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Кнопка "Найти"
    public void ClickFind(View v) {
        String name = e_name.getText().toString().trim();
        String year = e_year.getText().toString().trim();
        // пустую форму не принимаем
        if (name.length() == 0 && year.length() == 0) {
            Toast.makeText(this, R.string.find_empty, Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<Integer> ids;
        try {
            ids = findIds(name, year);
        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errorany) + t.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        if (ids.isEmpty()) {
            Toast.makeText(this, R.string.find_nothing, Toast.LENGTH_LONG).show();
            return;
        }

        // условие для SearchActivity только из _id (целые числа)
        StringBuilder where = new StringBuilder(" where monets._id in (");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) where.append(',');
            where.append(ids.get(i).intValue());
        }
        where.append(')');

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("an.osintsev.sngcoins.sql_query", where.toString());
        startActivity(intent);
    }

    // Поиск _id монет: значения передаются параметрами
    private ArrayList<Integer> findIds(String name, String year) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("select monets._id from monets where 1=1");
        if (name.length() > 0) {
            sql.append(" and (monets.name_ru like ? or monets.name_en like ?)");
            args.add("%" + name + "%");
            args.add("%" + name + "%");
        }
        if (year.length() > 0) {
            sql.append(" and monets.year like ?");
            args.add("%" + year + "%");
        }
        sql.append(" order by monets._id");

        ExternalDbOpenHelper dbOpenHelper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            cursor = database.rawQuery(sql.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
            if (dbOpenHelper != null) dbOpenHelper.close();
        }
        return ids;
    }
}
