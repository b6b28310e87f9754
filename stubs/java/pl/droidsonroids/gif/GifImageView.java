// Stand-in for android-gif-drawable's GifImageView: the served library needs its Android-only
// native library, which Robolectric can't load. A plain ImageView under that name; a GIF
// resource or file set on it shows its first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
