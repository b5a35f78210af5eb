/*
 * Shows the quality grades from the ListQuality string array as a list of icon and name rows. The
 * adapter reads the array on each call, so row count and labels follow the resource. A row's
 * position is the quality code: row 0 is the no-grade entry and rows 1 to 9 get the grade icons. A
 * tap returns that position and finishes.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the quality grades. Tapping a row returns its position as the quality code with result
 * code 10, which AddActivity, MonetActivity and SearchActivity wait for.
 */
public class AddQualityActivity extends Activity {
          private ListView gridview;
          private myAdapter mAdapter;

          @Override
          public void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.book_main);
                    setTitle(getIntent().getStringExtra("an.osintsev.sngcoins.name_monet"));
                    gridview = (ListView) findViewById(R.id.gvMain);

                    mAdapter = new myAdapter(this);
                    gridview.setAdapter(mAdapter);
                    gridview.setOnItemClickListener(gridviewOnItemClickListener);

          }

          private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                              // Item positions from the list start at 0, so every tapped row,
                              // including the no-grade row 0, is returned.
                              if (position >= 0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("an.osintsev.sngcoins.quality", position);
                                        setResult(10, intent);

                                        finish();
                              }

                    }
          };

          /**
           * Inner, non-static class, so getResources here resolves to the enclosing activity's
           * resources.
           */
          public class myAdapter extends BaseAdapter {

                    private LayoutInflater mLayoutInflater;



                    /**
                     * Reads the string array afresh on each call; the list has exactly as many
                     * rows as the array has entries.
                     */
                    public int  getCountRazdel() {
                              String [] qualities = getResources().getStringArray(R.array.ListQuality);
                              return qualities.length;
                    }

                    public myAdapter(Context context) {
                              mLayoutInflater = LayoutInflater.from(context);
                    }
                    @Override
                    public int getCount() {
                              return getCountRazdel();
                    }

                    @Override
                    public Object getItem(int position) {
                              // The item is just its position, matching how the click listener
                              // uses the position as the quality code.
                              return position;
                    }

                    public String  getString(int position) {
                             String [] qualities = getResources().getStringArray(R.array.ListQuality);

                             // Throws for a position outside the array, so callers must pass 0 up
                             // to the array length minus one.
                             return qualities[position];
                    }

                    @Override
                    public long getItemId(int position) {
                              return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                              // A recycled row is reused as is; only its text and icon are
                              // overwritten below.
                              if (convertView == null) {
                                        convertView = mLayoutInflater.inflate(R.layout.quality_item, null);

                              }
                              TextView t_name = (TextView) convertView.findViewById(R.id.qtext);
                              String [] qualities = getResources().getStringArray(R.array.ListQuality);
                              t_name.setText(qualities[position]);

                              ImageView iq = (ImageView) convertView.findViewById(R.id.qicon);



                              // Same code-to-icon mapping as the coin screens: position 4 shows
                              // q_vf, and row 0 or any row past 9 shows q_zero.
                              switch (position) {
                                        case 1:
                                                  iq.setImageResource(R.drawable.q_g);
                                                  break;
                                        case 2:
                                                  iq.setImageResource(R.drawable.q_vg);
                                                  break;
                                        case 3:
                                                  iq.setImageResource(R.drawable.q_f);
                                                  break;
                                        case 4:
                                                  iq.setImageResource(R.drawable.q_vf);
                                                  break;
                                        case 5:
                                                  iq.setImageResource(R.drawable.q_xf);
                                                  break;
                                        case 6:
                                                  iq.setImageResource(R.drawable.q_unc);
                                                  break;
                                        case 7:
                                                  iq.setImageResource(R.drawable.q_bu);
                                                  break;
                                        case 8:
                                                  iq.setImageResource(R.drawable.q_proof);
                                                  break;
                                        case 9:
                                                  iq.setImageResource(R.drawable.q_copy);
                                                  break;
                                        default:
                                                  iq.setImageResource(R.drawable.q_zero);


                              }

                              return convertView;
                    }

          }


}
