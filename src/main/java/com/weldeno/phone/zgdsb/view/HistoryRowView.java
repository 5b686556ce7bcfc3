/*
 * Builds one row of history items. The constructor inflates the row layout, sets the given
 * background on it, and then calls addHistoryItem(). addHistoryItem() makes a HistoryItemView for
 * each item in the list and appends it to the row in list order, keeping each view in
 * historyViews.
 */
package com.weldeno.phone.zgdsb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryRowView extends LinearLayout {

	private Context mContext;

	private List<HistoryItem> mHistoryList;

	private LinearLayout historyRowll;

	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	private ArrayList<HistoryItemView> historyViews;

	public HistoryRowView(Context context, List<HistoryItem> mHistoryList, Drawable HistoryRowBg) {
		super(context);
		View.inflate(context, R.layout.down_row, this);
		historyRowll = (LinearLayout) findViewById(R.id.history_row_ll);
		mContext = context;
		this.mHistoryList = mHistoryList;
		historyRowll.setBackgroundDrawable(HistoryRowBg);
		addHistoryItem();
	}

	/**
	 * Each call starts a new historyViews list but leaves the row's existing children in place.
	 * Every item view gets null where a DownloadView would go, and each one is added at the
	 * current child count, which is the end of the row.
	 */
	public void addHistoryItem() {
		historyViews = new ArrayList<HistoryItemView>();
		for (int i = 0; i < mHistoryList.size(); i++) {
			HistoryItemView mHistoryItemView = new HistoryItemView(mContext);
			mHistoryItemView.setData(mHistoryList.get(i), null);
			historyRowll.addView(mHistoryItemView,
					historyRowll.getChildCount(), layoutParams);
			historyViews.add(mHistoryItemView);
		}
	}
}
