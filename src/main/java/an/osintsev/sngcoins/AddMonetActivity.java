/*
 * Lets the user set how many of one coin they own and returns that count. onCreate titles the
 * screen with the coin name, shows the incoming count and wires the text watcher, the key listener
 * and the minus and plus images, all of which write kol_monet. Each update also picks one of three
 * field backgrounds from the count. On OK, button_Click returns kol_monet with RESULT_OK; cancel
 * closes without a result.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class AddMonetActivity extends Activity implements  TextWatcher{
          private int kol_monet;
          EditText nmon;
          @Override
          public void onCreate(Bundle savedInstanceState){
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.addmonet);
                    nmon = (EditText) findViewById(R.id.kolmonet);

                    nmon.setKeyListener(DigitsKeyListener.getInstance());
                    nmon.addTextChangedListener(this);
                    // A missing count extra gives -1, which is shown as "-1" and treated as below
                    // one by the background rule.
                    kol_monet = getIntent().getIntExtra("an.osintsev.sngcoins.kol_monet", -1);
                    setTitle(getIntent().getStringExtra("an.osintsev.sngcoins.name_monet"));

                    // Runs after the watcher is added, so afterTextChanged parses this initial
                    // value back into kol_monet.
                    nmon.setText(Integer.toString(kol_monet));
                    nmon.setOnKeyListener(new View.OnKeyListener() {
                              @Override
                              public boolean onKey(View v, int keyCode, KeyEvent event) {
                                        // Enter on key-down, or plus on any action, parses the
                                        // field into kol_monet and consumes the event. Anything
                                        // else returns false and gets default handling.
                                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER || keyCode== KeyEvent.KEYCODE_PLUS) {

                                                  if (!nmon.getText().toString().equals("")) {
                                                            try {
                                                                      // Digits that exceed the int range, such as
                                                                      // "3000000000", throw here; the toast is shown and
                                                                      // kol_monet keeps its previous value.
                                                                      kol_monet = Integer.parseInt(nmon.getText().toString());
                                                                      if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                                                                      if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                                                                      if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);

                                                            } catch (Throwable e) {
                                                                      Toast.makeText(AddMonetActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                                                            }

                                                  }

                                                  return true;
                                        }


                                        return false;
                              }
                    });

                    ImageView left = (ImageView) findViewById(R.id.left);
                    ImageView right = (ImageView) findViewById(R.id.right);
                    // Exclusive background rule: above 1 gives buttonedit1, exactly 1 buttonedit0,
                    // below 1 buttonedit2; for example 5 shows buttonedit1.
                    if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                    if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                    if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);
                    right.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {

                                        kol_monet++;
                                        // setText fires afterTextChanged too, which re-parses the
                                        // same number and sets the same background again.
                                        nmon.setText(Integer.toString(kol_monet));
                                        if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                                        if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                                        if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);

                              }
                    });
                    left.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {


                                        // Stops the minus image at 0; a starting -1 cannot be
                                        // lowered or raised by this image.
                                        if(kol_monet>0) {
                                                  kol_monet--;
                                                  nmon.setText(Integer.toString(kol_monet));
                                                  if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                                                  if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                                                  if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);

                                        }
                              }
                    });


          }

          public void button_Click(View v) {
                    Intent intent = new Intent();
                    switch (v.getId()) {
                              case R.id.ok:
                                        // The count is returned under "kol.monet" with a dot, not
                                        // the underscore key it arrived under.
                                        intent.putExtra("an.osintsev.sngcoins.kol.monet", kol_monet);
                                        setResult(RESULT_OK, intent);
                                        finish();

                                        break;

                              case R.id.cancel:
                                        // Closing without setResult gives the caller
                                        // RESULT_CANCELED, so the stored count is not changed.
                                        finish();

                                        break;

                    }
          }

          /**
           * Parses typed text into kol_monet. Empty text counts as 0 and gets the below-one
           * background.
           */
          public void afterTextChanged(Editable s) {

                    if (!nmon.getText().toString().equals("")) {
                              try {
                                        kol_monet = Integer.parseInt(nmon.getText().toString());
                                        if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                                        if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                                        if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);
                              } catch (Throwable e) {
                                        Toast.makeText(AddMonetActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                              }

                    } else {
                              kol_monet = 0;
                              nmon.setBackgroundResource(R.drawable.buttonedit2);

                    }

          }

          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }


          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }


}
