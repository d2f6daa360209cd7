/*
 * A ListView that draws its own elastic overscroll: when a drag reaches the top or bottom edge,
 * the view's scroll offset moves by a damped amount and rows are translated by graded shares of
 * that offset, so gaps open between them, then a Scroller springs the offset back to zero.
 * onInterceptTouchEvent resets state on each down, onTouchEvent applies drags, overScrollBy starts
 * a fling from the tracked finger velocity, and computeScroll steps the Scroller and restarts
 * spring-back whenever the finger is up and the view is still displaced. Divider and exclude index
 * setters keep merged sorted lists: group ends decide which rows move together, and exclude
 * positions are shared with the OverScrollAdapter that wraps every non-null adapter.
 */
package com.lge.lgdynamicactionbarex.bandingscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;

public class OverScrollListView extends ListView {
	private ArrayList<Integer> mDividerViewIndexInfo;
	private ArrayList<Integer> mDividerGroupIndexInfo;
	private ArrayList<Integer> mTotalGroupInfo;
	private ArrayList<Integer> mTotalExcludeInfo;
	/**
	 * Length of the animation back to a zero offset.
	 */
	private static final int DEFAULT_MAX_OVER_SCROLL_DURATION = 200; // ms
	private ArrayList<Integer> mExcludeColorViewIndexInfo;
	
	private Scroller mScroller;
	private boolean mIsTouching;
	private boolean mIsBeingTouchScrolled;
	private float mLastPosY;
	private int mTouchSlop;
	private int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private float mScreenDensity;
    private boolean mCancellingRefreshing;
    private OverScrollAdapter mOverScrollAdapter;
    private boolean mOverScrollEnable = true;
    /**
     * -1 is the "no color" value that OverScrollAdapter swaps for its default color.
     */
    private int mItemColor = -1;
    
    private boolean mHideHeaderViewWithoutAnimation;
	
	public OverScrollListView(Context context) {
		super(context);
		init(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	private void init(Context context) {
		mScreenDensity = context.getResources().getDisplayMetrics().density;
		mScroller = new Scroller(context, new LinearInterpolator());
		
		// The platform overscroll glow is turned off because this view draws its own overscroll.
		if(Build.VERSION.SDK_INT > 10) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mVelocityTracker = VelocityTracker.obtain();
		
		mTotalGroupInfo = new ArrayList<Integer>();
		mTotalExcludeInfo = new ArrayList<Integer>();
		
		// The view's own background is the theme foreground color, which is what shows in the gaps
		// that open when rows are translated apart.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorForeground });
        int color = a.getColor(0, 0);
        a.recycle();
        setBackgroundColor(color);
	}
	
	public void setAdapter(ListAdapter adapter) {
		if (null == adapter) {
			super.setAdapter(null);
		} else {
			// The current exclude list is passed by reference, and the setters below refill it in
			// place, so the adapter keeps seeing updates made after this call.
			mOverScrollAdapter = new OverScrollAdapter(getContext(), this, adapter, mTotalExcludeInfo, mItemColor);
			super.setAdapter(mOverScrollAdapter);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			// Stops any running spring-back or fling so the new touch starts from the current
			// offset.
			mScroller.forceFinished(true);
			mLastPosY = ev.getRawY();
			mIsTouching = true;
			
			// renew the cancelling status
			mCancellingRefreshing = false;
			
			//for speed of finger
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			break;
		} 
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		mVelocityTracker.addMovement(event);
		
		float currentPosY = event.getRawY();
		int deltaY = (int) (currentPosY - mLastPosY);
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A move with no change is consumed without reaching ListView.
				if (deltaY == 0) {
					return true;
				}
				if (mIsBeingTouchScrolled) {
					if (getChildCount() > 0) {
						handleTouchScroll(deltaY);
					}
					mLastPosY = currentPosY;
	            } else {
	                // Check if the user has moved far enough for us to begin a
	                // drag
	                if (Math.abs(deltaY) > mTouchSlop) {
	                	mIsBeingTouchScrolled = true;
	                	mLastPosY = currentPosY;
	                }
	            }
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsTouching = false;
				mIsBeingTouchScrolled = false;
				// Released while displaced: animate back to zero and consume the event so ListView
				// does not also fling.
				if (getScrollY() != 0) {
					springBack();
					return true;
				}
				break;
		}
		
		// While pulled past an edge, the selection is pinned to the first or last item so the
		// content stays at that edge.
		int scrollY = getScrollY();
        if (scrollY < 0) {
            setSelection(0);
        } else if (scrollY > 0) {
            setSelection(getCount() - 1);
        }
        // IndexOutOfBoundsException is swallowed; IllegalStateException is rethrown, with the
        // wrapped adapter's class appended when the list has headers or footers.
        try {
            boolean result = super.onTouchEvent(event);
            return result;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                throw new IllegalStateException(ise.getMessage() + ", adapter=[" + adapter.getClass() + "]",
                    ise);
            }
            throw ise;
        }
	}
	
	private void handleTouchScroll(int deltaY) {
		boolean reachTopEdge = reachTopEdge();
		boolean reachBottomEdge = reachBottomEdge();
		if (reachTopEdge || reachBottomEdge) {
			int scrollY = getScrollY();
			int height = getHeight();

			int realDeltaY = deltaY;
			// Damping shrinks as the offset grows: with height 1000 and scrollY -250 the factor is
			// 0.75 * 0.4 = 0.3, so a delta of 20 becomes 6. A step that rounds to 0 falls back to
			// the raw delta so the drag never stalls.
			float dragDampingCoefficient = (((float) (height - Math.abs(scrollY))) / height) * 0.4F;
			realDeltaY = Math.round(realDeltaY * dragDampingCoefficient);
			if (realDeltaY == 0) {
				realDeltaY = deltaY;
			}
			if (reachTopEdge) {
				if (realDeltaY > 0) {
					scrollDown(realDeltaY);
				} else {
					scrollUp(realDeltaY);
				}
			} else {
				if (realDeltaY > 0) {
					// At the bottom edge a downward finger only removes existing positive offset,
					// capped at scrollY so the offset stops at 0.
					if (scrollY > 0) {
						scrollDown(Math.min(realDeltaY, scrollY));
					}
				} else {
					scrollUp(realDeltaY);
				}
			}
		}
	}
	
	/**
	 * An empty list counts as being at both edges; with overscroll disabled a non-empty list is
	 * never at an edge, so drags are left to ListView.
	 */
	private boolean reachTopEdge() {
		if (getChildCount() <= 0) {
			return true;
		}else if (mOverScrollEnable && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0 ) {
			return true;
		}
		
        return false;
	}

	private boolean reachBottomEdge() {
        if (getChildCount() <= 0) {
            return true;
        }else if (mOverScrollEnable
				&& getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight()) {
			return true;
		}
		
        return false;
	}
	
	private void springBack() {
		int scrollY = getScrollY();
		// No spring-back while mCancellingRefreshing is set; each ACTION_DOWN clears it.
		if (scrollY != 0 && !mCancellingRefreshing) {
			springBack(scrollY);
		}
	}

	private void springBack(int startY) {
		// Moves the offset linearly from startY to 0 over 200 ms; postInvalidate leads to
		// computeScroll, which applies each step.
		mScroller.startScroll(0, startY, 0, -startY, DEFAULT_MAX_OVER_SCROLL_DURATION);
		postInvalidate();
	}
	
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int scrollY = getScrollY();
			int currentPosY = mScroller.getCurrY();
			// Step is the Scroller's current Y minus the actual offset, so offset changes made
			// elsewhere are taken into account.
			int toScrollY = currentPosY - scrollY;
			if (toScrollY != 0) {
				if (toScrollY < 0) {
					scrollDown(-toScrollY);
				} else {
					scrollUp(-toScrollY);
				}
			}else if(mCancellingRefreshing == true && scrollY == 0) {
				if(mHideHeaderViewWithoutAnimation) {
					mHideHeaderViewWithoutAnimation = false;
					requestLayout();
				}
			}
			postInvalidate();
		} else {
			// Runs once no animation is active, including after a fling ends, so a leftover offset
			// always returns to zero once the finger is up.
			if (!mIsTouching && getScrollY() != 0) {
				springBack();
			}
		}
		super.computeScroll();
	}

	private void scrollDown(int dy) {
		scrollBy(0, -dy);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// When the content reaches both edges at once and the view is not displaced, overscroll
		// is turned off and stays off until setOverScrollEnable(true) is called.
		if(reachTopEdge() && reachBottomEdge() && getScrollY() == 0) {
			mOverScrollEnable = false;
			return;
		}
		
		// Rows get translation scrollY - scrollY * k / n for a graded k, so the edge row stays in
		// place and rows further from it move by a growing share of the offset.
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		int count = 0;
		
		if(mTotalGroupInfo != null && !mTotalGroupInfo.isEmpty()) {
			if(!reachTopEdge() || !reachBottomEdge() ) {
				if(reachTopEdge() && t <= 0) {
					int groupStartPosition = 0;
					while(groupStartPosition < mTotalGroupInfo.size() && mTotalGroupInfo.get(groupStartPosition) < last) {
						groupStartPosition++;
					}
					
					for(int i = 0, j = 0; j <= last - first; j++) {
						if(i>=0 && i < mTotalGroupInfo.size() -1 && j > mTotalGroupInfo.get(i)) {
							i++;
						}
						
						View v = getChildAt(j);
						// Example: group ends [2, 5], last 6, scrollY -90: groupStartPosition is
						// 2, rows 0–2 get -90 (no net move) and rows 3–6 get -45, so they shift 45
						// down as one block.
						v.setTranslationY(getScrollY() - getAddScroll(getScrollY(), i, Math.max(groupStartPosition, 1)));
					}
				} else if(reachBottomEdge() && t >= 0) {
					int groupEndPosition = mTotalGroupInfo.size() - 1;
					while(groupEndPosition >= 0 && mTotalGroupInfo.get(groupEndPosition) > first) {
						count++;	
						groupEndPosition--;
					}
					
					int startIdx = mTotalGroupInfo.size() -1;
					// Mirror of the top case: counting runs backwards from the last visible row,
					// so rows next to the bottom edge stay put and groups above them move.
					for(int i = count ,j = last - first; j >=0 ; j--) {
						if(startIdx > 0 && startIdx < mTotalGroupInfo.size() 
								&& j + first <= mTotalGroupInfo.get(startIdx) ) {
							startIdx--;
							i--;
						}
						
						View v = getChildAt(j);
						v.setTranslationY(getScrollY() - getAddScroll(getScrollY(), count - i, Math.max(count, 1)));
					}
				}
			}
		} else {
			if(reachTopEdge()) {
				for(int i = 0; i <= last - first;i++) {
					View v = getChildAt(i);
					// Without groups every row moves separately: for scrollY -100 and last 4, row
					// 0 gets -100 (stays put) and row 4 gets 0 (moves the full 100).
					v.setTranslationY(getScrollY() - getAddScroll(getScrollY(), i, Math.max(last, 1)));
				}
			} else if(reachBottomEdge()) {
				int startIdx = last - first;
				for(int i = 0; i <= last - first;i++) {
					View v = getChildAt(i);
					v.setTranslationY(getScrollY() - getAddScroll(getScrollY(), startIdx - i, Math.max(startIdx, 1)));
				}
			}
		}
	}
	
	/**
	 * Finger moving up. At the top edge the negative offset is reduced first: scrollY -5 with dy
	 * -10 goes to 0, and the remaining -5 is applied only if the list is also at its bottom edge.
	 */
	private void scrollUp(int dy) {
		int scrollY = getScrollY();
		int canScrollDown = scrollY;
		
		if(reachTopEdge()) {
			if (canScrollDown < dy) {
				scrollBy(0, -dy);
				return;
			} else {
				scrollTo(0, 0);
				dy -= canScrollDown;
				if (dy == 0) {
					return;
				}
			}
		}
		
		if(reachBottomEdge()) {
			scrollBy(0, -dy);
		}
	}
	
	@Override
	protected boolean overScrollBy(int dX, int dY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Never calls super, so ListView's own overscroll movement is dropped; a non-touch call
		// with the Scroller idle starts this view's fling from the tracked velocity, in pixels per
		// 5 * density ms, if above the minimum fling speed.
		if (!isTouchEvent && mScroller.isFinished()) {
			mVelocityTracker.computeCurrentVelocity((int) (5 * mScreenDensity), mMaximumVelocity);
            int initialVelocity = (int) mVelocityTracker.getYVelocity(0);
            if (Math.abs(initialVelocity) > mMinimumVelocity) {
            	mScroller.fling(0, getScrollY(), 0, -initialVelocity, 0, 0, -mMaximumVelocity, mMaximumVelocity);
                postInvalidate();
            }
		}
		return true;
	}

	/**
	 * A group ends at each given index and at the row before each divider view (a divider at 0
	 * adds nothing); the merge is sorted and duplicates are kept.
	 */
	public void setOverScrollDividerGroupIndexInfo(ArrayList<Integer> indexs) {
		mDividerGroupIndexInfo = indexs;
		if(mTotalGroupInfo != null) {
			mTotalGroupInfo.clear();
		} else {
			mTotalGroupInfo = new ArrayList<Integer>();
		}
		
		mTotalGroupInfo.addAll(mDividerGroupIndexInfo);
		
		if(mDividerViewIndexInfo != null) {
			for(int i = 0; i < mDividerViewIndexInfo.size(); i++) {
				if(mDividerViewIndexInfo.get(i) != 0) {
					mTotalGroupInfo.add(mDividerViewIndexInfo.get(i) - 1);
				}
			}
		}
		
		Collections.sort(mTotalGroupInfo);
	}

	/**
	 * The argument is used without a null check. It rebuilds both the group-end list and the
	 * exclude list, so divider rows keep their own backgrounds.
	 */
	public void setOverScrollDividerViewIndexInfo(ArrayList<Integer> indexs) {
		mDividerViewIndexInfo = indexs;
		
		if(mTotalGroupInfo != null) {
			mTotalGroupInfo.clear();
		} else {
			mTotalGroupInfo = new ArrayList<Integer>();
		}
		
		for(int i = 0; i < mDividerViewIndexInfo.size(); i++) {
			if(mDividerViewIndexInfo.get(i) != 0) {
				mTotalGroupInfo.add(mDividerViewIndexInfo.get(i) - 1);
			}
		}
		
		if(mDividerGroupIndexInfo != null) {
			mTotalGroupInfo.addAll(mDividerGroupIndexInfo);
		}
		
		Collections.sort(mTotalGroupInfo);
		
		if(mTotalExcludeInfo != null) {
			mTotalExcludeInfo.clear();
		} else {
			mTotalExcludeInfo = new ArrayList<Integer>();
		}
		
		mTotalExcludeInfo.addAll(mDividerViewIndexInfo);
		
		if(mExcludeColorViewIndexInfo != null) {
			mTotalExcludeInfo.addAll(mExcludeColorViewIndexInfo);
		}
 		
		Collections.sort(mTotalExcludeInfo);
	}
	
	public void setOverScrollExcludeColorViewIndexInfo(ArrayList<Integer> indexs) {
		mExcludeColorViewIndexInfo = indexs;
		
		if(mTotalExcludeInfo != null) {
			mTotalExcludeInfo.clear();
		} else {
			mTotalExcludeInfo = new ArrayList<Integer>();
		}
		
		mTotalExcludeInfo.addAll(mExcludeColorViewIndexInfo);
		
		if(mDividerViewIndexInfo != null) {
			mTotalExcludeInfo.addAll(mDividerViewIndexInfo);
		}
 		
		Collections.sort(mTotalExcludeInfo);
	}

	public void setOverScrollBackgroundColor(int resId) {
		setBackgroundColor(resId);
	}
	
	/**
	 * Stored here too, so an adapter set later is built with the same color.
	 */
	public void setOverScrollItemColor(int color) {
		
		mItemColor = color;
		
		if(mOverScrollAdapter != null) {
			mOverScrollAdapter.setOverScrollItemColor(mItemColor);
		}
	}
	
	public void setOverScrollEnable(boolean enable) {
		mOverScrollEnable = enable;
	}
	
	/**
	 * Linear share: index / lastIndex of the offset, e.g. -90 / 2 * 1 = -45.
	 */
	private float getAddScroll(float getScrollY, float index, float lastIndex) {
		return getScrollY / lastIndex * index;
	}

}
