/*
 * Drawing board view that shows a paper image scaled to fit and lets the user draw over it, with a
 * pen or an eraser, on a transparent layer bitmap. Finished strokes are kept as path-and-paint
 * pairs, so undo, redo and clear rebuild the layer by replaying that history rather than by
 * storing pixels. The layer is created in onSizeChanged, so no drawing is possible before the
 * first layout. Each change to the history is reported to the handler as message 0, and saveBitmap
 * flattens paper and layer into one JPEG.
 */
package com.almevel.android.ywy.util.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.almevel.android.ywy.util.SPUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子白板：试卷图片作背景，笔迹画在其上的透明图层里，可撤销、重做、清空，保存为 JPEG
 */
public class HandwriterView extends View {

	private static final String TAG = "HandwriterView";

	/** 画笔 */
	public static final int MODEL_PEN = 1;
	/** 橡皮擦 */
	public static final int MODEL_ERASER = 2;
	/** 拖动：触摸交给 Activity */
	public static final int MODEL_DRAG = 5;

	/**
	 * Width used when none has been saved. The eraser draws ERASER_SCALE times the pen width, so
	 * 20 px at this default.
	 */
	private static final int DEFAULT_WIDTH = 5;
	private static final int ERASER_SCALE = 4;

	/** 一笔：路径和画它的画笔 */
	private static class Stroke {
		final Path path;
		final Paint paint;

		Stroke(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	/**
	 * Receives message 0 whenever the history changes; it may be null, and then nothing is told.
	 */
	private Handler handler;

	private Bitmap bgBitmap; // 试卷图片（已缩放到视图大小）
	private Bitmap layerBitmap; // 笔迹图层
	private Canvas layerCanvas;
	private boolean paperLoaded = false; // 是否已载入试卷图片

	private int penColor = Color.RED;
	private int penWidth = DEFAULT_WIDTH;
	private int model = MODEL_PEN;
	private int shape = 1;

	/**
	 * Finished strokes, oldest first. Undo moves the last one to redoStrokes, and each new stroke
	 * empties redoStrokes, so redo never replays a stroke that has since been drawn over.
	 */
	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private final List<Stroke> redoStrokes = new ArrayList<Stroke>();
	/**
	 * Stroke between finger down and lift; it joins strokes only on lift, so undo never sees a
	 * partial stroke.
	 */
	private Stroke current;
	/**
	 * Previous touch point; it serves as the control point of the next curve segment.
	 */
	private float lastX, lastY;

	public HandwriterView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		// The tool dialogs save the chosen colour and width; a new board starts with them.
		int color = SPUtils.getSharedIntData(context, "inPenColor");
		// SPUtils returns 0 for a missing key, so a 0 here keeps red and the default width.
		if (color != 0) {
			penColor = color;
		}
		int width = SPUtils.getSharedIntData(context, "inPenWidth");
		if (width != 0) {
			penWidth = width;
		}
	}

	/**
	 * 载入试卷图片作背景，新的试卷从空白笔迹开始
	 */
	public void create(String bgPath) {
		// The old paper and its history are dropped first, so undo cannot bring back strokes from
		// the previous paper.
		recycleBackground();
		strokes.clear();
		redoStrokes.clear();
		current = null;
		Bitmap src = null;
		if (bgPath != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(bgPath);
				// decodeStream returns null for data it cannot decode instead of throwing, which
				// leaves the board with no paper.
				src = BitmapFactory.decodeStream(fis);
			} catch (IOException e) {
				Log.e(TAG, "create " + bgPath, e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (src != null) {
			bgBitmap = scaleToFit(src);
			// The scaled copy replaces the original, which is freed unless scaleToFit returned the
			// original unchanged.
			if (bgBitmap != src) {
				src.recycle();
			}
		}
		// True only when an image was decoded; a null path, an unreadable file or a failed decode
		// gives a board with no paper.
		paperLoaded = bgBitmap != null;
		redrawLayer();
		invalidate();
		notifyChanged();
	}

	/**
	 * 释放图片；all 为 true 时连笔迹图层也释放（界面销毁时）
	 */
	public void destory(boolean all) {
		// With all false, the layer is kept and wiped so the view can take another paper; with all
		// true, the layer is freed too.
		recycleBackground();
		paperLoaded = false;
		strokes.clear();
		redoStrokes.clear();
		current = null;
		if (all) {
			if (layerBitmap != null) {
				layerBitmap.recycle();
				layerBitmap = null;
				layerCanvas = null;
			}
			// The screen is going away: nothing to refresh, and no refresh may still come.
			if (handler != null) {
				handler.removeMessages(0);
			}
			invalidate();
		} else {
			redrawLayer();
			invalidate();
			notifyChanged();
		}
	}

	/**
	 * Changes only the flag; nothing is loaded or freed.
	 */
	public void setPaperLoaded(boolean paperLoaded) {
		this.paperLoaded = paperLoaded;
	}

	public boolean isPaperLoaded() {
		return paperLoaded;
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	public void setPenWidth(int width) {
		penWidth = width;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getModel() {
		return model;
	}

	/** 笔头形状：1 圆头，其他方头 */
	public void setShape(int shape) {
		this.shape = shape;
	}

	public boolean canUndo() {
		return !strokes.isEmpty();
	}

	public boolean canRedo() {
		return !redoStrokes.isEmpty();
	}

	public void undo() {
		if (canUndo()) {
			// The layer is rebuilt from the remaining strokes, because pixels cleared by an eraser
			// stroke cannot be restored any other way.
			redoStrokes.add(strokes.remove(strokes.size() - 1));
			redrawLayer();
			invalidate();
		}
		// Sent even when there was nothing to undo, so the buttons refresh on every call.
		notifyChanged();
	}

	public void redo() {
		if (canRedo()) {
			Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
			strokes.add(stroke);
			// The redone stroke is last in history order, so drawing it on top gives the same
			// pixels as a full replay; with no layer yet, it is still recorded.
			if (layerCanvas != null) {
				layerCanvas.drawPath(stroke.path, stroke.paint);
			}
			invalidate();
		}
		notifyChanged();
	}

	/**
	 * 清除所有笔迹
	 */
	public void clear() {
		strokes.clear();
		redoStrokes.clear();
		current = null;
		redrawLayer();
		invalidate();
		notifyChanged();
	}

	/**
	 * 把试卷图片和笔迹合成一张 JPEG 保存到 path
	 */
	public void saveBitmap(Activity activity, String path) {
		// The output takes the paper's size when there is a paper, otherwise the view's. The layer
		// is view-sized, so any part of it beyond the paper is cut off.
		int w = bgBitmap != null ? bgBitmap.getWidth() : getWidth();
		int h = bgBitmap != null ? bgBitmap.getHeight() : getHeight();
		// Before layout and with no paper both sizes are 0, and no file is written.
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// White first, so transparent parts of the layer and any area not covered by the paper
		// come out white in the JPEG, which has no alpha.
		canvas.drawColor(Color.WHITE);
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, 0, 0, null);
		}
		if (layerBitmap != null) {
			canvas.drawBitmap(layerBitmap, 0, 0, null);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + path, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The temporary bitmap is freed whether the write succeeded or not; an I/O failure is
			// only logged.
			out.recycle();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A bitmap cannot be created with a zero size, so in that case the old layer is kept.
		if (w <= 0 || h <= 0) {
			return;
		}
		if (layerBitmap != null) {
			layerBitmap.recycle();
		}
		// A new size gets a fresh layer, and the history is replayed onto it. Strokes keep their
		// pixel coordinates, so they are not rescaled to the new size.
		layerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layerBitmap);
		redrawLayer();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paper first, then the layer, so ink and eraser holes show over the paper; the eraser
		// only ever clears the layer, never the paper.
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, 0, 0, null);
		}
		if (layerBitmap != null) {
			canvas.drawBitmap(layerBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drag mode and two-finger moves belong to the activity, which moves the board.
		if (model == MODEL_DRAG || event.getPointerCount() >= 2) {
			// The layer must be redrawn because the partial stroke was already painted on it
			// during the moves.
			if (current != null) {
				// The unfinished stroke is dropped.
				current = null;
				redrawLayer();
				invalidate();
			}
			// Returning false leaves the event to the parent.
			return false;
		}
		// There is no layer before the first layout, so touches are ignored until then.
		if (layerCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Path path = new Path();
			path.moveTo(x, y);
			current = new Stroke(path, newPaint());
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (current == null) {
				return false;
			}
			// Each move adds a quadratic curve from the previous midpoint to the midpoint of the
			// last two points, using the previous point as the control point, which smooths the
			// line. From (0,0) to (10,4), the segment ends at (5,2).
			current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			// The whole path is drawn again: both the pen and the eraser give the same pixels.
			layerCanvas.drawPath(current.path, current.paint);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (current == null) {
				return false;
			}
			// Closes the gap from the last midpoint to the point where the finger lifted.
			current.path.lineTo(x, y);
			// A tap leaves a dot.
			if (x == lastX && y == lastY) {
				// A zero-length path draws nothing, so a 0.1 px step makes the stroke cap show as
				// a dot.
				current.path.lineTo(x + 0.1f, y);
			}
			layerCanvas.drawPath(current.path, current.paint);
			strokes.add(current);
			// A new stroke ends the redo chain.
			redoStrokes.clear();
			current = null;
			invalidate();
			notifyChanged();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture discards the partial stroke and restores the layer from the
			// history.
			current = null;
			redrawLayer();
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	private Paint newPaint() {
		// The paint is fixed when the stroke starts, so later changes of colour, width, tool or
		// shape affect only new strokes, and undo and redo replay each stroke with its own paint.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(shape == 1 ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
		paint.setStrokeJoin(shape == 1 ? Paint.Join.ROUND : Paint.Join.MITER);
		if (model == MODEL_ERASER) {
			// CLEAR makes the covered layer pixels transparent so the paper shows through; this
			// works because the layer is its own bitmap, separate from the view's canvas.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setStrokeWidth(penWidth * ERASER_SCALE);
		} else {
			paint.setColor(penColor);
			paint.setStrokeWidth(penWidth);
		}
		return paint;
	}

	/** 清空笔迹图层并按历史重画 */
	private void redrawLayer() {
		if (layerCanvas == null) {
			return;
		}
		// Wipes the whole layer to transparent before the replay; otherwise undone strokes would
		// stay visible.
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Stroke stroke : strokes) {
			layerCanvas.drawPath(stroke.path, stroke.paint);
		}
	}

	/** 按视图（未布局时按屏幕）大小等比缩放试卷图片 */
	private Bitmap scaleToFit(Bitmap src) {
		// Before layout the view measures 0 by 0, so the screen size is used instead.
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		// Taking the smaller ratio keeps the whole page visible with its aspect ratio kept, and it
		// can enlarge as well as shrink. For example, a 2000x3000 page in a 1000x1000 view scales
		// by 1/3 to 667x1000.
		float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
		int dw = Math.max(1, Math.round(src.getWidth() * scale));
		int dh = Math.max(1, Math.round(src.getHeight() * scale));
		// When the size is unchanged, no copy is made and src itself is returned.
		if (dw == src.getWidth() && dh == src.getHeight()) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, dw, dh, true);
	}

	private void recycleBackground() {
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}

	/** 通知界面刷新撤销、重做按钮 */
	private void notifyChanged() {
		// The same message 0 is what destory(true) removes from the queue.
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
