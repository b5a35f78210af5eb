/*
 * Edits one coin's owned count, quality and comment, then hands them back to the caller. onCreate
 * reads the intent extras, fills the views and wires the count field, the minus and plus images
 * and, when the quality preference is on, a quality icon that opens AddQualityActivity. The count
 * lives in kol_monet and is updated by the text watcher, the key listener and both arrow images;
 * its value picks one of three field backgrounds. onActivityResult takes the grade chosen in the
 * picker, and button_Click packs count, quality and comment into the result when OK is pressed.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AddActivity  extends Activity implements TextWatcher{
          ImageView iquality;
          TextView t_name, t_comment, t_q;
          private String  text_comment, nametilt;
          /**
           * id holds the "id_monet" extra and goes back under that key; id_monet holds the "id"
           * extra and is only sent to the info screen; quality uses 1 to 9 for grades and anything
           * else for no grade.
           */
          private int kol_monet, id, quality, id_monet;
          EditText nmon;
          /**
           * Set from the quality preference in onCreate, defaulting to true when the preference
           * was never stored.
           */
          boolean b_quality = true;
          private SharedPreferences sp;


          @Override
          public void onCreate(Bundle savedInstanceState){
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.add);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    nmon = (EditText) findViewById(R.id.kolmonet);
                    iquality = (ImageView) findViewById(R.id.iconQuality);
                    t_comment =  (TextView) findViewById(R.id.e_comment);
                    t_name = (TextView) findViewById(R.id.textName);
                    t_q = (TextView) findViewById(R.id.textQ);
                    sp = PreferenceManager.getDefaultSharedPreferences(this);
                    b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
                    // A missing count extra gives -1, which the field then shows as "-1" and the
                    // background rule treats as below one.
                    kol_monet = getIntent().getIntExtra("an.osintsev.sngcoins.kol_monet", -1);
                    id = getIntent().getIntExtra("an.osintsev.sngcoins.id_monet", -1);
                    id_monet = getIntent().getIntExtra("an.osintsev.sngcoins.id", -1);
                    quality = getIntent().getIntExtra("an.osintsev.sngcoins.quality", -1);
                    // The comment extra must be present: getStringExtra returns null when it is
                    // absent, and the replace call below would then throw.
                    text_comment = getIntent().getStringExtra("an.osintsev.sngcoins.comment");
                    nametilt = getIntent().getStringExtra("an.osintsev.sngcoins.name_monet");
                    t_name.setText(nametilt);

                    // line breaks in stored comments are encoded as "(%*)"
                    t_comment.setText(text_comment.replace("(%*)","\n"));
                    // With the preference off, the icon and its label are hidden and no click
                    // listener is attached, so quality stays as received and is returned
                    // unchanged.
                    if(b_quality) {
                              // Quality 3 shows q_f and 9 shows q_copy; 0, -1 or any value above 9
                              // falls to the default q_zero icon.
                              switch (quality) {
                                        case 1:
                                                  iquality.setImageResource(R.drawable.q_g);
                                                  break;
                                        case 2:
                                                  iquality.setImageResource(R.drawable.q_vg);
                                                  break;
                                        case 3:
                                                  iquality.setImageResource(R.drawable.q_f);
                                                  break;
                                        case 4:
                                                  iquality.setImageResource(R.drawable.q_vf);
                                                  break;
                                        case 5:
                                                  iquality.setImageResource(R.drawable.q_xf);
                                                  break;
                                        case 6:
                                                  iquality.setImageResource(R.drawable.q_unc);
                                                  break;
                                        case 7:
                                                  iquality.setImageResource(R.drawable.q_bu);
                                                  break;
                                        case 8:
                                                  iquality.setImageResource(R.drawable.q_proof);
                                                  break;
                                        case 9:
                                                  iquality.setImageResource(R.drawable.q_copy);
                                                  break;
                                        default:
                                                  iquality.setImageResource(R.drawable.q_zero);
                                                  break;

                              }
                              iquality.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                                  Intent intent = new Intent(AddActivity.this, AddQualityActivity.class);
                                                  intent.putExtra("an.osintsev.sngcoins.quality", quality);
                                                  intent.putExtra("an.osintsev.sngcoins.name_monet", nametilt);
                                                  // Request code 11009 is the one onActivityResult
                                                  // checks, together with result code 10 from the
                                                  // picker.
                                                  startActivityForResult(intent, 11009);
                                        }
                              });
                    }
                    else {
                           iquality.setVisibility(View.GONE);
                            t_q.setVisibility(View.GONE);

                    }

                    nmon.setKeyListener(DigitsKeyListener.getInstance());
                    // The watcher is added before the initial setText, so that setText already
                    // runs afterTextChanged, which parses the value back into kol_monet and sets
                    // the background.
                    nmon.addTextChangedListener(this);
                    nmon.setText(Integer.toString(kol_monet));
                    nmon.setOnKeyListener(new View.OnKeyListener() {
                              @Override
                              public boolean onKey(View v, int keyCode, KeyEvent event) {
                                        // && binds tighter than ||, so Enter counts only on
                                        // key-down while plus is handled on every action; both are
                                        // consumed by returning true.
                                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER || keyCode== KeyEvent.KEYCODE_PLUS) {

                                                  if (!nmon.getText().toString().equals("")) {
                                                            try {
                                                                      // Text too long for an int, such as "3000000000"
                                                                      // against the maximum 2147483647, throws here; the
                                                                      // toast is shown and kol_monet keeps its previous
                                                                      // value.
                                                                      kol_monet = Integer.parseInt(nmon.getText().toString());
                                                                      if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                                                                      if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                                                                      if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);

                                                            } catch (Throwable e) {
                                                                      Toast.makeText(AddActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                                                            }

                                                  }

                                                  return true;
                                        }


                                        return false;
                              }
                    });

                    ImageView left = (ImageView) findViewById(R.id.left);
                    ImageView right = (ImageView) findViewById(R.id.right);
                    // The three checks are exclusive: above 1 gives buttonedit1, exactly 1 gives
                    // buttonedit0, below 1 gives buttonedit2, so a starting count of 0 shows
                    // buttonedit2.
                    if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                    if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                    if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);
                    right.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {

                                        kol_monet++;
                                        // setText also fires afterTextChanged, which re-parses the
                                        // same number and repeats the background choice below.
                                        nmon.setText(Integer.toString(kol_monet));
                                        if (kol_monet >1) nmon.setBackgroundResource(R.drawable.buttonedit1);
                                        if (kol_monet<1) nmon.setBackgroundResource(R.drawable.buttonedit2);
                                        if (kol_monet==1) nmon.setBackgroundResource(R.drawable.buttonedit0);
                              }
                    });
                    left.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {


                                        // Keeps the minus image from going below 0; a count of -1
                                        // from a missing extra is left as is, and only typing or
                                        // the plus image raises it.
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

          /**
           * OK returns the values with RESULT_OK and closes; cancel closes without setResult, so
           * the caller gets RESULT_CANCELED; any other view id does nothing.
           */
          public void button_Click(View v) {
                    Intent intent = new Intent();
                    switch (v.getId()) {
                              case R.id.ok:
                              intent.putExtra("an.osintsev.sngcoins.id_monet", id);
                              // The count goes back under the key with a dot, "kol.monet", not the
                              // underscore key it arrived under, so the caller must read this key.
                              intent.putExtra("an.osintsev.sngcoins.kol.monet", kol_monet);
                              intent.putExtra("an.osintsev.sngcoins.quality", quality);
                              // Line breaks are turned back into "(%*)", the reverse of the
                              // decoding in onCreate, so the stored comment stays on one line.
                              intent.putExtra("an.osintsev.sngcoins.comment", t_comment.getText().toString().replace("\n","(%*)"));


                              setResult(RESULT_OK, intent);
                              finish();

                              break;

                              case R.id.cancel:
                                        finish();

                              break;

                    }
          }

          /**
           * Parses the typed text into kol_monet. Empty text counts as 0 and gets the below-one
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
                                        Toast.makeText(AddActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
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

          /**
           * Opens the info screen for the id_monet field, which came from the "id" extra, passing
           * it under the "id_monet" key.
           */
          public void info_Click (View v){
                    Intent intent = new Intent(AddActivity.this, OldFullMonetActivity.class);
                    intent.putExtra("an.osintsev.sngcoins.id_monet", id_monet);
                    startActivity(intent);
          }

          protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    // Only picker results with result code 10 and data are taken; leaving the
                    // picker any other way keeps the current quality and icon.
                    if (requestCode == 11009 && resultCode == 10 && data != null) {
                              quality = data.getIntExtra("an.osintsev.sngcoins.quality", -1);
                              // If the extra is missing, quality is already -1 here, the icon
                              // keeps the old grade and -1 is what OK will return.
                              if (quality != -1) {
                                        switch (quality) {
                                                  case 1:
                                                            iquality.setImageResource(R.drawable.q_g);
                                                            break;
                                                  case 2:
                                                            iquality.setImageResource(R.drawable.q_vg);
                                                            break;
                                                  case 3:
                                                            iquality.setImageResource(R.drawable.q_f);
                                                            break;
                                                  case 4:
                                                            iquality.setImageResource(R.drawable.q_vf);
                                                            break;
                                                  case 5:
                                                            iquality.setImageResource(R.drawable.q_xf);
                                                            break;
                                                  case 6:
                                                            iquality.setImageResource(R.drawable.q_unc);
                                                            break;
                                                  case 7:
                                                            iquality.setImageResource(R.drawable.q_bu);
                                                            break;
                                                  case 8:
                                                            iquality.setImageResource(R.drawable.q_proof);
                                                            break;
                                                  case 9:
                                                            iquality.setImageResource(R.drawable.q_copy);
                                                            break;
                                                  default:
                                                            iquality.setImageResource(R.drawable.q_zero);


                                        }
                              }
                    }
          }


}
