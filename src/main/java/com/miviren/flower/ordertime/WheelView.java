package com.miviren.flower.ordertime;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A wheel that shows the adapter's items with the current one in the middle. Dragging or flinging
 * the wheel changes the current item; a cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	/** Number of items shown at once */
	private static final int VISIBLE_ITEMS = 5;

	/** Time of the move that settles the wheel on an item */
	private static final int JUSTIFY_DURATION = 300;

	/** Time between two steps of a move (about 60 steps a second) */
	private static final int FRAME_DELAY = 16;

	/** Colours of the current item, of the other items and of the lines round the current one */
	private static final int VALUE_TEXT_COLOR = 0xFF000000;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	/** Text size in pixels. Callers set it per wheel; it is read when the wheel is measured and drawn. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint linePaint;

	/** Pixels the items are moved down from their places while the wheel is scrolled */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Sets the text drawn after the current item, e.g. "年".
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item and tells the changing listeners if it changed. A cyclic wheel
	 * wraps an index outside the items; other wheels ignore it.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int getItemHeight() {
		return Math.max(TEXT_SIZE * 2, 1);
	}

	/**
	 * The text of the item at index, wrapped on a cyclic wheel, or null when there is none.
	 */
	private String getTextItem(int index) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		valuePaint.setTextSize(TEXT_SIZE);
		float maxWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					maxWidth = Math.max(maxWidth, valuePaint.measureText(item));
				}
			}
		}
		if (label != null && label.length() > 0) {
			maxWidth += 2 * (valuePaint.measureText(label) + TEXT_SIZE / 4);
		}
		int width = (int) maxWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Moves a text's baseline so that the text is centred on a y
		float baselineShift = -(valuePaint.descent() + valuePaint.ascent()) / 2;

		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemsPaint);
		}

		if (label != null && label.length() > 0) {
			String current = getTextItem(currentItem);
			float x = centerX + valuePaint.measureText(current == null ? "" : current) / 2
					+ TEXT_SIZE / 4 + valuePaint.measureText(label) / 2;
			canvas.drawText(label, x, centerY + baselineShift, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A fling has already started its own move; otherwise the wheel settles on an item.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isScrollingPerformed && scroller.isFinished()) {
			startStep();
		}
		return true;
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			// Scroller positions grow as the current item grows, i.e. against the finger.
			int itemHeight = getItemHeight();
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : (adapter.getItemsCount() - 1) * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
			startStep();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items down by delta pixels (up when negative). Each whole item passed makes the
	 * next or previous item the current one.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int itemsCount = adapter.getItemsCount();
		int offset = scrollingOffset + delta;
		int count = offset / itemHeight;
		int pos = currentItem - count;
		if (isCyclic) {
			pos %= itemsCount;
			if (pos < 0) {
				pos += itemsCount;
			}
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		setCurrentItem(pos);
		scrollingOffset = offset - count * itemHeight;
		// A wheel that does not wrap stops at its first and last items.
		if (!isCyclic && (pos == 0 && scrollingOffset > 0 || pos == itemsCount - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private void startStep() {
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	/**
	 * Runs the scroller's move step by step. When it ends, the wheel is moved onto the nearest item
	 * and then the scrolling listeners hear that scrolling finished.
	 */
	private Runnable scrollStep = new Runnable() {
		public void run() {
			if (adapter == null || adapter.getItemsCount() == 0) {
				return;
			}
			if (scroller.computeScrollOffset()) {
				int currY = scroller.getCurrY();
				int delta = lastScrollY - currY;
				lastScrollY = currY;
				if (delta != 0) {
					doScroll(delta);
				}
				postDelayed(this, FRAME_DELAY);
			} else if (scrollingOffset != 0) {
				justify();
			} else if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
				invalidate();
			}
		}
	};

	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, scrollingOffset - target, JUSTIFY_DURATION);
		startStep();
	}
}
