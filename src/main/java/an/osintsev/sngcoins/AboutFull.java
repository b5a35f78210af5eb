/*
 * Shows a fixed layout and closes the activity when onClick is called with any view.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AboutFull extends Activity {
          @Override
          protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.aboutfull_pro);
          }

          public void onClick(View view){
                    finish();
          }
}
