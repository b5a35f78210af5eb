package an.osintsev.sngcoins;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * О программе: текст из ресурсов и версия из BuildConfig.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_about);
        setTitle(getResources().getString(R.string.about_title));

        TextView t_version = findViewById(R.id.about_version);
        t_version.setText(getResources().getString(R.string.about_version, BuildConfig.VERSION_NAME));
        TextView t_text = findViewById(R.id.about_text);
        t_text.setText(getResources().getString(R.string.about_text));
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
