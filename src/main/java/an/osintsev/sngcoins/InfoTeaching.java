package an.osintsev.sngcoins;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Инструкция по покупке Pro-версии через страницу оплаты (меню Full3), текст из ресурсов.
 */
public class InfoTeaching extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_info_teaching);
        setTitle(getResources().getString(R.string.teaching_title));

        TextView t_text = findViewById(R.id.teaching_text);
        t_text.setText(getResources().getString(R.string.teaching_text));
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
}
