/*
 * Lets the user edit a currency exchange rate stored as a string in the "mysettings" preferences;
 * onCreate shows the saved value, or the kyrs resource as default, and button_Click saves and
 * closes on OK or closes without saving on Cancel.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class ValueEdit extends Activity{
    private final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;
    TextView t_edite, t_info;
    private String text_edite;
    private String nametilt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceedite);
        //По умолчанию на элементы экрана не будет вызываться клавиатура
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        t_edite = (TextView) findViewById(R.id.e_edite);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // The rate is kept as text, so whatever string passes the check below is stored exactly as
        // typed.
        text_edite = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        nametilt = getResources().getString(R.string.valuecurrency);
        t_info = findViewById(R.id.textInfoEdite);
        t_info.setVisibility(View.GONE);
        t_edite.setText(text_edite);

        setTitle(nametilt);
    }
    // обработка нажатий кнопок
    public void button_Click(View v) {
        switch (v.getId()) {

            case R.id.edite_ok:
                //Сохраняем курс валюты
                try {
                    //Проверка на корректность числа
                    if (!t_edite.getText().toString().equals("")) {
                        // The parse only validates and its result is discarded. Input such as
                        // "abc" throws here, so the save and finish are skipped, the screen stays
                        // open and the catch shows a toast.
                        Float.parseFloat(t_edite.getText().toString());
                        //Сохрнаяем данные в настройках
                        SharedPreferences.Editor prefEdit = mSettings.edit();
                        prefEdit.putString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), t_edite.getText().toString());
                        // commit writes synchronously, so the new rate is stored before the screen
                        // closes.
                        prefEdit.commit();
                    }
                    // An empty field also reaches this call, which closes the screen without
                    // touching the stored value.
                    finish();
                } catch (Throwable t) {
                    Toast.makeText(this, getResources().getString(R.string.msg_editeprice) + " .", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.edite_cancel:
                finish();
                break;
        }
    }
}
