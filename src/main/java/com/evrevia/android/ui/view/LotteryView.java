/*
 * Scratch card. onDraw paints a cover over the TextView's text on an offscreen layer and clears it
 * along mPath, while onTouchEvent extends mPath and has wipe mark cells of a 20 by 10 grid under
 * the finger. Once half the cells are marked, mCompleted is set, the listener gets the value from
 * setPrized once, and the cover is no longer drawn. beginRubbler resets the path and grid for a
 * new card.
 */
package com.evrevia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 刮奖卡：文字被一层涂层盖住，手指划过的地方涂层被刮掉。刮开的面积过半时整张揭开，
 * 并把是否中奖通知一次 OnLotteryResult。
 */
public class LotteryView extends TextView {
	/** 涂层颜色 */
	private static final int COVER_COLOR = 0xFFC0C0C0;
	/** 记录刮开面积的格子数（横、竖） */
	private static final int GRID_COLS = 20;
	private static final int GRID_ROWS = 10;
	/** 刮开多少格子算刮完 */
	private static final float FINISH_PERCENT = 0.5f;

	public interface OnLotteryResult {
		void onResult(boolean prized);
	}

	private OnLotteryResult mLotteryResult;
	/**
	 * Only reported here, never derived: the caller sets it with setPrized before the card is
	 * finished.
	 */
	private boolean mPrized;
	/** 本张卡已经刮完（已揭开并通知过） */
	private boolean mCompleted;
	private Path mPath = new Path();
	private Paint mCoverPaint;
	private Paint mErasePaint;
	private float mBrushRadius;
	/**
	 * One flag per cell in row-major order, at index row * 20 + col.
	 */
	private boolean[] mWiped = new boolean[GRID_COLS * GRID_ROWS];
	/**
	 * Counts the true flags in mWiped; wipe increments it only when a flag turns true, so each
	 * cell counts at most once.
	 */
	private int mWipedCount;
	/**
	 * Previous touch point, used as the start of the next wipe segment.
	 */
	private float mLastX, mLastY;

	public LotteryView(Context context) {
		super(context);
		init(context);
	}

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LotteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 15 dp in pixels; the erase stroke is twice this wide, so the cleared path and the
		// counted cells use the same radius.
		mBrushRadius = 15 * context.getResources().getDisplayMetrics().density;
		mCoverPaint = new Paint();
		mCoverPaint.setColor(COVER_COLOR);
		mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR zeroes the layer's pixels under the stroke, making that part of the cover
		// transparent.
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setStrokeWidth(mBrushRadius * 2);
	}

	/**
	 * 重新盖上涂层，开始一张新卡。
	 * 
	 * @param isCompleted
	 *            true 时这张卡直接显示为已揭开（不再通知结果）
	 */
	public void beginRubbler(boolean isCompleted) {
		// Passing false re-arms the card; the fresh grid and zero count restart the half-way
		// check, while mPrized and the listener are kept.
		mCompleted = isCompleted;
		mPath.reset();
		mWiped = new boolean[GRID_COLS * GRID_ROWS];
		mWipedCount = 0;
		invalidate();
	}

	public void setLotteryResultListener(OnLotteryResult lotteryResult) {
		mLotteryResult = lotteryResult;
	}

	public void setPrized(boolean prized) {
		mPrized = prized;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A completed card draws only the text.
		if (mCompleted) {
			return;
		}
		// 涂层画在单独的层上，刮过的路径在该层上清掉，露出下面的文字
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mCoverPaint);
		canvas.drawPath(mPath, mErasePaint);
		// Restoring composites the layer, holes included, onto the text drawn by super.
		canvas.restoreToCount(saved);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCompleted) {
			// Once completed, touches go to the normal TextView handling.
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// moveTo starts a new subpath so separate strokes are not joined; wiping the single
			// point marks the cells under a tap.
			mPath.moveTo(x, y);
			wipe(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(x, y);
			// Wipes the segment from the last point, so a fast move between two events still marks
			// the cells in between.
			wipe(mLastX, mLastY, x, y);
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
		// With 200 cells the card completes at 100 wiped; later touches return early on
		// mCompleted, so the listener fires once per card.
		if (mWipedCount >= FINISH_PERCENT * mWiped.length) {
			mCompleted = true;
			if (mLotteryResult != null) {
				mLotteryResult.onResult(mPrized);
			}
		}
		invalidate();
		// Consuming the DOWN event keeps the MOVE events of the gesture coming to this view.
		return true;
	}

	/**
	 * 把从 (x0,y0) 到 (x1,y1) 的一笔扫过的格子记为刮开。
	 */
	private void wipe(float x0, float y0, float x1, float y1) {
		int width = getWidth();
		int height = getHeight();
		// Before layout there is no size, so nothing is marked.
		if (width <= 0 || height <= 0) {
			return;
		}
		float cellW = (float) width / GRID_COLS;
		float cellH = (float) height / GRID_ROWS;
		float distance = (float) Math.hypot(x1 - x0, y1 - y0);
		// Points are sampled about every half brush radius, e.g. radius 30 px and a 100 px move
		// give 6 steps, so 7 points.
		int steps = Math.max(1, (int) (distance / (mBrushRadius / 2)));
		for (int s = 0; s <= steps; s++) {
			float px = x0 + (x1 - x0) * s / steps;
			float py = y0 + (y1 - y0) * s / steps;
			// 手指所在的格子，以及中心落在笔刷内的格子
			int touchedCol = Math.min(GRID_COLS - 1, Math.max(0, (int) (px / cellW)));
			int touchedRow = Math.min(GRID_ROWS - 1, Math.max(0, (int) (py / cellH)));
			for (int row = 0; row < GRID_ROWS; row++) {
				for (int col = 0; col < GRID_COLS; col++) {
					int i = row * GRID_COLS + col;
					// The touched cell always counts, so a brush smaller than a cell still marks
					// something; other cells need their centre within the radius. Each point scans
					// all 200 cells.
					if (!mWiped[i] && ((col == touchedCol && row == touchedRow)
							|| Math.hypot((col + 0.5f) * cellW - px, (row + 0.5f) * cellH - py) <= mBrushRadius)) {
						mWiped[i] = true;
						mWipedCount++;
					}
				}
			}
		}
	}
}
