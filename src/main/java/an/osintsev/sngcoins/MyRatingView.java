/*
 * A rating bar that also implements the Yandex Mobile Ads native Rating interface, so an ad's
 * rating can be bound to it; setRating and getRating only pass through to the bar.
 */
package an.osintsev.sngcoins;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.yandex.mobile.ads.nativeads.Rating;

public class MyRatingView extends AppCompatRatingBar implements Rating {

    public MyRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingView(Context context) {
        super(context);
    }

    @Override
    public void setRating(float rating) {
        super.setRating(rating);
    }

    @Override
    public float getRating() {
        return super.getRating();
    }
}
