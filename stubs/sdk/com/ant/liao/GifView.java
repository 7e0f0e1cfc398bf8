// Stand-in for the GifView library's view (com.ant.liao.GifView, served by no registry): an
// ImageView that shows the GIF resource it is given, as a still image.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public enum GifImageType { WAIT_FINISH, SYNC_DECODER, COVER }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        setImageResource(resId);
    }

    /**
     * Ignored; the library's view decodes frames by this mode.
     */
    public void setGifImageType(GifImageType type) {
    }
}
