/*
 * Draggable scroll handle over a PDFView, showing a page number and pinned to one edge by
 * orientation and the inverted flag. setupLayout must run first, as it attaches the handle and
 * stores the PDFView the other methods read. setScroll moves it from a fraction of the view; a
 * drag sends the handle's fraction to f.a. It hides one second after a().
 */
package com.github.barteksc.pdfviewer.i;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.R;
import com.github.barteksc.pdfviewer.k.d_2;

public class a_2 extends RelativeLayout implements b_2 {

    protected Context d;
    protected TextView c;
    private PDFView f;
    /**
     * Offset along the scroll axis, kept by f() at handle size times the handle's fraction of the
     * view.
     */
    private float b = 0;
    /**
     * Raw touch coordinate minus handle position at touch down, subtracted on each move.
     */
    private float g;
    /**
     * When true the handle sits on the left edge (vertical) or top edge (horizontal).
     */
    private boolean e;
    private Handler h = new Handler();
    /**
     * Hides the handle; posted with a delay by a(), removed when scrolling or a touch starts.
     */
    private Runnable i = new Runnable() {
        @Override
        public void run() {
            e();
        }
    };

    public a_2(Context context) {
        this(context, false);
    }

    public a_2(Context context, boolean inverted) {
        super(context);
        this.d = context;
        this.e = inverted;

        c = new TextView(context);
        setVisibility(INVISIBLE);
        setTextColor(Color.BLACK);
        setTextSize(16);
    }

    /**
     * Sets b to the requested point's fraction of the view times the handle size, where the
     * requested point is the new position plus the old b. Example: view 1000, handle 100, b 0:
     * setPosition(500) puts the handle at 500 and b becomes 50; setPosition(500) again puts it at
     * 450 and b stays (450+50)/1000*100 = 50.
     */
    private void f() {
        float position;
        float size;
        float pdfViewSize;
        if (f.e()) {
            position = getY();
            size = getHeight();
            pdfViewSize = f.getHeight();
        } else {
            position = getX();
            size = getWidth();
            pdfViewSize = f.getWidth();
        }
        b = ((position + b) / pdfViewSize) * size;
    }

    /**
     * @return true when the handle may be dragged
     */
    private boolean g() {
        // False until a PDFView with pages is attached, and while f.b() is true.
        if (f == null || f.getPageCount() <= 0 || f.b()) {
            return false;
        }
        return true;
    }

    /**
     * set position to scroller
     */
    private void setPosition(float position) {

        // ignore infinite numbers and NaN
        if (Float.isInfinite(position) || Float.isNaN(position)) {
            return;
        }

        float pdfViewSize;
        if (f.e()) {
            pdfViewSize = f.getHeight();
        } else {
            pdfViewSize = f.getWidth();
        }

        // The handle's length along the axis is d_2.a(d, 40) in both orientations, so the clamp
        // keeps it wholly inside the view.
        float pos = position - b;
        if (pos < 0) {
            pos = 0;
        } else if (pos > pdfViewSize - d_2.a(d, 40)) {

            pos = pdfViewSize - d_2
                    .a(d, 40);
        }

        if (f.e()) {
            setY(pos);
        } else {
            setX(pos);
        }

        // f() reads the just-set X or Y, so it must follow setY or setX.
        f();
        invalidate();
    }

    @Override
    public void a() {
        // Each call posts another copy of the hide; removeCallbacks(i) clears all of them.
        h.postDelayed(i, 1000);
    }

    @Override
    public void setupLayout(PDFView pdfView) {

        // 65 x 40 when vertical, 40 x 65 when horizontal
        int width = 65;
        int height = 40;
        // vertical
        boolean isVertical = pdfView.e();
        if (!isVertical) {
            width = 40;
            height = 65;
        }

        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout
                .LayoutParams(d_2.a(d, width), d_2.a(d, height));

        android.widget.RelativeLayout.LayoutParams tvlp = new android.widget.RelativeLayout
                .LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);


        // -1 is RelativeLayout.TRUE, centring the page number in the handle.
        tvlp.addRule(CENTER_IN_PARENT, -1);

        addView(c, tvlp);

        Drawable bg;
        // if vertical
        if (isVertical) {
            // if inverted (display left)
            if (e) {
                // left
                bg = ContextCompat.getDrawable(d, R.drawable.default_scroll_handle_left);
                lp.addRule(ALIGN_PARENT_LEFT);
            } else {
                // right
                bg = ContextCompat.getDrawable(d, R.drawable.default_scroll_handle_right);
                lp.addRule(ALIGN_PARENT_RIGHT);
            }
        } else {
            // if horizontal and inverted (display drawable on top)
            if (e) {
                bg = ContextCompat.getDrawable(d, R.drawable.default_scroll_handle_top);
                lp.addRule(ALIGN_PARENT_TOP);
            } else {
                // bottom
                bg = ContextCompat.getDrawable(d, R.drawable.default_scroll_handle_bottom);
                lp.addRule(ALIGN_PARENT_BOTTOM);
            }
        }

        // setBackground exists only from API 16, so older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(bg);
        } else {
            setBackground(bg);
        }

        lp.setMargins(0, 0, 0, 0);

        pdfView.addView(this, lp);
        this.f = pdfView;
    }

    @Override
    public void c() {
        f.removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!g()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                f.l();
                // Cancels any pending hide so the handle stays visible during the drag.
                h.removeCallbacks(i);

                if (f.e()) {
                    g = event.getRawY() - getY();
                } else {
                    g = event.getRawX() - getX();
                }
                // fall through to move the handle

            case MotionEvent.ACTION_MOVE:
                float pos;
                if (f.e()) {
                    // Adding b back cancels the b that setPosition subtracts, so the handle
                    // follows the finger.
                    pos = event.getRawY() - g + b;
                    setPosition(pos);
                    // b over the handle size is the fraction, e.g. 50 on a 100-pixel handle gives
                    // 0.5 for f.a.
                    pos = b / getHeight();
                    f.a(pos, false);
                } else {
                    pos = event.getRawX() - g + b;
                    setPosition(pos);
                    pos = b / getWidth();
                    f.a(pos, false);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling schedules the hide rather than hiding at once.
                a();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPageNum(int pageNum) {
        String text = String.valueOf(pageNum);
        // Skips setText when the shown text already matches.
        if (!c.getText().equals(text)) {
            c.setText(text);
        }
    }

    @Override
    public void setScroll(float position) {

        // A hidden handle is shown; a visible one has its pending hide cancelled so it stays up.
        if (!d()) {
            b();
        } else {
            h.removeCallbacks(i);
        }

        float size;

        if (f.e()) {
            size = f.getHeight();
        } else {
            size = f.getWidth();
        }

        // position is a fraction of the view size, e.g. 0.3 on a 1000-pixel view gives
        // setPosition(300).
        setPosition(size * position);
    }


    @Override
    public boolean d() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void b() {
        setVisibility(VISIBLE);
    }

    @Override
    public void e() {
        setVisibility(INVISIBLE);
    }

    /**
     * set current text color
     *
     * @param color
     */
    public void setTextColor(int color) {
        c.setTextColor(color);
    }

    public void setTextSize(int size) {
        c.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
