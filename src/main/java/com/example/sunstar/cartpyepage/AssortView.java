/*
 * Draws the 27 index letters in equal horizontal bands and maps a finger's height to one of them.
 * onDraw and onTouchEvent use the same band arithmetic on assort, so a letter is hit where it is
 * drawn. selectIndex keeps the last letter reported, so moves inside one band stay quiet, and a
 * lift clears it.
 */
package com.example.sunstar.cartpyepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the brand list: "#" and A to Z from top to bottom. While a finger is down
 * it reports each new letter under it, and it reports when the finger is lifted.
 */
public class AssortView extends View {

    public interface OnTouchAssortListener {
        void onTouchAssortListener(String str);

        void onTouchAssortUP();
    }

    private static final String[] assort = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means nothing is selected, so the first down always reports its letter.
     */
    private int selectIndex = -1;
    private OnTouchAssortListener onTouch;

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
        this.onTouch = onTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets height / 27 pixels: at 540 px the band is 20, the text is 16 and "A" (i
        // = 1) sits on baseline 36.
        float interval = getHeight() / (float) assort.length;
        paint.setTextSize(interval * 0.8f);
        for (int i = 0; i < assort.length; i++) {
            canvas.drawText(assort[i], getWidth() / 2f, interval * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y 110 in a 540 px bar gives 110 / 540 * 27 = 5.5, which is cut to 5, "E".
        int index = (int) (event.getY() / getHeight() * assort.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Reports only a change of letter, and skips indexes past either end of assort, which
            // a move can reach.
            if (index != selectIndex && index >= 0 && index < assort.length) {
                selectIndex = index;
                if (onTouch != null) {
                    onTouch.onTouchAssortListener(assort[index]);
                }
            }
            break;
        // Up, cancel and every other action land here; clearing selectIndex lets the next down
        // report even the same letter again.
        default:
            selectIndex = -1;
            if (onTouch != null) {
                onTouch.onTouchAssortUP();
            }
        }
        // Claiming the down event keeps this gesture's move and up events coming to this view.
        return true;
    }
}
