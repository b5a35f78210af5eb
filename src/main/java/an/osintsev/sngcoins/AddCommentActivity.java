/*
 * Edits a coin's free-text comment. onCreate decodes "(%*)" markers into line breaks for display
 * and titles the screen with the coin name; on OK the text is re-encoded and returned with result
 * code 13, while cancel closes without setting a result.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AddCommentActivity extends Activity {
          TextView t_comment;
          private String  text_comment, nametilt;

          @Override
          public void onCreate(Bundle savedInstanceState){
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.comment);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    t_comment =  (TextView) findViewById(R.id.e_comment);
                    // The comment extra must be present, since a null from getStringExtra would
                    // make the replace below throw.
                    text_comment = getIntent().getStringExtra("an.osintsev.sngcoins.comment");
                    nametilt = getIntent().getStringExtra("an.osintsev.sngcoins.name_monet");
                    // line breaks in stored comments are encoded as "(%*)"
                    t_comment.setText(text_comment.replace("(%*)","\n"));
                    setTitle(nametilt);

          }

          public void button_Click(View v) {


                    Intent intent = new Intent();
                    switch (v.getId()) {
                              case R.id.com_ok:

                                        intent.putExtra("an.osintsev.sngcoins.comment", t_comment.getText().toString().replace("\n","(%*)"));
                                        // Result code 13, not RESULT_OK, is what the caller has to
                                        // match to accept the edited comment.
                                        setResult(13, intent);
                                        finish();

                                        break;

                              case R.id.com_cancel:
                                        // No setResult here, so the caller receives
                                        // RESULT_CANCELED and the comment is left unchanged.
                                        finish();

                                        break;

                    }
          }


}
