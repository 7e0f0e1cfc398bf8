// Stand-in for android-gif-drawable's GifDrawable: the served AAR loads a native library, which
// the JVM host cannot. It shows the GIF resource's first frame and does not animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("not an image: " + id);
        }
    }

    /**
     * Does nothing here, whereas the library's stop() halts the animation.
     */
    public void stop() {
    }
}
