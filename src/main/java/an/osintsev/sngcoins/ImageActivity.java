package an.osintsev.sngcoins;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

/**
 * Картинка разновидности. Extra an.osintsev.sngcoins.img = R.string.imagerazn + имя + ".jpg"
 * (так передаёт RaznovidActivity); показывается assets/razn/<имя>.gif.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_image);
        ImageView image = findViewById(R.id.image_razn);

        String img = getIntent().getStringExtra("an.osintsev.sngcoins.img");
        String name = pictureName(img);
        if (name.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.errorimg), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            InputStream is = getAssets().open("razn/" + name + ".gif");
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            image.setImageDrawable(d);
        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errorimg) + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // Имя картинки: последний элемент адреса без расширения
    static String pictureName(String img) {
        if (img == null) return "";
        String name = img.substring(img.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        if (name.equals("..")) return "";
        return name;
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
