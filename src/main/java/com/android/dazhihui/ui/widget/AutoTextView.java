/*
 * Rotates through a list of strings in a TextSwitcher, swapping the shown text on a timer with a
 * sliding camera animation. startSwitching resets the position and posts switchTask after 2
 * seconds. switchTask then re-posts itself every interval milliseconds and formats integer entries
 * as coloured counts. Detaching from the window cancels the timer and remembers whether it was
 * running, and attaching resumes it. With no data, showDefaultText stops the timer, drops the
 * animations and shows a fixed placeholder.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private ArrayList<String> showData;
    private FlipAnimation outAnimation;
    private FlipAnimation inAnimation;
    private AutoTextView switcher;
    private Context context;
    private final Handler handler = new Handler();;
    private boolean switching;
    private boolean resumeOnAttach;
    /**
     * Size of showData captured by startSwitching; switchTask wraps index with it, so changing the
     * list needs a new startSwitching call.
     */
    int count = 0;
    /**
     * -1 so that the first pre-increment in switchTask yields 0.
     */
    int index = -1;
    /**
     * Milliseconds between switches after the first.
     */
    int interval = 5000;

    public AutoTextView(Context context) {
        this(context, null);
    }

    private void init() {
        this.setFactory(this);
        // Both animations are built with 0 to 0 degrees, so only the vertical translation in
        // FlipAnimation has any visible effect.
        inAnimation = createAnimation(0, 0, true, true);
        outAnimation = createAnimation(0, 0, false, true);

        switcher = this;
    }

    @Override
    public View makeView() {

        // Each of the switcher's two child views is a single-line, semi-transparent white
        // TextView; this.context is set in the constructor before init calls setFactory.
        TextView t = new TextView(this.context);

        t.setTextColor(0x88ffffff);
        t.setMaxLines(1);
        return t;
    }

    public void setShowData(ArrayList<String> data) {
        this.showData = data;
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    private FlipAnimation createAnimation(float start, float end,
            boolean turnIn, boolean turnUp) {
        FlipAnimation rotation = new FlipAnimation(start, end, turnIn, turnUp);
        rotation.setDuration(800);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());

        return rotation;
    }

    public void startSwitching() {
        // Clears any pending run so repeated calls never leave two timers posted.
        if (this.switchTask != null)
            this.handler.removeCallbacks(this.switchTask);

        if (this.showData != null && this.showData.size() > 0) {
            this.count = this.showData.size();
            this.index = -1;

            this.switching = true;
            this.handler.postDelayed(this.switchTask, 2000);
        }
        else {
            showDefaultText();
        }
    }

    public void showDefaultText() {
        if (this.switchTask != null)
            this.handler.removeCallbacks(this.switchTask);

        this.setInAnimation(null);
        this.setOutAnimation(null);
        this.switching = false;
        this.setText("主播名/视吧/话题");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stores whether rotation was active so onAttachedToWindow knows whether to resume it.
        this.resumeOnAttach = this.switching;
        this.handler.removeCallbacks(this.switchTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.resumeOnAttach && this.switching) {
            this.resumeOnAttach = false;
            this.handler.postDelayed(this.switchTask, this.interval);
        }
    }

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Removing before posting keeps exactly one pending run of this task.
            handler.removeCallbacks(switchTask);
            handler.postDelayed(switchTask, interval);

            DecimalFormat df = null;
            switcher.applyAnimations();

            // Cycles 0, 1, …, count-1, 0; for example, count 3 gives 0, 1, 2, 0.
            index = ++index % count;

            String text = showData.get(index);
            if (isNumeric(text)) {
                // Values below 10000 are shown as they are; larger values are divided and
                // formatted with one decimal. For example, 12345 becomes "1.2" with the 万 suffix
                // and 250000000 becomes "2.5" with the 亿 suffix.
                double num = Double.parseDouble(text);
                df = new DecimalFormat("0.0");
                if (num < 10000)
                    switcher.setText(Html
                            .fromHtml("<font color='#ffea00'>" + text
                                    + "</font><font color='#88ffffff'>在播</font>"));
                else if (num < 100000000) {
                    num = num / 10000;
                    text = df.format(num);
                    switcher.setText(Html
                            .fromHtml("<font color='#ffea00'>" + text
                                    + "</font><font color='#88ffffff'>万在播</font>"));
                }
                else {
                    num = num / 100000000;
                    text = df.format(num);
                    switcher.setText(Html
                            .fromHtml("<font color='#ffea00'>" + text
                                    + "</font><font color='#88ffffff'>亿在播</font>"));
                }
            }
            else {
                switcher.setText(showData.get(index));
            }
        }
    };

    /**
     * Accepts only strings that Integer.valueOf parses, so decimals and values outside the int
     * range return false and are shown as plain text.
     */
    public boolean isNumeric(String str) {
        try {
            int i = Integer.valueOf(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reinstalls the flip animations, which showDefaultText removes, before each switch.
     */
    public void applyAnimations() {
        if (getInAnimation() != this.inAnimation)
            setInAnimation(this.inAnimation);
        if (getOutAnimation() != this.outAnimation)
            setOutAnimation(this.outAnimation);
    }

    /**
     * Slides the view vertically by its full height while rotating about the X axis between the
     * given degrees, pivoting on the view's far corner.
     */
    class FlipAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private Camera camera;
        private float pivotX;
        private float pivotY;
        private final boolean reverse;
        private final boolean forward;

        public FlipAnimation(float fromDegrees, float toDegrees,
                boolean reverse, boolean forward) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.reverse = reverse;
            this.forward = forward;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            final float fromDegrees = this.fromDegrees;
            float degrees = fromDegrees + (this.toDegrees - fromDegrees)
                    * interpolatedTime;
            final float pivotX = this.pivotX;
            final float pivotY = this.pivotY;
            final Camera camera = this.camera;
            int direction = forward ? 1 : -1;

            final Matrix matrix = t.getMatrix();

            camera.save();
            if (this.reverse) {
                // Incoming views (reverse true) move from an offset of one full height back to 0,
                // and outgoing views move from 0 to one full height; forward picks the sign.
                camera.translate(0.0f, direction * pivotY * (interpolatedTime - 1.0f), 0.0f);
            }
            else {
                camera.translate(0.0f, direction * pivotY * (interpolatedTime), 0.0f);
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // The pre- and post-translations make the camera transform act about the pivot instead
            // of the origin.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The camera and pivot are only created here, so applyTransformation depends on the
            // framework calling initialize first.
            this.camera = new Camera();
            this.pivotY = AutoTextView.this.getHeight();
            this.pivotX = AutoTextView.this.getWidth();
        }
    }
}
