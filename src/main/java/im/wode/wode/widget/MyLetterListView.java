/*
 * Draws 27 index labels in equal rows down the view and maps the touch's y to a row. onTouchEvent
 * sets chosen and notifies the listener, and onDraw shades the strip and highlights the chosen
 * label while a touch lasts.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: "#" and A to Z from top to bottom. Touching or sliding over it reports each
 * letter the finger comes to, once, so the list beside it can jump to that letter.
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** The letter under the finger, -1 when untouched. */
    private int chosen = -1;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chosen != -1) {
            canvas.drawColor(0x40000000);
        }
        // Each label gets an equal cell; text is 80% of a cell but at most 12 dp, with the
        // baseline 80% down the cell. A 540 px strip gives 20 px cells and, at density 1.5 (cap 18
        // px), 16 px text.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, 12 * density));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFFFF7F00 : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y is scaled to a label index and clamped, so touches above or below the strip pick "#"
        // or "Z"; y = 110 on a 540 px strip gives 110 / 540 × 27 = 5.5, so index 5, "E".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reported only when the index changes, so sliding within one cell calls the
                // listener once.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            default:
                // Up, cancel and every other action clear the selection, dropping the shade and
                // highlight; the next down reports its letter again even if it is the same one.
                chosen = -1;
                invalidate();
                break;
        }
        return true;
    }
}
