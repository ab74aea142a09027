/*
 * Extends ListView with a pull-to-refresh header and an optional load-more footer. The constructor
 * inflates the header, measures it and hides it with a negative top padding equal to its own
 * height. onScroll records the first visible position, and onTouchEvent uses it so that only a
 * drag starting at the top of the list moves currentState between DONE, PULLDOWN_To_REFRESH and
 * RELEASE_To_REFRESH, with changeHeaderViewByState redrawing the header for each state. Lifting
 * the finger in RELEASE_To_REFRESH enters REFRESHING and calls the refresh listener, and the
 * caller must call onRefreshComplete to return to DONE. The footer is built only by
 * initFooterView, so onLoadMoreComplete, cancelLoadMoreBtn and cancelProgressBar need that call to
 * have run first.
 */
package com.rallaren.wealthmall.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppUtil;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility",
		"SimpleDateFormat" })
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {

	private Context currentContext;
	private LayoutInflater inflater;

	private ProgressBar progressBar, prgLoading;
	private RelativeLayout footerView, layPullDown;
	private Button btnLoadMore;
	private LinearLayout headerView;
	private TextView txtLastUpdated, txtPullDownToRefresh;
	private ImageView imgArrow;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// The header's measured height serves twice: as the negative padding that hides the header and
	// as the drag distance, after DRAG_RATIO, needed to reach the release state.
	private int headContentHeight, headContentWidth;
	// firstItemIndex comes from onScroll, startY is the finger's y where the current drag was
	// first recorded, and currentState holds one of the state constants below.
	private int firstItemIndex, startY, currentState;
	// isRecored is true while a drag start is held; isBack marks that the drag passed the release
	// threshold, so falling back below it plays the reverse arrow rotation; isRefreshable gates
	// all touch handling.
	private boolean isRecored, isRefreshable, isBack;

	private OnRefreshListener refreshListener;
	private OnClickListener loadMoreListener;

	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULLDOWN_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	// Finger travel is divided by this before it moves the header, so a 60 px header needs 180 px
	// of drag to reach the release state.
	private final static int DRAG_RATIO = 3;
	private final static int HEADER_PADDING_TOP = 0;
	private final static int HEADER_PADDING_BOTTOM = 0;

	public ListViewEx(Context context) {
		this(context, null);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		inflater = LayoutInflater.from(currentContext);
		initHeaderView();
	}

	public void initHeaderView() {
		headerView = (LinearLayout) inflater.inflate(
				R.layout.view_list_header, null);

		layPullDown = (RelativeLayout) headerView
				.findViewById(R.id.layPullDown);
		imgArrow = (ImageView) headerView.findViewById(R.id.imgArrow);
		imgArrow.setMinimumWidth(70);
		imgArrow.setMinimumHeight(50);
		prgLoading = (ProgressBar) headerView.findViewById(R.id.prgLoading);
		txtPullDownToRefresh = (TextView) headerView
				.findViewById(R.id.txtPullDownToRefresh);
		txtLastUpdated = (TextView) headerView
				.findViewById(R.id.txtLastUpdated);

		// The header is not laid out yet, so it has to be measured by hand before its height can
		// be read.
		measureView(headerView);
		headContentHeight = headerView.getMeasuredHeight();
		headContentWidth = headerView.getMeasuredWidth();

		// A top padding of minus the full height pushes the whole header above the list's top
		// edge.
		headerView.setPadding(0, -1 * headContentHeight, 0, 0);
		headerView.invalidate();

		// Passing false makes the header row unselectable, so it never counts as a list item
		// click.
		addHeaderView(headerView, null, false);
		// The list listens to its own scrolling so that firstItemIndex stays current for
		// onTouchEvent.
		setOnScrollListener(this);

		// The pivot is relative to the arrow itself, so it turns about its own centre.
		// fillAfter keeps it at the end angle once the 120 ms run ends.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(120);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(120);
		reverseAnimation.setFillAfter(true);

		// Pull gestures stay ignored until a listener setter turns isRefreshable on.
		currentState = DONE;
		isRefreshable = false;
	}

	// The first call builds and attaches the footer; later calls only set its progress bar to GONE
	// and leave the button as it is.
	public void initFooterView() {

		if (footerView != null) {
			progressBar.setVisibility(View.GONE);
		} else {

			footerView = (RelativeLayout) inflater.inflate(
					R.layout.view_list_loadmore, null);
			footerView.setTag("loadmore");
			btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);
			progressBar = (ProgressBar) footerView
					.findViewById(R.id.progressBar);

			btnLoadMore.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);

			// A click hides the button and shows the spinner, then passes the button to the
			// load-more listener; onLoadMoreComplete restores the button.
			btnLoadMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					if (loadMoreListener != null)
						loadMoreListener.onClick(v);
				}
			});

			addFooterView(footerView, null, false);
		}
	}

	// The footer stays attached to the list; only its button and spinner are set to GONE.
	public void removeFooterView() {
		if (footerView != null) {
			progressBar.setVisibility(View.GONE);
			btnLoadMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// After any handling here the event still reaches ListView, so normal scrolling and clicks
		// keep working.
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is recorded only if the first row is showing; otherwise ACTION_MOVE may
				// record it once the list reaches the top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();

				}
				break;

			case MotionEvent.ACTION_UP:
				// On release, a pull short of the threshold hides the header again, while a pull
				// past it starts the refresh and calls the listener.
				if (currentState != REFRESHING && currentState != LOADING) {
					if (currentState == PULLDOWN_To_REFRESH) {
						currentState = DONE;
						changeHeaderViewByState();
					}
					if (currentState == RELEASE_To_REFRESH) {
						currentState = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				// Clearing these makes the next gesture begin a fresh recording.
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:

				int tempY = (int) event.getY();
				// This covers a drag that began while the list was scrolled down: the start point
				// is taken at the first move that finds the top row visible.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (currentState != REFRESHING && isRecored
						&& currentState != LOADING) {

					// With a 60 px header and startY 100, a move to y 250 gives 150/3 = 50 < 60
					// and drops back to pull-down, while y 300 gives 200/3 = 66 and reaches
					// release; the division is integer division.
					if (currentState == RELEASE_To_REFRESH) {
						// Selecting row 0 keeps the list pinned at the top while the header is
						// stretched.
						setSelection(0);
						if (((tempY - startY) / DRAG_RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							currentState = PULLDOWN_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							currentState = DONE;
							changeHeaderViewByState();
						}
					}
					if (currentState == PULLDOWN_To_REFRESH) {
						setSelection(0);
						if ((tempY - startY) / DRAG_RATIO >= headContentHeight) {
							currentState = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							currentState = DONE;
							changeHeaderViewByState();
						}
					}
					// These are separate ifs rather than else branches, so one move can go from
					// DONE to PULLDOWN_To_REFRESH and have its padding set within the same event.
					if (currentState == DONE) {
						if (tempY - startY > 0) {
							currentState = PULLDOWN_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (currentState == PULLDOWN_To_REFRESH) {
						// Padding is minus the height plus the scaled drag: a 60 px header and a
						// 150 px drag give -60 + 50 = -10, leaving 10 px still hidden.
						headerView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / DRAG_RATIO, 0, 0);

					}
					// The formula matches the pull-down case, but here the result is zero or more,
					// so extra space opens above the header.
					if (currentState == RELEASE_To_REFRESH) {
						headerView
								.setPadding(0, (tempY - startY) / DRAG_RATIO
										- headContentHeight, 0, 0);
					}
				}
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (currentState) {

		case RELEASE_To_REFRESH:

			prgLoading.setVisibility(View.INVISIBLE);
			layPullDown.setVisibility(View.VISIBLE);
			imgArrow.clearAnimation();
			imgArrow.startAnimation(animation);
			txtPullDownToRefresh.setText("释放以刷新");
			break;

		case PULLDOWN_To_REFRESH:

			prgLoading.setVisibility(View.INVISIBLE);
			layPullDown.setVisibility(View.VISIBLE);
			imgArrow.clearAnimation();

			// The reverse rotation plays only when the drag came back from the release state; a
			// fresh pull just clears the arrow.
			if (isBack) {
				isBack = false;
				imgArrow.clearAnimation();
				imgArrow.startAnimation(reverseAnimation);
				txtPullDownToRefresh.setText("向下拖动刷新");
			} else {
				txtPullDownToRefresh.setText("向下拖动刷新");
			}
			break;

		case REFRESHING:

			// Zero padding shows the whole header while the progress bar replaces the arrow.
			headerView.setPadding(0, 0, 0, 0);
			layPullDown.setVisibility(View.INVISIBLE);
			prgLoading.setVisibility(View.VISIBLE);
			imgArrow.clearAnimation();
			txtPullDownToRefresh.setText("正在加载");
			break;

		case DONE:
			// Returning to minus the full height hides the header again, and the arrow image is
			// reset for the next pull.
			headerView.setPadding(0, -1 * headContentHeight, 0, 0);
			layPullDown.setVisibility(View.VISIBLE);
			prgLoading.setVisibility(View.INVISIBLE);
			imgArrow.clearAnimation();
			imgArrow.setImageResource(R.drawable.list_arrow_down);
			txtPullDownToRefresh.setText("向下拖动刷新");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	// Setting this listener also turns on the pull handling, just as setOnRefreshListener does.
	public void setOnLoadMoreListenerListener(OnClickListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {

		public void onRefresh();
	}

	// The last-updated label gets the current time in yyyy/MM/dd HH:mm, and the DONE state then
	// hides the header.
	public void onRefreshComplete() {
		currentState = DONE;

		txtLastUpdated.setText("最后更新："
				+ AppUtil.getDateFormatString("yyyy/MM/dd HH:mm"));
		changeHeaderViewByState();
	}

	public void onLoadMoreComplete() {
		btnLoadMore.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void cancelLoadMoreBtn() {
		btnLoadMore.setVisibility(View.INVISIBLE);
	}

	public void cancelProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void onRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	// Height is measured exactly when the layout params give a positive value and is left
	// unconstrained otherwise, so a wrap-content header reports its natural height; the width spec
	// comes from the params against a zero parent spec with no padding.
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;

		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// This overloads ListView.setAdapter for BaseAdapter, so it runs only when the argument's
	// static type is BaseAdapter; it stamps the last-updated label before passing the adapter on.
	public void setAdapter(BaseAdapter adapter) {
		txtLastUpdated.setText("最后更新："
				+ AppUtil.getDateFormatString("yyyy/MM/dd HH:mm"));
		super.setAdapter(adapter);
	}
}
