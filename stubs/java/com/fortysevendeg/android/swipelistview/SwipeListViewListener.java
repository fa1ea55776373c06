package com.fortysevendeg.android.swipelistview;

/**
 * Stand-in for the SwipeListView library's listener: what happens to the rows of a
 * SwipeListView. The replacement SwipeListView only reports dismissals (onDismiss).
 */
public interface SwipeListViewListener {

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onMove(int position, float x);

	void onListChanged();

	/** The rows at these positions were swiped away, highest position first. */
	void onDismiss(int[] reverseSortedPositions);

	void onClickFrontView(int position);

	void onClickBackView(int position);
}
