/*
 * Lists the connection types from the ListSetType string array, with icons on the first four rows.
 * It returns the tapped position to the calling activity as the extra "an.osintsev.sng.position"
 * with RESULT_OK, then closes. A tap within 500 ms of the time in MyCode.button_pressed is
 * ignored.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ChoseType extends Activity {

    private ListView gridview;
    private myAdapter mAdapter;
    private boolean save_intent=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_edit);
        setTitle(getResources().getString(R.string.choose_connection));

        gridview = (ListView) findViewById(R.id.gvMain);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * The array is read again on each call, so the row count always equals its current length.
         */
        public int getCountRazdel() {   //количество элементов разделов
            return getResources().getStringArray(R.array.ListSetType).length;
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
            // Both item and id are just the position, and the click listener passes that position
            // back as the result.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the array entry at razdel; an index outside the array throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getString(int razdel) {  //Строка раздела
            return getResources().getStringArray(R.array.ListSetType)[razdel];
        }

        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as it is, and only a missing one is inflated, without a
            // parent.
            if (view == null)  view = mLayoutInflater.inflate(R.layout.type_item, null);

            TextView nameView = (TextView) view.findViewById(R.id.qtext);
            nameView.setText(getResources().getStringArray(R.array.ListSetType)[position]);

            ImageView iconView = (ImageView) view.findViewById(R.id.qicon);
            // Icons are set only for positions 0 to 3; any row above that keeps the icon it
            // already had.
            switch (position) {
                case 0:
                    iconView.setImageResource(R.drawable.type_google);
                    break;
                case 1:
                    iconView.setImageResource(R.drawable.type_vk);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.type_ok);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.type_tel);
                    break;

                default:
                    break;
            }

            return view;
        }
    }


    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // e.g. if the last press was at 1000 ms, a tap at 1300 is ignored and one at 1600 is
            // accepted and becomes the new press time.
            if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
                MyCode.button_pressed = System.currentTimeMillis();
                // The result Intent only carries the position; the caller maps it to a connection
                // type.
                Intent intent = new Intent();
                intent.putExtra("an.osintsev.sng.position", position);
                setResult(RESULT_OK, intent);
                Log.e("ChoseType", "onItemClick");
                finish();
            }
        }
    };

}
