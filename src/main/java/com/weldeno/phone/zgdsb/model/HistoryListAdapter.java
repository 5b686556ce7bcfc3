/*
 * Lays history items out three to a list row, filling each row's three HistoryItemView slots from
 * consecutive list positions and handing the same DownloadView to every item. The list size and
 * row count are fixed when the adapter is built, and rows are recycled through a ViewHolder kept
 * in each row view's tag.
 */
package com.weldeno.phone.zgdsb.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.HistoryItem;
import com.weldeno.phone.zgdsb.view.DownloadView;
import com.weldeno.phone.zgdsb.view.HistoryItemView;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

    private Context                     mContext            = null;

    private List<HistoryItem>                historyList         = null;

    private DownloadView                mDownLoadView       = null;

    private Drawable                    topDrawable = null;

    private Drawable                    bottomDrawable = null;

    /**
     * List size taken once in the constructor; items added to or removed from the list later are
     * not reflected here or in count.
     */
    private int                         size=0;
    
    /**
     * Rows of three, rounded up: 7 items give (6/3)+1 = 3 rows, the last holding only item 6. An
     * empty list gives (-1/3)+1 = 1 because Java division truncates toward zero, so one row with
     * all slots empty is shown.
     */
    private int                         count=0;
    
    public HistoryListAdapter(Context context, List<HistoryItem> ItemList, DownloadView view) {
        mContext = context;
        historyList = ItemList;
        mDownLoadView = view;

        size=historyList.size();
        count=((size-1)/3)+1;
        
        // Both decorations are loaded once here, and the same Drawable instances are set on every
        // row.
        topDrawable = mContext.getResources().getDrawable(R.drawable.history_top);
        bottomDrawable = mContext.getResources().getDrawable(R.drawable.history_bottom);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A new row inflates history_row and caches its five child views in a ViewHolder stored as
        // the tag; a recycled row reads that holder back, so the layout must contain all five ids.
        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.history_row, null);
            mHolder = new ViewHolder();
            mHolder.historyTopImg = (ImageView) convertView.findViewById(R.id.history_top_bg);
            mHolder.historyBottomImg = (ImageView) convertView.findViewById(R.id.history_bottom_bg);

            mHolder.historyItem1 = (HistoryItemView) convertView.findViewById(R.id.history_item_1);
            mHolder.historyItem2 = (HistoryItemView) convertView.findViewById(R.id.history_item_2);
            mHolder.historyItem3 = (HistoryItemView) convertView.findViewById(R.id.history_item_3);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        
        mHolder.historyTopImg.setBackgroundDrawable(topDrawable);
        
        mHolder.historyBottomImg.setBackgroundDrawable(bottomDrawable);
        
        // Row n shows items 3n, 3n+1 and 3n+2. Each slot is emptied first, since a recycled row
        // still holds its earlier items, and slots past the end of the list stay empty.
        mHolder.historyItem1.removeAllViews();
        mHolder.historyItem2.removeAllViews();
        mHolder.historyItem3.removeAllViews();
        if(position*3 < size){
            
            mHolder.historyItem1.setData(historyList.get(position*3), mDownLoadView);
        }
        
        if(position*3+1 < size){
            
            mHolder.historyItem2.setData(historyList.get(position*3+1), mDownLoadView);
        }
        
        if(position*3+2 < size){
            
            mHolder.historyItem3.setData(historyList.get(position*3+2), mDownLoadView);
        }
        
        return convertView;
    }

    /**
     * Holds the child views of one history_row so that recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        
        public ImageView historyTopImg;

        public ImageView historyBottomImg;

        public HistoryItemView historyItem1;

        public HistoryItemView historyItem2;

        public HistoryItemView historyItem3;

    }
}
