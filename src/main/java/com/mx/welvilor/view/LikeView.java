/*
 * Draws short-lived heart animations at tapped points. addParticle records a position, a random
 * tilt and a start time, then invalidates; onDraw draws each live particle grown and faded
 * according to its age, drops particles older than 1000 ms, and invalidates again while any
 * remain. Redrawing therefore stops by itself once the list is empty.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.mx.welvilor.R;

import java.util.LinkedList;
import java.util.List;

public class LikeView extends View {

    private static class Particle {
        float x, y;
        float rotation;
        long startTime;

        public Particle(float x, float y) {
            this.x = x;
            this.y = y;
            // Math.random is in [0, 1), so each heart is tilted by a fixed angle in [-20, 20)
            // degrees.
            rotation = (float) ((Math.random() * 40) - 20);
            startTime = System.currentTimeMillis();
        }

        public boolean isExpired(long currentTimeMillis) {
            // Lifetime is 1000 ms; a particle is still drawn at exactly 1000 ms and dropped after
            // that.
            return currentTimeMillis > startTime + 1000;
        }

        public void applyTransform(Matrix matrix, Paint paint, long currentTimeMillis,
                                   float offsetX, float offsetY) {
            // Scale grows linearly from 1 to 2.5 and alpha falls from 255 to 0 over the lifetime;
            // at 500 ms, scale = 1 + 1.5 * 500 / 1000 = 1.75 and alpha = 255 - 127500 / 1000 =
            // 128.
            int duration = (int) (currentTimeMillis - startTime);
            float scale = 1 + 1.5f * duration / 1000;
            // The pre calls apply first to the bitmap: its centre is moved to the origin and then
            // scaled; the post calls then rotate and move it to the tap point, so the heart grows
            // and tilts around its own centre there.
            matrix.reset();
            matrix.preScale(scale, scale);
            matrix.preTranslate(-offsetX, -offsetY);
            matrix.postRotate(rotation);
            matrix.postTranslate(x, y);
            paint.setAlpha(255 - duration * 255 / 1000);
        }
    }

    /**
     * Expired particles are collected in a second list and removed after the loop, because
     * removing from particles inside the for-each would throw ConcurrentModificationException.
     */
    List<Particle> particles, expiredParticles;

    private Paint paint;
    private Bitmap heartBitmap;
    private Matrix matrix;
    private int heartHalfWidth, heartHalfHeight;

    private int centerX, centerY;

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Decoded once per view; the half sizes are the offsets that centre the heart on the tap
        // point.
        heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart);
        heartHalfWidth = heartBitmap.getWidth() / 2;
        heartHalfHeight = heartBitmap.getHeight() / 2;

        matrix = new Matrix();
        particles = new LinkedList();
        expiredParticles = new LinkedList<>();
    }

    public LikeView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heart);
        heartHalfWidth = heartBitmap.getWidth() / 2;
        heartHalfHeight = heartBitmap.getHeight() / 2;

        matrix = new Matrix();
        particles = new LinkedList();
        expiredParticles = new LinkedList<>();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            centerX = w / 2;
            centerY = h / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering so the scaled and rotated hearts are smooth.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        long currentTimeMillis = System.currentTimeMillis();
        for (Particle particle : particles) {
            if (particle.isExpired(currentTimeMillis)) {
                expiredParticles.add(particle);
            } else {
                particle.applyTransform(matrix, paint, currentTimeMillis,
                        heartHalfWidth, heartHalfHeight);
                canvas.drawBitmap(heartBitmap, matrix, paint);
            }
        }

        particles.removeAll(expiredParticles);
        expiredParticles.clear();

        // Keeps requesting frames while particles are alive; the loop ends when the last one
        // expires.
        if (!particles.isEmpty())
            invalidate();
    }

    public void addParticle(float x, float y) {
        Particle particle = new Particle(x, y);
        particles.add(particle);
        // Starts the draw loop again if it had stopped.
        invalidate();
    }

}
