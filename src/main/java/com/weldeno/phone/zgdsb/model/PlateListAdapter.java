/*
 * List adapter over the caller's list of PlateItem, one row per item, showing only the item's
 * version text. Rows are reused through convertView, so getView must set the text on every call.
 */
package com.weldeno.phone.zgdsb.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.PlateItem;

import java.util.List;

/**
 * One row a page in the contents list, showing the page's version.
 */
public class PlateListAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * The caller's list is held, not copied. Changes to it show once the caller notifies the
     * adapter.
     */
    private List<PlateItem> plateList = null;

    public PlateListAdapter(Context context, List<PlateItem> ItemList) {
        mContext = context;
        plateList = ItemList;
    }

    @Override
    public int getCount() {
        return plateList.size();
    }

    @Override
    public Object getItem(int position) {
        return plateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated with no parent. A recycled row skips the inflate and only gets new
        // text.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.plate_list_item, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.plate_list_item_text);
        text.setText(plateList.get(position).version);
        return convertView;
    }
}
