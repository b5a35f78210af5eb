/*
 * Shows the about screen: loads its layout, sets the window title from one string resource and
 * fills its single text view with the symbol-notation text from another.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutCollection extends Activity {
          TextView t_full;

          @Override
          protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.aboutfull);
                    t_full =findViewById(R.id.textFULL);
                    setTitle(getResources().getString(R.string.aboutcollection));
                    t_full.setText(getResources().getString(R.string.symbolnotations));
          }

}
