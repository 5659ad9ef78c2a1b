/*
 * Shows one bitmap cropped to the view's shape and slides the crop window sideways as the device
 * rolls, with an optional title drawn over a translucent band at the bottom. A bitmap arrives
 * through setImageUrl (Volley) or setImageBitmap. setScalingSmall, which runs again on every
 * measure, picks the src and dst rectangles, the padding for dependent views and the title layout.
 * Sensor callbacks only store a clamped roll angle; onDraw turns that roll into a target src.left
 * and eases toward it a few pixels per frame, invalidating until it arrives. Callers pair onResume
 * and onPause with the host lifecycle so the sensor listeners are registered and released.
 */
package com.weltadex.news.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.StringUtils;
import com.weltadex.news.tools.UiUtils;

public class SensorImageView extends View implements SensorEventListener {

	private static final String LOG_TAG = SensorImageView.class.getSimpleName();
	/**
	 * Roll in degrees is clamped to plus or minus this value, and the full pan range of the crop
	 * is spread across that interval.
	 */
	public static final int MAX_ROLL = 10;
	/**
	 * When true, a portrait view shows the whole image width letterboxed instead of a crop that
	 * fills the height; the starting value is read from AppSettings in the constructor.
	 */
	private boolean scalingSmall;
	/**
	 * Stops onResume from registering the listener twice; onPause clears it.
	 */
	private boolean isListeningToSensorManager;
	private boolean paused;
	private Bitmap bitmap;
	/**
	 * Pixels the crop window can slide within the bitmap; it is zero whenever the whole width is
	 * shown, which pins the pan.
	 */
	private int srcMaxOffset;
	/**
	 * Width of the crop window in bitmap pixels; onDraw keeps src.right at src.left plus this
	 * value.
	 */
	private int srcWidth;
	/**
	 * src is the part of the bitmap that is drawn and dst is where it lands in the view; onDraw
	 * changes src.left in place to pan.
	 */
	Rect src = new Rect(), dst = new Rect();
	/**
	 * Horizontal padding shared with the dependent views and the title: marginS plus any side bar
	 * width in landscape.
	 */
	int paddingLeftRight;
	/**
	 * Kept so that every layout pass can apply the padding to these views again.
	 */
	private View[] dependentViews;
	/**
	 * Latest clamped roll in degrees; only setRoll writes it.
	 */
	private double roll;
	private final SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private Sensor rotationSensor;
	/**
	 * Display rotation captured once in the constructor; the accelerometer path remaps axes when
	 * it is not ROTATION_0.
	 */
	private int defaultRotation;
	/**
	 * Latest readings for the accelerometer and magnetometer path; both hold zeros until each
	 * sensor delivers its first event.
	 */
	private float[] accelerometerVals = new float[3];
	private float[] magneticVals = new float[3];
	private final int marginS;
	private final int marginXS;
	/**
	 * Semi-transparent black drawn behind the title band.
	 */
	public static final int TITLE_BG_COLOR = 0x66000000;
	private Spanned title;
	private StaticLayout titleLayout;
	private TextPaint textPaint;
	private int titleY;
	private Paint textBgPaint;
	private int backgroundColor = Color.BLACK;
	/**
	 * Pan step sizes in pixels, scaled by the integer display density and never below 1; onDraw
	 * uses them to ease src.left.
	 */
	private final int step10;
	private final int step100;
	private final int step;

	@SuppressLint("InlinedApi")
	public SensorImageView(Context context, SensorManager sensorManager, AttributeSet attrs) {
		super(context, attrs);
		this.sensorManager = sensorManager;
		// The rotation vector sensor is preferred, and accelerometer plus magnetometer are looked
		// up only when it is unavailable, so only one of the two paths is set up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		if (rotationSensor == null) {
			Log.d(LOG_TAG, "No sensor for rotation vector.");
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		defaultRotation = ((WindowManager)(context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)))
				.getDefaultDisplay().getRotation();
		marginXS = getResources().getDimensionPixelSize(R.dimen.marginXS);
		marginS = getResources().getDimensionPixelSize(R.dimen.marginS);
		scalingSmall = AppSettings.getIntance(getContext()).isGallerySmall();
		// Density is truncated to an int with a floor of 1: 1.5 gives step 1, step10 10 and
		// step100 100, while 3.0 gives 3, 30 and 300.
		int density = (int) UiUtils.getDisplayMetrics(context).density;
		if (density < 1) {
			density = 1;
		}
		step = density;
		step10 = step * 10;
		step100 = step * 100;
	}

	public SensorImageView(Context context) {
		this(context, (AttributeSet) null);
	}

	public SensorImageView(Context context, AttributeSet attrs) {
		this(context, (SensorManager) context.getSystemService(Context.SENSOR_SERVICE), attrs);
	}

	public void setImageUrl(String url, ImageLoader imageLoader,
							final ProgressBar progressBar) {
		// The old bitmap is dropped first, so a null URL or one without a host leaves the view
		// with no bitmap.
		bitmap = null;
		if (url == null || Uri.parse(url).getHost() == null) {
			return;
		}
		ImageListener imageListener = new ImageListener() {
			@Override
			public void onResponse(ImageContainer response,
					boolean isImmediate) {
				// A response without a bitmap shows the progress bar while loading goes on; a
				// response with a bitmap hides it and passes the bitmap to setImageBitmap.
				if (progressBar != null) {
					if (response.getBitmap() == null) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
				setImageBitmap(response.getBitmap());
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				Log.d(LOG_TAG, "setImageUrl() error " + error.getMessage());
			}
		};
		imageLoader.get(StringUtils.urlReplaceSpecialChar(url), imageListener);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Null resets the pan range. Otherwise the layout is recomputed for the new bitmap, and
		// sensor listening starts unless onPause ran without a later onResume.
		if (bitmap == null) {
			srcMaxOffset = 0;
			srcWidth = 0;
		} else {
			setScalingSmall(scalingSmall);
			if (!paused) {
				onResume();
			}
		}
	}

	public void setTitle(Spanned title) {
		this.title = title;
	}

	public void onResume() {
		paused = false;
		// Listeners are registered only when a bitmap is present. Because setImageBitmap calls
		// this again, a view resumed before its image loads still starts listening once the image
		// arrives.
		if (bitmap != null && !isListeningToSensorManager) {
			isListeningToSensorManager = true;
			sensorManager.registerListener(this, rotationSensor,
					SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, magnetometer,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void onPause() {
		// Marking the view paused keeps a later bitmap from restarting the sensors.
		paused = true;
		isListeningToSensorManager = false;
		sensorManager.unregisterListener(this);
	}

	public void startScalingAnimation(final boolean value) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Without a measured view at least as tall as it is wide, or without a bitmap, only the
		// flag is recorded for the next layout pass.
		if (w == 0 || h == 0 || h < w || bitmap == null) {
			scalingSmall = value;
			return;
		}
		// Zeroing the pan range stops onDraw from sliding src while the animator rewrites it;
		// setScalingSmall at the end of the animation restores the range.
		srcMaxOffset = 0;
		ObjectAnimator animator;
		if (value) {
			animator = ObjectAnimator.ofFloat(this, "animationValue", 1, 0);
		} else {
			animator = ObjectAnimator.ofFloat(this, "animationValue", 0, 1);
		}
		animator.setDuration(200);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				setScalingSmall(value);
			}

		});
		animator.start();
	}

	/**
	 * Called by the animator through the animationValue property. Value 0 shows the whole bitmap
	 * width letterboxed vertically, and 1 shows the centred crop that fills the height. E.g. view
	 * 400x800, bitmap 600x400: srcW1 = 200 and srcL1 = 200; at 0.5 src spans 100..500, dstT0 ≈
	 * 266.7, and dst runs from 133 to 667.
	 */
	public void setAnimationValue(float value) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Landscape views, and images proportionally taller than the view, are left unchanged.
		if (h < w || bitmap.getHeight() * w > bitmap.getWidth() * h) {
			return;
		}
		float srcW0 = bitmap.getWidth();
		float srcW1 = (float)w * bitmap.getHeight() / h;
		float srcL0 = 0;
		float srcL1 = (bitmap.getWidth() - srcW1) / 2;
		if (bitmap.getHeight() * w > bitmap.getWidth() * h) {
			srcL1 = srcW1 = 0;
		}
		int srcW = (int) ((1 - value) * srcW0 + value * srcW1);
		int srcL = (int) ((1 - value) * srcL0 + value * srcL1);
		srcWidth = srcW;
		src = new Rect(srcL, 0, srcL + srcW, bitmap.getHeight());

		float dstH0 = (float)bitmap.getHeight() * w / bitmap.getWidth();
		float dstT0 = (h - dstH0) / 2;
		int dstT = (int) ((1 - value) * dstT0);
		dst = new Rect(0, dstT, w, h - dstT);
		invalidate();
	}

	/**
	 * Applies the padding again to the views last passed to the public overload.
	 */
	private void inheritPadding() {
		inheritPadding(dependentViews);
	}

	public void inheritPadding(View... dependentViews) {
		// The views are stored before the early returns, so later layout passes can use them once
		// a bitmap and a size exist.
		this.dependentViews = dependentViews;
		if (bitmap == null) {
			return;
		}
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// In a landscape view, the side bar left when the bitmap is scaled to the view height is
		// added if it is under a third of the width. E.g. view 1200x600, bitmap 800x600: bar =
		// (1200 - 800) / 2 = 200 < 400, so padding = marginS + 200.
		paddingLeftRight = marginS;
		if (w > h) {
			int padding = (w - bitmap.getWidth() * h / bitmap.getHeight()) / 2;
			if (padding > 0 && padding < w / 3) {
				paddingLeftRight += padding;
			}
		}
		if (dependentViews == null) {
			return;
		}
		for (View v : dependentViews) {
			// ImageViews get margins equal to the bar width alone, never negative, instead of
			// padding; their layout params must be RelativeLayout.LayoutParams for the cast to
			// succeed.
			if (v instanceof ImageView) {
				int m = paddingLeftRight - marginS;
				if (m < 0) {
					m = 0;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				lp.setMargins(m, lp.topMargin, m, lp.bottomMargin);
				v.setLayoutParams(lp);
			} else {
				v.setPadding(paddingLeftRight, v.getPaddingTop(),
						paddingLeftRight, v.getPaddingBottom());
			}
		}
	}

	public void setScalingSmall(boolean scalingSmall) {
		// Until a bitmap and a measured size both exist, only the flag is stored.
		this.scalingSmall = scalingSmall;
		if (bitmap == null) {
			return;
		}
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// In a portrait view, a bitmap taller than the view is replaced by one scaled to the view
		// height with the same aspect; afterwards the heights match, so later passes skip this
		// step.
		if (h > w && bitmap.getHeight() > h) {
			resizeBitmap(bitmap.getWidth() * h / bitmap.getHeight(), h);
		}
		// The image is proportionally taller than the view, so the whole bitmap is centred
		// horizontally with no pan. E.g. view 400x800, bitmap 100x400: 400*400 > 100*800, left =
		// (400 - 200) / 2 = 100, dst 100..300.
		if (bitmap.getHeight() * w > bitmap.getWidth() * h) {
			Log.d(LOG_TAG, "image is too thin, center it"
					+ " image height == screen height");
			src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			srcWidth = bitmap.getWidth();
			srcMaxOffset = 0;
			int left = (w - bitmap.getWidth() * h / bitmap.getHeight()) / 2;
			dst = new Rect(left, 0, w - left, h);
		} else if (scalingSmall && h > w) {
			Log.d(LOG_TAG, "image width == screen width");
			src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			srcWidth = bitmap.getWidth();
			srcMaxOffset = 0;
			int top = (h - bitmap.getHeight() * w / bitmap.getWidth()) / 2;
			dst = new Rect(0, top, w, h - top);
		} else {
			Log.d(LOG_TAG, "xl image width = " + bitmap.getWidth());
			srcWidth = bitmap.getHeight() * w / h;
			srcMaxOffset = bitmap.getWidth() - srcWidth;
			src = new Rect(srcMaxOffset / 2, 0, srcWidth
					+ srcMaxOffset / 2, bitmap.getHeight());
			dst = new Rect(0, 0, w, h);
		}
		// Padding must be known before the title is laid out, because the title width excludes it
		// on both sides.
		inheritPadding();

		if (title != null && title.length() > 0) {
			titleLayout = new StaticLayout(title, getTextPaint(),
					w - paddingLeftRight * 2,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// The band starts above the bottom by the title height plus textSizeS and both
			// margins.
			titleY = h - titleLayout.getHeight() - getResources().getDimensionPixelSize(R.dimen.textSizeS) - marginXS - marginS;
		} else {
			titleLayout = null;
		}

		invalidate();
	}

	private TextPaint getTextPaint() {
		// The band paint is built together with the text paint, so textBgPaint exists whenever
		// titleLayout does.
		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(getResources().getDimension(R.dimen.textSize));
			textPaint.setTypeface(FontUtils.getNormal(getContext()));
			textBgPaint = new Paint();
			textBgPaint.setColor(TITLE_BG_COLOR);
		}

		return textPaint;
	}

	public boolean isSkalingSmall() {
		return scalingSmall;
	}

	@Override
	@SuppressLint("NewApi")
	public void onSensorChanged(final SensorEvent event) {
		// Rotation vector events give roll directly and return. Accelerometer or magnetic events
		// store their values and fall through, so the orientation is rebuilt from the latest pair
		// of readings.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			System.arraycopy(event.values, 0, accelerometerVals, 0, 3);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			System.arraycopy(event.values, 0, magneticVals, 0, 3);
			break;
		case Sensor.TYPE_ROTATION_VECTOR: {
			float[] rotationMatrix = new float[9];
			float[] orientation = new float[3];
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_X, SensorManager.AXIS_Y, rotationMatrix);
			// getOrientation fills azimuth, pitch and roll in radians; index 2, the roll, drives
			// the pan.
			SensorManager.getOrientation(rotationMatrix, orientation);
			setRoll(Math.toDegrees(orientation[2]));
			return;
		}
		}
		if (magneticVals != null && accelerometerVals != null) {
			float R[] = new float[16];
			float orientation[] = new float[3];
			SensorManager.getRotationMatrix(R, null,
					accelerometerVals, magneticVals);
			if (defaultRotation != Surface.ROTATION_0) {
				SensorManager.remapCoordinateSystem(R,
						SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R);
			}
			SensorManager.getOrientation(R, orientation);
			setRoll(Math.toDegrees(orientation[2]));
		}
	}

	private void setRoll(double roll) {
		// Changes of 0.2 degrees or less are ignored, so sensor noise does not trigger redraws.
		// E.g. stored 3.0, new 3.15: dr = -0.15, ignored; new 14: clamped to 10, stored and
		// redrawn.
		if (roll > MAX_ROLL) {
			roll = MAX_ROLL;
		}
		if (roll < -MAX_ROLL) {
			roll = -MAX_ROLL;
		}
		double dr = this.roll - roll;
		if (dr < -0.2 || dr > 0.2) {
			this.roll = roll;
			invalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure pass recomputes the layout, because the rectangles depend on the measured
		// size.
		setScalingSmall(scalingSmall);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stored colour is painted first because dst may not cover the whole view.
		canvas.drawColor(backgroundColor);
		int dl = 0;
		if (bitmap != null) {
			// The target offset maps roll from -MAX_ROLL..MAX_ROLL onto srcMaxOffset..0. E.g.
			// srcMaxOffset 400: roll 0 gives 200, roll 10 gives 0, roll -5 gives 300.
			int left = (int) Math.round(srcMaxOffset * (MAX_ROLL - roll)
					/ MAX_ROLL / 2);
			dl = left - src.left;
			// Eases src.left toward the target: step10 when the gap is over step100, step times a
			// tenth of the gap when it is over step10, then step, then single pixels. With step 1
			// and a gap of 250, it moves 10 per frame until the gap is 100, then 10% of the gap.
			if (dl < -step100) {
				src.left -= step10;
			} else if (dl > step100) {
				src.left += step10;
			} else if (dl < -step10) {
				src.left += step * dl / 10;
			} else if (dl > step10) {
				src.left += step * dl / 10;
			} else if (dl < -step) {
				src.left -= step;
			} else if (dl > step) {
				src.left += step;
			} else if (dl < 0) {
				src.left--;
			} else if (dl > 0) {
				src.left++;
			}
			// The width stays srcWidth, so the crop only slides.
			src.right = srcWidth + src.left;
			canvas.drawBitmap(bitmap, src, dst, null);
		}
		if (titleLayout != null) {
			// The band spans the full width from titleY down, and the text is shifted by the
			// padding to line up with the dependent views.
			canvas.drawRect(0, titleY, getMeasuredWidth(), getMeasuredHeight(), textBgPaint);
			canvas.save();
			canvas.translate(paddingLeftRight, titleY);
			titleLayout.draw(canvas);
			canvas.restore();
		}
		// Frames keep being requested while src.left is still moving; dl was measured before this
		// frame's step.
		if (dl != 0) {
			invalidate();
		}
	}

	/**
	 * Draws the bitmap scaled about its centre into an ARGB_8888 bitmap with filtering, then
	 * copies that into an RGB_565 bitmap of the same size, which drops alpha and halves memory per
	 * pixel; the result replaces the field.
	 */
	private void resizeBitmap(int newWidth, int newHeight){
		Bitmap scaledImage = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		float scaleX = (float)newWidth/bitmap.getWidth();
		float scaleY = (float)newHeight/bitmap.getHeight();
		float pivotX = newWidth/2F;
		float pivotY = newHeight/2F;
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, pivotX, pivotY);

		Canvas canvas1 = new Canvas(scaledImage);
		canvas1.setMatrix(matrix);		
		canvas1.drawBitmap(bitmap, pivotX-(bitmap.getWidth()/2), pivotY-(bitmap.getHeight()/2), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));		
		bitmap = scaledImage;

		scaledImage = Bitmap.createBitmap(newWidth, newHeight, Config.RGB_565);
		Canvas canvas2 = new Canvas(scaledImage);
		canvas2.drawBitmap(bitmap, 0, 0, null);
		bitmap = scaledImage;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Stored so that onDraw can repaint it under the bitmap, since drawColor covers the whole
		// canvas on each frame.
		this.backgroundColor = backgroundColor;
		super.setBackgroundColor(backgroundColor);
	}

}
