// Stand-in for the Baidu map SDK's MapView (a map renderer, not served): a FrameLayout that holds
// the map's surface, zoom controls and scale (drawn blank), and the info window's view when one is
// shown.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            addView(new View(context));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        getChildAt(1).setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        getChildAt(2).setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * These do nothing; the SDK's view pauses, resumes and frees its renderer here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
