/*
 * Static layout helpers that convert dp to pixels and set a view's top margin from code.
 */
package com.example.sunstar.tool.copy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes and places views in code: dp to pixels, and a view's top inside its parent.
 */
public class WidgetController {
	/** dp to pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		// For example, 9 dp at density 1.5 gives 13.5 + 0.5 = 14.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Puts the view's top y pixels below its parent's top (its top margin). */
	public static void setLayoutY(View view, int y) {
		// The view's layout parameters must be MarginLayoutParams, or this cast throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		margin.topMargin = y;
		// Setting the parameters again is what makes the view lay out with the new margin.
		view.setLayoutParams(margin);
	}
}
