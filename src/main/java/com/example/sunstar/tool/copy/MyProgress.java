/*
 * Passes the horizontal bar style as the default, so a plain layout tag draws a bar, and fixes the
 * maximum at 100 so progress reads as a percentage.
 */
package com.example.sunstar.tool.copy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The self-check's horizontal progress bar, 0 to 100.
 */
public class MyProgress extends ProgressBar {
    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
