/*
 * Animated spinner drawable: an arc grows from minAngle to maxAngle and shrinks back while the
 * whole arc keeps rotating. The rotation animator sets rotationAngle. The grow and shrink
 * animators start each other from their end listeners, moving sweepAngle and shifting
 * rotationOffset so the arc stays continuous at each switch, and each finished shrink advances to
 * the next color. draw() only reads these fields and paints only while start() has set running.
 * Instances come from the Builder, since the constructor is private.
 */
package com.mx.welvilor.view.circularprogress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.mx.welvilor.utils.DensityUtils;

/**
 * Draws a spinning arc. Rotation and arc length/position are all interpolated with varying speed.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

	public static enum CapStyle {
		NORMAL, ROUNDED}

	public static final Interpolator fadeInterpolator = new LinearInterpolator();
	private static final Interpolator linearInterpolator = new LinearInterpolator();
	private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

	private boolean running;

	private final RectF arcBounds = new RectF();
	private Paint paint;
	/**
	 * Accumulated shift subtracted from rotationAngle in draw(); beginGrow and beginShrink add to
	 * it so the arc does not jump when the phase changes.
	 */
	private float rotationOffset = 0;
	private float rotationAngle = 0;
	private float sweepAngle;
	private int currentColor;

	private int[] colors;
	private Interpolator sweepInterpolator, rotationInterpolator;
	private ValueAnimator growAnimator, shrinkAnimator, rotationAnimator, fadeAnimator;
	private float strokeWidth;
	private float sweepSpeed, rotationSpeed;
	private int minAngle, maxAngle;
	private int colorIndex;
	/**
	 * True while the arc's start is held at the rotating base and its end extends; false while the
	 * end is held and the start closes in.
	 */
	private boolean growing;
	private float sweepScale = 1;
	/**
	 * Set by start() so the first grow runs from 0 instead of from minAngle; cleared when that
	 * grow ends.
	 */
	private boolean colorReset;

	private CircularProgressDrawable(int[] colors, float strokeWidth, float sweepSpeed,
			float rotationSpeed, int minSweep, int maxSweep, CapStyle capStyle, 
			Interpolator rotationInterpolator, Interpolator sweepInterpolator) {
		this.sweepInterpolator = sweepInterpolator;
		this.rotationInterpolator = rotationInterpolator;
		this.strokeWidth = strokeWidth;
		this.colorIndex = 0;
		this.colors = colors;
		// colors must hold at least one entry, or this index throws
		// ArrayIndexOutOfBoundsException.
		this.currentColor = this.colors[colorIndex];
		this.sweepSpeed = sweepSpeed;
		this.rotationSpeed = rotationSpeed;
		this.minAngle = minSweep;
		this.maxAngle = maxSweep;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(strokeWidth);
		this.paint.setStrokeCap(capStyle == CapStyle.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		this.paint.setColor(this.colors[0]);
		initAnimators();
	}

	/**
	 * Restarts the cycle at index 0 but leaves the paint untouched; the new colors reach the paint
	 * during the next shrink (when there are several colors) or when that shrink ends.
	 */
	public void setColors(int... colors){
		this.colorIndex = 0;
		this.colors = colors;
		this.currentColor = this.colors[colorIndex];
	}

	private void resetColor(){
		colorReset = true;
		paint.setColor(currentColor);
	}

	@Override
	public void draw(Canvas canvas) {
		if (isRunning()) {
			// Trace with rotationAngle 90, offset 0 and sweep 100: growing draws from 90 to 190;
			// shrinking adds 360 - 100 and draws from 350, so the arc ends at 90 and its start
			// moves toward that end.
			float startAngle = rotationAngle - rotationOffset;
			float sweepAngle = this.sweepAngle;
			if (!growing) {
				startAngle = startAngle + (360 - sweepAngle);
			}
			startAngle %= 360;
			if (sweepScale < 1) {
				float scaledSweep = sweepAngle * sweepScale;
				// Moves the start forward by the trimmed part so the arc collapses toward its end:
				// a sweep of 200 at scale 0.5 draws 100 degrees, starting 100 degrees later.
				startAngle = (startAngle + (sweepAngle - scaledSweep)) % 360;
				sweepAngle = scaledSweep;
			}
			canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Insets by half the stroke plus half a pixel so the stroke stays inside the bounds:
		// bounds 0 to 100 with stroke 6 give an arc box from 3.5 to 96.5.
		arcBounds.left = bounds.left + (strokeWidth / 2f) + .5f;
		arcBounds.right = bounds.right - (strokeWidth / 2f) - .5f;
		arcBounds.top = bounds.top + (strokeWidth / 2f) + .5f;
		arcBounds.bottom = bounds.bottom - (strokeWidth / 2f) - .5f;
	}

	/**
	 * Keeps the start in place: when a shrink ends the start is base + 360 - minAngle, and after
	 * the offset grows by minAngle the new start, base - minAngle, is the same angle mod 360.
	 */
	private void beginGrow() {
		growing = true;
		rotationOffset += minAngle;
	}

	/**
	 * Makes the shrinking arc start where the grown arc started: base - (360 - maxAngle) + (360 -
	 * sweep) equals base while sweep is still maxAngle.
	 */
	private void beginShrink() {
		growing = false;
		rotationOffset += (360 - maxAngle);
	}

	private void initAnimators() {
		// endless rotation, its duration scaled by the rotation speed
		rotationAnimator = ValueAnimator.ofFloat(0, 360);
		rotationAnimator.setInterpolator(rotationInterpolator);
		// Speed 1 gives one turn per 2000 ms; speed 2 gives one per 1000 ms.
		rotationAnimator.setDuration((long) (2000f / rotationSpeed));
		rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// getAnimatedFraction is already interpolated, so the rotation interpolator shapes
				// the angle; with the linear default it runs 0 to 360 on each repeat.
				float angle = 360 * animation.getAnimatedFraction();
				setRotation(angle);
			}
		});
		rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

	

		growAnimator = ValueAnimator.ofFloat(minAngle, maxAngle);
		growAnimator.setInterpolator(sweepInterpolator);
		// 600 ms at speed 1 and 400 ms at speed 1.5; the shrink animator uses the same duration.
		growAnimator.setDuration((long) (600 / sweepSpeed));
		growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				float sweep;
				// Only the first grow after start(): with min 20 and max 300, fraction 0.5 gives
				// 150 here, against 160 in the normal branch.
				if (colorReset){
					sweep = fraction * maxAngle;
				} else{
					sweep = minAngle + (fraction * (maxAngle - minAngle));
				}
				
				setSweepAngle(sweep);
			}
		});
		growAnimator.addListener(new Animator.AnimatorListener() {
			boolean cancelled = false;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
				growing = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// cancel() reports onAnimationCancel before onAnimationEnd, so this flag stops a
				// cancelled grow from starting a shrink after stop().
				if (!cancelled) {
					colorReset = false;
					beginShrink();
					shrinkAnimator.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});

		shrinkAnimator = ValueAnimator.ofFloat(maxAngle, minAngle);
		shrinkAnimator.setInterpolator(sweepInterpolator);
		shrinkAnimator.setDuration((long) (600 / sweepSpeed));
		shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				float sweep = maxAngle - (fraction * (maxAngle - minAngle));
				setSweepAngle(sweep);
				long duration = animation.getDuration();
				// Share of raw elapsed time, unlike the interpolated fraction above; past 70% of
				// the time, currentColor is applied to the paint again when several colors are in
				// use.
				float fr = (float)animation.getCurrentPlayTime()/(float)duration;
				if (colors.length > 1 && fr > 0.7f){
					
					paint.setColor(currentColor);
				}
			}
		});
		shrinkAnimator.addListener(new Animator.AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					beginGrow();
					// Cycles through the colors: with three colors the index runs 0, 1, 2, 0; with
					// one color it stays 0.
					colorIndex = (colorIndex + 1) % colors.length;
					currentColor = colors[colorIndex];
					paint.setColor(currentColor);
					growAnimator.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}



		});
		fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
		fadeAnimator.setInterpolator(fadeInterpolator);
		fadeAnimator.setDuration(200);
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Scale falls from 1 to 0 over 200 ms, shrinking the drawn arc to nothing before
				// stop() is called at the end.
				float scale = 1f - animation.getAnimatedFraction();
				setSweepScale(scale);
			}
		});
		fadeAnimator.addListener(new Animator.AnimatorListener() {
			private boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restores the full sweep even after a cancel, so the next start() draws the whole
				// arc.
				setSweepScale(1f);
				if (!cancelled) {
					stop();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
	}

	@Override
	public void start() {
		if (!isRunning()) {
			running = true;
			// Reapplies currentColor and sets colorReset so the first grow starts from a
			// zero-length arc.
			resetColor();
			rotationAnimator.start();
			growAnimator.start();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		if (isRunning()) {
			running = false;
			// Cancelling each animator makes its listener skip the hand-off, which ends the grow
			// and shrink loop.
			cancelAnimators();
			invalidateSelf();
		}
	}

	private void cancelAnimators() {
		rotationAnimator.cancel();
		growAnimator.cancel();
		shrinkAnimator.cancel();
		fadeAnimator.cancel();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public void setRotation(float _rotationAngle) {
		rotationAngle = _rotationAngle;
		invalidateSelf();
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidateSelf();
	}

	private void setSweepScale(float scale) {
		sweepScale = scale;
		invalidateSelf();
	}

	public static class Builder {
		private int[] colors;
		private float sweepSpeed;
		private float rotationSpeed;
		private float strokeWidth;
		private int minAngle;
		private int maxAngle;
		private CapStyle capStyle;
		/**
		 * Neither interpolator nor capStyle has a setter, so every built drawable uses
		 * decelerating sweeps, linear rotation and rounded caps.
		 */
		private Interpolator sweepInterpolator = decelerateInterpolator;
		private Interpolator rotationInterpolator = linearInterpolator;

		public Builder(Context context) {
			initDefaults(context);
		}

		private void initDefaults(Context context) {
			strokeWidth = DensityUtils.dpToPx(2.0f);
			sweepSpeed = 1f;
			rotationSpeed = 1f;
			colors = new int[] { context.getResources().getColor(android.R.color.black) };
			minAngle = 20;
			maxAngle = 300;
			capStyle = CapStyle.ROUNDED;
		}

		public Builder setColor(int color) {
			this.colors = new int[] { color };
			return this;
		}

		/**
		 * Stores the given array itself; an empty array makes the drawable's constructor throw at
		 * colors[0].
		 */
		public Builder setColors(int[] colors) {
			this.colors = colors;
			return this;
		}

		public Builder setSweepSpeed(float sweepSpeed) {
			this.sweepSpeed = sweepSpeed;
			return this;
		}

		public Builder setRotationSpeed(float rotationSpeed) {
			this.rotationSpeed = rotationSpeed;
			return this;
		}

		public Builder setMinAngle(int minAngle) {
			this.minAngle = minAngle;
			return this;
		}

		public Builder setMaxAngle(int maxAngle) {
			this.maxAngle = maxAngle;
			return this;
		}

		public Builder setStrokeWidth(float strokeWidth) {
			this.strokeWidth = strokeWidth;
			return this;
		}

		public CircularProgressDrawable build() {
			return new CircularProgressDrawable(colors, strokeWidth, sweepSpeed, rotationSpeed, minAngle, maxAngle, capStyle, rotationInterpolator, sweepInterpolator);
		}
	}

}
