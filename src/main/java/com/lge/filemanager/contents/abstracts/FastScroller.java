/*
 * A vertical drag handle sits beside a RecyclerView and lets the user jump through the list by
 * dragging it, while also following the list's own scrolling. Two mappings share mScrollPositionY,
 * the thumb's centre: list position to thumb Y when the list scrolls, and thumb Y to list position
 * while the user drags. setRecyclerView must run before layout or touch, because onSizeChanged,
 * needFastScroll and the listeners all use the layout manager and adapter. During a drag the
 * scroll listener is detached so the list's own movement does not pull the thumb back. A Handler
 * shows and hides the whole view after short delays.
 */
package com.lge.filemanager.contents.abstracts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.filemanager.R;
import com.lge.filemanager.lazylist.ImageLoader;

public class FastScroller extends LinearLayout {
	private ImageView mDragButton = null;
	private RecyclerView mRecyclerView = null;
	private LinearLayoutManager mLayoutManager = null;
	private RecyclerView.Adapter mAdapter = null;
	/**
	 * Delays are in milliseconds and are used with the visibility Handler messages below.
	 */
	private final long DELAY_TIME_TO_GONE_AFTER_SCROLL_IDLE = 1000;
	private final long DELAY_TIME_TO_GONE_AFTER_TOUCH_DONE = 300;
	private final long DELAY_TIME_TO_VISIBLE = 150;
	private int mListPositionFirst = 0;
	private int mListPositionLast = 0;
	/**
	 * Thumb centre in this view's coordinates; drawButtonPosition clamps it to
	 * [mScrollPositionMin, mScrollPositionMax].
	 */
	private float mScrollPositionY = 0;
	private int mScrollPositionMax = 0;
	private int mScrollPositionMin = 0;
	/**
	 * Finger travel in pixels needed before a drag moves the list. It is recomputed as roughly the
	 * track pixels per off-screen row.
	 */
	private float mMinimumDyOnTouch = 1.0f;

	public FastScroller(Context context) {
		super(context);
		initView();
	}

	public FastScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyleAttr,
						int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(R.layout.fast_scroller, this, true);
		mDragButton = (ImageView) root.findViewById(R.id.fast_scroll_button);
		mDragButton.setOnTouchListener(mButtonTouchListener);
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		mRecyclerView.addOnScrollListener(mScrollListener);
		// The cast throws unless the list uses a LinearLayoutManager or a subclass such as
		// GridLayoutManager. The manager and adapter must already be set on the list.
		mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		mAdapter = mRecyclerView.getAdapter();
		calculateMinimumDyOnTouch();
		if (needFastScroll()) {
			enableFastScroller();
		} else {
			disableFastScroller();
		}
	}

	/**
	 * For example, a 1000 px track, 10 visible children, 210 items and span 2 give (210-10)/2 =
	 * 100 rows, so the threshold is 10 px. With no off-screen rows, the previous value is kept.
	 */
	private void calculateMinimumDyOnTouch() {
		int baseLength = mScrollPositionMax - mScrollPositionMin;
		int visiblePos1Length = mLayoutManager.getChildCount();
		int visiblePos2Length = mAdapter.getItemCount() - visiblePos1Length;
		if (mLayoutManager instanceof GridLayoutManager) {
			visiblePos2Length /= ((GridLayoutManager) mLayoutManager)
					.getSpanCount();
		}

		if (visiblePos2Length <= 0) {
			return;
		}

		mMinimumDyOnTouch = (float) baseLength / (float) visiblePos2Length;
	}

	private void calculateListPositionFromScroller() {
		View child = mLayoutManager.getChildAt(0);
		if (child == null) {
			return;
		}
		int scrollPosition = mLayoutManager.getPosition(child);
		// The expression reduces to childCount + 1.
		int viewLength = (scrollPosition + mLayoutManager.getChildCount())
				- scrollPosition + 1;

		/** X + viewLength = Length */
		int scrollLength = mAdapter.getItemCount() - viewLength;
		int offsetCenterButton = mDragButton.getMeasuredHeight() / 2;
		int barLength = getHeight() - mDragButton.getMeasuredHeight();

		// The thumb centre, less half a button, divided by the free track gives a 0..1 progress.
		// With height 1100, button 100 and Y 550, progress is 0.5. With 200 items and 19 children,
		// viewLength is 20 and scrollLength is 180, so first = 90 and last = 110.
		float offsetProgress = (Float.valueOf(mScrollPositionY)
				- offsetCenterButton)
				/ barLength;

		if (offsetProgress == 1) {
			mListPositionFirst = scrollLength - 1;
			mListPositionLast = mListPositionFirst + viewLength;
		} else if (offsetProgress == 0) {
			mListPositionFirst = 0;
			mListPositionLast = mListPositionFirst + viewLength;
		} else {
			mListPositionFirst = (int) (scrollLength * offsetProgress);
			mListPositionLast = mListPositionFirst + viewLength;
		}
	}

	/**
	 * Dragging down brings the last computed position into view and dragging up brings the first,
	 * because scrollToPosition only makes the target visible.
	 */
	private void drawListPosition(float dy) {
		if (dy == 0) {
			return;
		}
		clearThumbnailLoader(dy);
		mRecyclerView.scrollToPosition((isDownScroll(dy) ? mListPositionLast
				: mListPositionFirst));
	}

	/**
	 * Pending image loads are cancelled when the jump lands more than two screens past the visible
	 * range. For example, 10 children with first visible 0 give positionNow 10, and a target first
	 * of 40 gives 30 > 20, so the loads are cancelled.
	 */
	private void clearThumbnailLoader(float dy) {
		View child = mLayoutManager.getChildAt(0);
		if (child == null) {
			return;
		}
		int length = mLayoutManager.getChildCount();
		int position = mLayoutManager.getPosition(child);
		int positionNow = position + length;
		if (isDownScroll(dy)) {
			if (mListPositionFirst - positionNow > length * 2) {
				ImageLoader.terminateAllTasks();
			}
		} else {
			if (position - mListPositionLast > length * 2) {
				ImageLoader.terminateAllTasks();
			}
		}
	}

	/**
	 * The first visible position is taken as a fraction of the positions the top can move through.
	 * For example, 200 items, 20 children and first 45 give 45/180 = 0.25. With a 1000 px bar and
	 * a 100 px button, Y = 250 + 50 = 300.
	 */
	private void calculateButtonPositionFromList() {
		View child = mLayoutManager.getChildAt(0);
		if (child == null) {
			mScrollPositionY = mScrollPositionMin;
			return;
		}
		int scrollPosition = mLayoutManager.getPosition(child);
		int viewLength = (scrollPosition + mLayoutManager.getChildCount())
				- scrollPosition;
		int length = mAdapter.getItemCount();
		// When every item fits on screen, the thumb rests at the top, and this also avoids
		// dividing by zero.
		if (viewLength == length) {
			mScrollPositionY = mScrollPositionMin;
			return;
		}
		float result = (float) scrollPosition
				/ (float) (length - viewLength);
		int barLength = getHeight() - mDragButton.getMeasuredHeight();
		if (result == 1) {
			mScrollPositionY = mScrollPositionMax;
		} else if (result == 0) {
			mScrollPositionY = mScrollPositionMin;
		} else {
			mScrollPositionY = (result * barLength)
					+ (mDragButton.getMeasuredHeight() / 2);
		}
	}

	private void drawButtonPosition() {
		int offsetCenterButton = mDragButton.getMeasuredHeight() / 2;

		if (mScrollPositionY < mScrollPositionMin) {
			mScrollPositionY = mScrollPositionMin;
		}

		if (mScrollPositionY > mScrollPositionMax) {
			mScrollPositionY = mScrollPositionMax;
		}

		// setY takes the top edge, so half the button height is subtracted from the centre.
		mDragButton.setY(mScrollPositionY - offsetCenterButton);
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// These bounds keep the thumb centre half a button from each edge.
    	mScrollPositionMin = mDragButton.getMeasuredHeight() / 2;
    	mScrollPositionMax = h - mScrollPositionMin;
    	calculateButtonPositionFromList();
    	drawButtonPosition();
    	if (needFastScroll()) {
    		enableFastScroller();
    	} else {
    		disableFastScroller();
    	}
    }

	/**
	 * Fast scrolling only applies with more than three screens of items; 10 children need more
	 * than 30 items.
	 */
	private boolean needFastScroll() {
		int dataSize = mAdapter.getItemCount();
		int screenSize = mLayoutManager.getChildCount();
		return (dataSize > (screenSize * 3.0f));
	}

	/**
	 * This is the Y at which the list last moved, so small moves add up until they pass
	 * mMinimumDyOnTouch.
	 */
	private float mPreviousTouchedY = 0;
	/**
	 * Returning false lets the ACTION_DOWN continue to this layout, where the listener installed
	 * here takes over the gesture.
	 */
	private View.OnTouchListener mButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!needFastScroll()) {
						disableFastScroller();
					} else {
						mViewVisibilityHandler.removeMessages(MSG_VISIBLE_GONE);
						// Programmatic scrolls during the drag must not recompute the thumb from
						// the list.
						mRecyclerView.removeOnScrollListener(mScrollListener);
						setOnTouchListener(mViewTouchListener);
					}
					break;
			}
			return false;
		}
	};

	/**
	 * This listener returns true to keep receiving MOVE and UP.
	 */
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDragButton.setAlpha(0.5f);
					mPreviousTouchedY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					handleTouchMove(event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Removing itself means later touches on the layout are ignored unless they
					// start on the button.
					setOnTouchListener(null);
					mDragButton.setAlpha(0.7f);
					mRecyclerView.addOnScrollListener(mScrollListener);
					mViewVisibilityHandler.sendEmptyMessageDelayed(MSG_VISIBLE_GONE,
							DELAY_TIME_TO_GONE_AFTER_TOUCH_DONE);
					// The thumb snaps to the position that matches where the list really ended up.
					calculateButtonPositionFromList();
					drawButtonPosition();
					break;
			}
			return true;
		}
	};

	/**
	 * The thumb follows the finger within the bounds, and nothing happens if it is already pinned
	 * at the edge the finger passed. The list moves only when travel since its last move reaches
	 * the threshold. With a 10 px threshold, three 4 px moves shift the thumb each time but move
	 * the list only on the third (12 px).
	 */
	private void handleTouchMove(MotionEvent event) {
		float dy = event.getY() - mPreviousTouchedY;
		if (event.getY() < mScrollPositionMin) {
			/** event.getY() < mScrollPositionMin */
			if (mScrollPositionY == mScrollPositionMin) {
				return;
			} else {
				mScrollPositionY = mScrollPositionMin;
			}
		} else if (event.getY() > mScrollPositionMax) {
			/** event.getY() > mScrollPositionMax */
			if (mScrollPositionY == mScrollPositionMax) {
				return;
			} else {
				mScrollPositionY = mScrollPositionMax;
			}
		} else {
			mScrollPositionY = event.getY();
		}

		drawButtonPosition();

		if (Math.abs(dy) < mMinimumDyOnTouch) {
			return;
		}

		calculateListPositionFromScroller();
		drawListPosition(dy);
		// The clamped thumb Y is stored, not the raw finger Y.
		mPreviousTouchedY = mScrollPositionY;
	}

	private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					// Idle cancels a pending show and hides after one second, while dragging
					// cancels the hide and shows after 150 ms. The platform scrollbar is off while
					// this one applies.
					mViewVisibilityHandler.removeMessages(MSG_VISIBLE_VISIBLE);
					mViewVisibilityHandler.sendEmptyMessageDelayed(MSG_VISIBLE_GONE,
							DELAY_TIME_TO_GONE_AFTER_SCROLL_IDLE);
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					mViewVisibilityHandler.removeMessages(MSG_VISIBLE_GONE);
					if (needFastScroll()) {
						mViewVisibilityHandler.sendEmptyMessageDelayed(MSG_VISIBLE_VISIBLE,
								DELAY_TIME_TO_VISIBLE);
					}
					mRecyclerView.setVerticalScrollBarEnabled(!needFastScroll());
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					break;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// With no laid-out children, no positions can be computed.
			if (mLayoutManager.getChildCount() == 0) {
				return;
			}
			if (needFastScroll()) {
				enableFastScroller();
			} else {
				disableFastScroller();
			}
			calculateMinimumDyOnTouch();
			calculateButtonPositionFromList();
			drawButtonPosition();
		}
	};

	/**
	 * This starts true so the first disableFastScroller call takes effect. Enabling only
	 * reattaches the button listener; visibility returns through MSG_VISIBLE_VISIBLE on the next
	 * list drag.
	 */
	private boolean mEnabled = true;

	private void disableFastScroller() {
		if (!mEnabled) {
			return;
		}
		mEnabled = false;
		mDragButton.setOnTouchListener(null);
		setOnTouchListener(null);
		mViewVisibilityHandler.removeMessages(MSG_VISIBLE_VISIBLE);
		setVisibility(View.GONE);
	}

	private void enableFastScroller() {
		if (mEnabled) {
			return;
		}
		mEnabled = true;
		mDragButton.setOnTouchListener(mButtonTouchListener);
	}

	/**
	 * Positive dy means the finger moves down, toward later items.
	 */
	private boolean isDownScroll(float scroll) {
		if (scroll > 0) {
			return true;
		} else {
			return false;
		}
	}

	private final int MSG_VISIBLE_GONE = 0;
	private final int MSG_VISIBLE_VISIBLE = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private Handler mViewVisibilityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_VISIBLE_GONE:
					setVisibility(View.GONE);
					break;
				case MSG_VISIBLE_VISIBLE:
					setVisibility(View.VISIBLE);
					break;
			}
		}
	};
}
