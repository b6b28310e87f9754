// Stand-in for android-gif-drawable's GifImageView: the served library needs its Android-only
// native library, which Robolectric can't load. An ImageView under that name that hands GIF
// playback to Glide: setImageResource plays that GIF resource, and 0 clears it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        if (resId == 0) {
            Glide.with(this).clear(this);
            super.setImageResource(0);
        } else {
            Glide.with(this).asGif().load(resId).into(this);
        }
    }
}
