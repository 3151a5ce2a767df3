/*
 * A finger-drawing view. Each touch-down starts a new Path with its own Paint, built from the
 * current color and width, and records both as a Step in history. onDraw draws only the newest
 * Step onto an off-screen bitmap, so earlier strokes persist in the bitmap rather than being
 * replayed. It then paints the canvas color and that bitmap. clean empties history and flags the
 * bitmap for rebuilding on the next draw. savePicture writes the view's drawing cache to a PNG
 * file.
 */
package com.zenlanor.chengyu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PaintView extends View {

	private Paint paint;
	
	/**
	 * The last point added to the current path, which touch_move uses as the quadTo control point.
	 */
	private float mX, mY;
	/**
	 * The touch-down point, used to detect a plain tap and to place its dot.
	 */
	private float sX, sY;
	private Path mPath;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	/**
	 * With a tolerance of 0 the check in touch_move always passes, so every move event adds a
	 * segment.
	 */
	private int TOUCH_TOLERANCE = 0;
	/**
	 * Stays true from touch-down until a move lands anywhere other than the start point.
	 */
	private boolean isOnlyTouch = false;
	/**
	 * The XML namespace under which canvasColor, paintColor and paintWidth are read.
	 */
	private String namespace="http://zenlanor.com";
	private final String ATTR_CANVASCOLOR = "canvasColor";
	private final String ATTR_PAINTCOLOR = "paintColor";
	private final String ATTR_PAINTWIDTH = "paintWidth";
	private int defaultCanvasColor = Color.WHITE;
	private int defaultPaintColor = Color.BLACK;
	private int defaultPaintWidth = 20;
	/**
	 * Transparent doubles as the eraser marker, since createPaint compares paintColor against it.
	 */
	public static final int RUBBER_COLOR = Color.TRANSPARENT;
	
	/**
	 * One Step per stroke, in touch order; isBlank reports true when the list is empty.
	 */
	private ArrayList<Step> history = new ArrayList<Step>();
	
	private int canvasColor;
	private int paintColor;
	private int paintWidth;
	
	public int getCanvasColor() {
		return canvasColor;
	}
	public void setCanvasColor(int canvasColor) {
		this.canvasColor = canvasColor;
		this.invalidate();
	}
	public int getPaintColor() {
		return paintColor;
	}
	/**
	 * Takes effect only from the next touch-down, because each stroke's Paint is built then.
	 */
	public void setPaintColor(int paintColor) {
		this.isClean = false;
		this.paintColor = paintColor;
	}
	public int getPaintWidth() {
		return paintWidth;
	}
	public void setPaintWidth(int paintWidth) {
		this.isClean = false;
		this.paintWidth = paintWidth;
	}
	
	/**
	 * Ties a stroke's path to the paint it started with, so later color or width changes leave
	 * that stroke's Paint as it was.
	 */
	private class Step {
		private Path path;
		private Paint paint;
		
		public Step(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}

		public Path getPath() {
			return path;
		}

		public Paint getPaint() {
			return paint;
		}
		
	}
	
	public PaintView(Context context) {
		super(context);
		canvasColor = defaultCanvasColor;
		paintColor = defaultPaintColor;
		paintWidth = defaultPaintWidth;
	}
	
	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String canvasColorAttr = attrs.getAttributeValue(namespace, ATTR_CANVASCOLOR);
		String paintColorAttr = attrs.getAttributeValue(namespace, ATTR_PAINTCOLOR);
		// Color.parseColor accepts forms such as "#FF0000" and throws on an unrecognised value;
		// the width falls back to 20.
		canvasColor = canvasColorAttr == null ? defaultCanvasColor : Color.parseColor(canvasColorAttr);
		paintColor = paintColorAttr == null ? defaultPaintColor : Color.parseColor(paintColorAttr);
		paintWidth = attrs.getAttributeIntValue(namespace, ATTR_PAINTWIDTH, defaultPaintWidth);
	}
	
	/**
	 * Unlike the other constructors, this one sets no colors or width, so all three stay 0.
	 */
	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	boolean isClean = false;
	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is created on the first draw, when the view's size is known, and recreated
		// after clean to drop earlier strokes.
		if (bitmap == null || isClean) {
			bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			isClean = false;
		}
		if (history != null && history.size() > 0) {
			Step lastStep = history.get(history.size() - 1);
			// Redrawing the growing newest path in place just covers the same pixels again, while
			// older strokes are already in the bitmap.
			bitmapCanvas.drawPath(lastStep.getPath(), lastStep.getPaint());
		}
		// The bitmap starts transparent, so the canvas color shows wherever nothing is drawn,
		// including erased areas.
		canvas.drawColor(canvasColor);
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	private void touch_start(float x, float y) {
		this.isOnlyTouch = true;

		sX = x;
		sY = y;
		mPath = new Path();
		paint = createPaint();
		// The Step is recorded before any points are added, so onDraw shows the path as it grows.
		history.add(new Step(mPath, paint));

		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private Paint createPaint() {
		paint = new Paint();
		// Eraser mode: DST_IN multiplies the destination alpha by the source alpha of 0, which
		// clears bitmap pixels under the stroke.
		if (paintColor == RUBBER_COLOR) {
			paint.setAlpha(0x00);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} else {
			paint.setColor(paintColor);
		}
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(paintWidth);
		return paint;
	}

	private void touch_move(float x, float y) {
		final float dx = Math.abs(x - mX);
		final float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Smoothing: the previous point is the control point and the midpoint is the end. From
			// (0,0) to (10,20), the curve ends at (5,10).
			mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
			mX = x;
			mY = y;
		}

		if (x != sX || y != sY) {
			this.isOnlyTouch = false;
		}
	}

	private void touch_up(float x, float y) {
		if (this.isOnlyTouch) {
			// A tap would leave no visible line, so a circle marks the dot. Its radius uses
			// integer division: width 20 gives 10, width 15 gives 7.
			mPath.addCircle(sX, sY, (paintWidth / 2), Path.Direction.CCW);
		}
		// Ends the path at the last recorded point, covering the half segment that quadTo left.
		mPath.lineTo(mX, mY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// getAction is compared without masking, so pointer events from extra fingers match no
		// case and are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touch_up(x, y);
			break;
		}

		invalidate();
		// Returning true claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	@Override
	public Bitmap getDrawingCache() {
		// The cache is enabled and rebuilt on every call, so the bitmap reflects the current
		// drawing, canvas color included.
		this.setDrawingCacheEnabled(true);
		this.buildDrawingCache();
		return super.getDrawingCache();
	}

	public boolean savePicture(String fileName, String dir) throws Exception {
		Bitmap bitmap = this.getDrawingCache();
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir.getPath(), fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		boolean isSave = false;
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			if (fout != null) {
				// PNG is lossless, so the quality value 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
				fout.flush();
			}
			isSave = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// An IOException from close propagates to the caller, since the method declares
			// Exception.
			if (fout != null) {
				fout.close();
			}
		}
		return isSave;
	}

	/**
	 * The wipe happens at the next onDraw, which rebuilds the bitmap because isClean is set;
	 * canvasColor goes back to white.
	 */
	public void clean() {
		history.clear();
		invalidate();
		canvasColor = defaultCanvasColor;
		this.isClean = true;
	}

	/**
	 * The eraser stays on until another paint color is set.
	 */
	public void useRubber() {
		setPaintColor(RUBBER_COLOR);
	}

	public boolean isBlank() {
		return history.size() <= 0;
	}
}
