/*
 * Runs the app under Robolectric from the activity its manifest names as launcher, then keeps
 * starting each activity the app asks for, printing every visible text and writing a PNG of each
 * screen reached. start() runs the quote, HTTP and trade stub servers on their fixed ports around
 * run(). run() launches, follows and shows the first screen; with the agree system property set,
 * it ticks the consent box and taps the agree button before showing what comes next. The static
 * launch, follow, find and texts helpers are also used by other tests to drive screens, and
 * topView prefers a showing dialog over the activity window.
 */
package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.quote.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app under Robolectric as Android does, the application
 * first, then the launcher activity the manifest names, follows the activities the app starts,
 * prints the texts on the screen and writes target/screen-N.png. With -Dagree=true it ticks the
 * consent box, taps the agree button and shows the screen that follows. The stand-in servers
 * (stubs.quote, stubs.trade) run on this machine meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Incremented by each show() call, so the first screen shown is 1; the number appears in the
     * printout and in the file name target/screen-N.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StubServers servers = StubServers.start(StubServers.QUOTE_PORT, StubServers.HTTP_PORT, StubServers.TRADE_PORT);
        // The finally block stops the servers even when run() throws, so a failed run does not
        // leave them bound to their ports.
        try {
            run();
        } finally {
            servers.stop();
        }
    }

    private void run() throws Exception {
        Activity activity = follow(launch());
        show(activity);
        // Boolean.getBoolean reads the JVM system property, not an environment variable; when it
        // is absent or not "true", run ends after the first screen.
        if (Boolean.getBoolean("agree")) {
            // The box is looked up in topView, so a consent dialog above the activity is searched;
            // screens without a visible box go straight to the agree button.
            View box = topView(activity).findViewById(R.id.check_ll);
            if (box != null && box.getVisibility() == View.VISIBLE) {
                System.out.println("-- ticking \"" + texts(box, new ArrayList<>()) + "\"");
                box.performClick();
            }
            // find matches a text prefix on visible views only, so a hidden button counts as
            // missing.
            View agree = find(topView(activity), "同意");
            if (agree == null) {
                System.out.println("no agree button on this screen");
                return;
            }
            System.out.println("-- tapping \"" + ((TextView) agree).getText() + "\"");
            agree.performClick();
            // follow idles the looper so the tap's effects run, then starts whatever activity the
            // agreement opened; if none opens, the same activity is shown again as the next
            // screen.
            show(follow(activity));
        }
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // The resolved class name is written into the intent because start() loads the activity
        // class from the intent's component.
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // The intent must name a component; follow() only passes intents that do.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before they are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts each activity of the app that it asks for, in turn, and returns the last one; an
     * intent for another app (the dialler, with no component) stays queued for the test.
     */
    public static Activity follow(Activity activity) throws Exception {
        // Idling first runs work the previous step posted, so a start request made from a posted
        // task is queued before the peek.
        ShadowLooper.idleMainLooper();
        // peek leaves the intent queued; an intent with no component ends the loop and stays
        // available for the caller to take with getNextStartedActivity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            // Each activity started here becomes the one whose queue is checked next; earlier
            // activities are not finished.
            activity = start(shadowOf(activity).getNextStartedActivity());
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return activity;
    }

    /** The view on top: the latest dialog if one is showing, else the activity's window. */
    static View topView(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed is no longer showing, so the activity's window is used
        // instead.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The first shown TextView (a button too) whose text starts with the given text. */
    public static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree; the search is depth-first in child order,
        // so the first match in layout order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends the non-empty texts of visible views depth-first to out and returns the same list,
     * so callers pass a fresh list and use the return value.
     */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private void show(Activity activity) throws Exception {
        shot++;
        System.out.println("== screen " + shot + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        View top = topView(activity);
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println("  " + text);
        }
        if (top != decor) {
            System.out.println("  -- dialog:");
            for (String text : texts(top, new ArrayList<>())) {
                System.out.println("  " + text);
            }
        }
        // A decor that has not been laid out has zero size; in that case 480 by 800 is drawn.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (top != decor) {
            // Half-transparent black over the activity dims it the way the platform dims the
            // window behind a dialog.
            canvas.drawColor(0x80000000);
            // A dialog window that has not been laid out is measured within the bitmap's size and
            // laid out at the origin so it has a size to draw and to centre.
            if (top.getWidth() == 0) {
                top.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            }
            canvas.save();
            // Centres the dialog: for example, a 400-wide dialog on a 480-wide bitmap is shifted
            // 40 pixels right.
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screen-" + shot + ".png");
        // The target directory is resolved against the working directory and is created if it does
        // not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
