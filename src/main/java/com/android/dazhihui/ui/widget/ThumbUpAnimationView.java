/*
 * Animates heart icons that rise up a transparent surface overlay, each drawn from one of seven
 * bitmaps. A physics thread moves a shared particle list along paths computed from each particle's
 * age. It also resizes and fades each particle by height. A draw thread repeatedly copies that
 * list and paints it onto the surface canvas, while a handler adds single particles every 200 ms
 * as long as remainingBursts stays positive. Both worker threads wait on the view's monitor once
 * the list is empty and no bursts remain, and startAnimation or stopAnimation wake them with
 * notifyAll.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.dazhihui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThumbUpAnimationView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * init loads these drawables into bitmaps in this order, so a particle's bitmapIndex, drawn
     * from 0 to 6, indexes both arrays alike.
     */
    private int heartResIds[] = new int[]{R.drawable.ilvb_heart0, R.drawable.ilvb_heart1, R.drawable.ilvb_heart2,
                                        R.drawable.ilvb_heart3, R.drawable.ilvb_heart4, R.drawable.ilvb_heart5,
                                        R.drawable.ilvb_heart6};
    Paint paint = new Paint();
    List<Bitmap> bitmaps = new ArrayList();
    /**
     * Last nonzero surface size reported by surfaceChanged; the spawn x and all height-based
     * sizing and fading read these.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Spawn parameters set by resetSpawnParams: each particle starts at this size and at physics
     * height equal to its negation, and its speeds are drawn uniformly from min to min plus range.
     */
    int initialSize;
    int minSpeedX;
    int speedXRange;
    int minSpeedY;
    int speedYRange;
    DrawThread drawThread;
    PhysicsThread physicsThread;
    ParticleEmitter emitter;
    /**
     * Snapshot of the emitter list taken in each drawFrame, so the draw loop walks a copy rather
     * than the list the physics thread edits.
     */
    private ArrayList<Particle> visibleParticles;
    /**
     * Full icon size in pixels from the dip12 dimension; particles grow to it, and the spawn x
     * sits two of them left of the right edge.
     */
    private int heartSize;
    private PaintFlagsDrawFilter drawFilter;
    //使随机生成的爱心的图标是同一个的索引，这样有可能生成的爱心是同一个；
    private int sharedHeartIndex = -1;

    public ThumbUpAnimationView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // A zero width or height is ignored, so the previous nonzero value keeps the spawn point
        // and fade bands usable.
        if (width != 0) {
            surfaceWidth = width;
        }
        if (height != 0) {
            surfaceHeight = height;
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Starts a fresh thread pair, or only wakes waiting threads if both are still alive.
        startAnimation();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopAnimation();   //清除粒子
        // Drops queued burst messages so the handler stops re-posting itself.
        frameHandler.removeMessages(0);
    }

    //重置，还原
    private void resetSpawnParams() {
        // With initialSize 0, every particle starts at physics height 0, the bottom edge. Example:
        // minSpeedX 30 with range 90 gives velocityX in [30, 120), and minSpeedY -50 with range 40
        // gives velocityY in [-50, -10).
        initialSize = 0;
        minSpeedX = 30;
        speedXRange = 120 - minSpeedX;
        minSpeedY = -50;
        speedYRange = 40;
    }

    /**
     * Per-heart state: the spawn inputs stay fixed, while the physics thread rewrites x, y, size
     * and alpha each step and the draw thread reads them.
     */
    private class Particle {
        /**
         * Physics time, not wall time, at which the particle was created; its age is elapsed minus
         * this.
         */
        double spawnTime;
        double velocityX;
        double velocityY;
        float startX;
        float startY;
        float x;
        float y;
        int size;
        int alpha = 255;
        int bitmapIndex = 0;

        public Particle(int size, double velocityX, double velocityY, float startX, float startY, double spawnTime, int bitamapIndex) {
            this.size = size;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.startX = startX;
            this.startY = startY;
            this.x = startX;
            this.y = startY;
            this.spawnTime = spawnTime;
            this.bitmapIndex = bitamapIndex;
        }
    }

    public void stopAnimation() {
        // Clearing running and interrupting ends both loops; the notifyAll below also wakes any
        // thread parked on this view's monitor so it re-checks running.
        if (drawThread != null && drawThread.isAlive()) {
            drawThread.running = false;
            drawThread.interrupt();
        }
        if (physicsThread != null && physicsThread.isAlive()) {
            physicsThread.running = false;
            physicsThread.interrupt();
        }
        synchronized (this) {
            notifyAll(); //恢复所有线程；
        }
        // Only the draw thread is joined, for at most one second; its exit path clears the
        // particles and posts an empty frame.
        if (drawThread != null) {
            try {
                drawThread.join(1000); //使当前线程暂停，不执行后面的代码，最多暂停1000毫秒，或者在drawthread死亡的基础上前进；
            } catch (Exception e) {

            }
        }
    }

    private class DrawThread extends Thread {

        WeakReference<ThumbUpAnimationView> viewRef;  //弱引用；
        SurfaceHolder holder;
        /**
         * Minimum gap in milliseconds between throttling sleeps; the loop sleeps only when more
         * than this has passed since the last sleep.
         */
        int frameDelay = 10;
        long lastFrameTime;
        boolean running = true; //是否绘制

        public DrawThread(ThumbUpAnimationView effectView, SurfaceHolder surfaceHolder) {
            super();
            viewRef = new WeakReference<ThumbUpAnimationView>(effectView);
            holder = surfaceHolder;
        }

        @Override
        public void run() {
            Canvas canvas = null;
            // Each pass locks the canvas, paints one frame while holding the holder's lock, and
            // posts it in finally, so a failed draw still releases the canvas.
            while (running && viewRef != null && viewRef.get() != null) {
                try {
                    canvas = holder.lockCanvas();  //获取画布；
                    synchronized (holder) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().drawFrame(canvas);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        try {
                            holder.unlockCanvasAndPost(canvas);  //释放canvas
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Idle case: with no particles and no bursts pending, one more frame is painted so
                // drawFrame's clear wipes the last hearts. The thread then waits on the view until
                // startAnimation or stopAnimation notifies it.
                if (emitter.particles.size() == 0 && remainingBursts < 1) {
                    try {
                        canvas = holder.lockCanvas();
                        synchronized (holder) {
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().drawFrame(canvas);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            try {
                                holder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    synchronized (ThumbUpAnimationView.this) {
                        try {
                            ThumbUpAnimationView.this.wait();
                        } catch (InterruptedException e) {

                        }
                    }
                } else if (System.currentTimeMillis() - lastFrameTime > frameDelay) {  //当他俩的时间差到大于10毫秒时；线程切换；
                    // Example: if 15 ms have passed since lastFrameTime, it records now and sleeps
                    // 10 ms; if only 5 ms have passed, it loops again at once.
                    lastFrameTime = System.currentTimeMillis();
                    try {
                        Thread.sleep(frameDelay);
                    } catch (Exception e) {

                    }
                }

            }
            // After the loop ends, the list is emptied and a final cleared frame is posted so no
            // hearts stay on the surface, then the weak reference is dropped.
            emitter.particles.clear();
            try {
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().drawFrame(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (viewRef != null) {
                viewRef.clear();
                viewRef = null;
            }
        }
    }

    public void startAnimation() {
        // If either thread is missing or has ended, a new pair is created and both are started.
        if (drawThread == null || !drawThread.isAlive() || physicsThread == null || !physicsThread.isAlive()) {
            drawThread = new DrawThread(this, getHolder());

            physicsThread = new PhysicsThread(this);
            drawThread.start();
            physicsThread.start();
        } else {
            synchronized (this) {
                notifyAll();  //恢复所有动画；
            }
        }
    }

    private class ParticleEmitter {

        ArrayList<Particle> particles = new ArrayList<Particle>();

        public ParticleEmitter() {

        }

        /**
         * Adds particleCount particles stamped with the given physics time, each with random
         * speeds in the configured ranges and a random icon. All of them start at x two icon
         * widths left of the right edge and at physics height -initialSize.
         */
        public void spawnParticles(int particleCount, double time, boolean shareHeartIndex) {
            for (int p = 0; p < particleCount; p++) {
                //启动时主要是设置粒子的初始属性，坐标，速度，参照的时间
                int initialSize = ThumbUpAnimationView.this.initialSize; //大小相同
                double velocityX = minSpeedX + (speedXRange) * Math.random();
                double velocityY = minSpeedY + (speedYRange) * Math.random();
                float startX = surfaceWidth - 2 * heartSize;
                float startY = -initialSize;
                // A new Random per particle picks the icon; with sharing requested, the first pick
                // is stored in sharedHeartIndex and later sharing spawns use it in place of their
                // own pick.
                int bitmapIndex = new Random().nextInt(heartResIds.length);
                if (shareHeartIndex) {
                    if (ThumbUpAnimationView.this.sharedHeartIndex == -1) {  //表示第一次调用，sharedHeart为true;
                        ThumbUpAnimationView.this.sharedHeartIndex = bitmapIndex;
                    } else {
                        bitmapIndex = ThumbUpAnimationView.this.sharedHeartIndex;
                    }
                }
                Particle tmpParticle = new Particle(initialSize, velocityX, velocityY, startX, startY, time, bitmapIndex);
                particles.add(tmpParticle);
            }
        }
    }


    private class PhysicsThread extends Thread {
        ThumbUpAnimationView effectView;
        /**
         * Each step sleeps 5 ms but advances physics time by 0.01, so motion is tied to step
         * count, not to the clock.
         */
        int sleepInterval = 5;
        double elapsed = 0;
        double timeStep = .01;
        boolean running = true;

        public PhysicsThread(ThumbUpAnimationView effectView) {
            super();
            this.effectView = effectView;

        }

        public void addParticles(int amount, boolean shareHeartIndex) {
            if (effectView != null) {
                // The whole batch is spawned only if the list would then hold fewer than 100.
                // Example: with 99 present, adding 1 reaches 100, so nothing is added.
                if ((effectView.emitter.particles.size() + amount < 100)) {   //最多100个
                    effectView.emitter.spawnParticles(amount, elapsed, shareHeartIndex);
                }
            }
        }

        //计算的是平抛运动x = v0t;  y = v1*t + 1/2g*(t*t);
        public void run() {
            // x moves by velocityY*t, so the negative velocityY range drifts hearts left, while
            // height grows by velocityX*t + 10t². Example: velocityX 40 at t = 1 gives height 50.
            while (running) {
                try {
                    ArrayList<Particle> particleCopy = effectView.emitter.particles;
                    int size = particleCopy.size();
                    List<Particle> needRemoved = new ArrayList<Particle>();
                    for (Particle p : particleCopy) {
                        double t = elapsed - p.spawnTime;
                        float xCoord = (float) (p.startX + p.velocityY * t);
                        float yCoord = (float) (p.startY + p.velocityX * t + 10.0d * t * t);
                        // Size ramps up with height through the lowest fifth. Example:
                        // surfaceHeight 1000, heartSize 36 and height 100 give 36*100/200 = 18.
                        if (yCoord < surfaceHeight / 5) {
                            p.size = (int) ((heartSize * yCoord) / (surfaceHeight / 5));       //起始阶段图片由小逐渐变大；
                        } else {
                            p.size = heartSize;
                        }
                        // In the top third, alpha falls linearly from 200 to 0. Example:
                        // surfaceHeight 900 and height 750 give 150*200/300 = 100. Lower down, the
                        // starting 255 is clamped to 200 just below.
                        if (yCoord >= surfaceHeight * 2 / 3) {
                            p.alpha = (int) ((surfaceHeight - yCoord) * 200.0f / (surfaceHeight / 3));    //设置一个透明度的变化范围；
                        }
                        if (p.alpha > 200) {  //不透明度最高为200
                            p.alpha = 200;
                        }
                        // Past the top edge, or with negative alpha, alpha is pinned to 0, and
                        // only particles above the top are queued for removal.
                        if (yCoord > surfaceHeight || p.alpha < 0) {
                            p.alpha = 0;
                        }
                        if (yCoord > surfaceHeight) { //超出顶部时清除；
                            needRemoved.add(p);
                        }
                        p.x = xCoord;
                        // Height is measured upward from the bottom, so screen y is surfaceHeight
                        // minus it.
                        p.y = surfaceHeight - yCoord;          //这里纵坐标取反
                    }
                    // elapsed advances once per step after every particle is placed, and removals
                    // wait until after the for-each loop so the list is not changed while it is
                    // being walked.
                    elapsed += timeStep;
                    if (needRemoved.size() > 0) {
                        particleCopy.removeAll(needRemoved);
                    }
                    // With nothing left and no bursts pending, the thread parks on the view's
                    // monitor instead of spinning until startAnimation or stopAnimation wakes it.
                    if (particleCopy.size() == 0 && remainingBursts < 1) {
                        synchronized (effectView) {
                            try {
                                effectView.wait();
                            } catch (InterruptedException e) {

                            }
                        }
                    } else {
                        try {
                            Thread.sleep(sleepInterval);
                        } catch (Exception e) {

                        }
                    }

                } catch (Exception e) {
                    // A failure in any step is printed, and the thread sleeps one interval and
                    // carries on, so only running set to false ends the loop.
                    e.printStackTrace();
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (Exception e1) {

                    }
                }
            }
            super.run();
        }
    }

    /**
     * Clears the whole canvas in CLEAR mode so the transparent overlay shows through, then draws
     * each particle's icon scaled into a square 2*size wide at (x, y) with the particle's alpha. A
     * null canvas is skipped.
     */
    private void drawFrame(Canvas canvas) {
        try {
            if (canvas != null) {
                //将画布清空；
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (emitter.particles != null && emitter.particles.size() > 0) {
                    visibleParticles = new ArrayList(emitter.particles);
                    canvas.setDrawFilter(drawFilter);
                    for (Particle p : visibleParticles) {
                        destRect.set(p.x, p.y, p.x + p.size * 2, p.y + p.size * 2);
                        paint.setAlpha(p.alpha);
                        canvas.drawBitmap(bitmaps.get(p.bitmapIndex), null, destRect, paint);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
        // Registers the surface callbacks and puts the surface above the window with a transparent
        // pixel format, so only the hearts show; bitmaps and sizes are loaded before any thread
        // starts.
        getHolder().addCallback(this);
        emitter = new ParticleEmitter();
        //设置透明属性
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        if (paint == null) {
            paint = new Paint();
        }

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);

        for (int resId : heartResIds) {
            // Each drawable is cast to BitmapDrawable, so these resources must be bitmap images.
            bitmaps.add(((BitmapDrawable) getResources().getDrawable(resId)).getBitmap());
        }

        heartSize = getResources().getDimensionPixelSize(R.dimen.dip12);

        resetSpawnParams();
    }


    public ThumbUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbUpAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Count of pending single-particle bursts; both worker threads keep stepping while it is at
     * least 1, and each handler message decrements it.
     */
    private int remainingBursts;
    /**
     * Each message adds one unshared particle if the physics thread is alive, then re-posts itself
     * 200 ms later while bursts remain. Example: with remainingBursts at 3 when a message arrives,
     * three messages are handled over about 400 ms, adding up to three hearts.
     */
    private Handler frameHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (physicsThread != null && physicsThread.isAlive()) {
                physicsThread.addParticles(1, false);   //第一个参数表示粒子数
            }
            remainingBursts--;
            if (remainingBursts > 0) {
                frameHandler.sendEmptyMessageDelayed(0, 200);
            }
            return false;
        }
    });

    /**
     * Reused for every particle drawn, so no RectF is allocated per frame.
     */
    RectF destRect = new RectF();

}
