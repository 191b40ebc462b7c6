/*
 * Loads three custom font weights once from assets into a lazily created, shared instance and sets
 * them on a Paint when the custom font setting is on. The instance is built with the application
 * context, so it does not hold any single screen.
 */
package com.android.dazhihui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TypefaceManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TypefaceManager instance = null;
    protected Typeface boldTypeface;
    private Context context;
    protected Typeface mediumTypeface;
    protected Typeface regularTypeface;

    private TypefaceManager(Context c) {
        this.context = c;
        initTypefaces();
    }

    public static TypefaceManager getInstance() {
        if (instance == null) {
            synchronized (TypefaceManager.class) {
                if (instance == null) {
                    instance = new TypefaceManager(DzhApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Each font is loaded only while its field is null, so calling this again costs nothing once
     * all three are set.
     */
    public void initTypefaces() {
        if (this.boldTypeface == null) {
            this.boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/dzh_bold.ttf");
        }
        if (this.mediumTypeface == null) {
            this.mediumTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/dzh_medium.ttf");
        }
        if (this.regularTypeface == null) {
            this.regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/dzh_regular.ttf");
        }
    }

    /**
     * A null paint or a disabled custom font setting leaves the paint's current typeface as it is.
     */
    public void applyBoldTypeface(Paint paint) {
        if (paint != null && AppConfig.getInstance().isCustomFontEnabled()) {
            paint.setTypeface(this.mediumTypeface);
        }
    }

    public void applyRegularTypeface(Paint paint) {
        if (paint != null && AppConfig.getInstance().isCustomFontEnabled()) {
            paint.setTypeface(this.regularTypeface);
        }
    }
}
