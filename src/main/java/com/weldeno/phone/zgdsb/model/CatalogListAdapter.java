/*
 * Shows one single-line, end-ellipsized row for each WebItem title in the catalog dialog's list.
 * Every getView call builds a new TextView and ignores convertView, and getCount needs the list
 * passed to the constructor to be non-null.
 */
package com.weldeno.phone.zgdsb.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.WebItem;

import java.util.List;

public class CatalogListAdapter extends BaseAdapter {

    private Context mContext    = null;

    private List<WebItem>   webList    = null;

    public CatalogListAdapter(Context context, List<WebItem> ItemList) {
        mContext = context;
        webList = ItemList;
    }

    @Override
    public int getCount() {
        return webList.size();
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
        // setHeight and setPadding take raw pixels, so each row is 54 px tall at any density,
        // while setTextSize(16) is in scaled pixels.
        TextView myView = new TextView(mContext);
        myView.setText(webList.get(position).title);
        myView.setTextColor(Color.BLACK);
        myView.setTextSize(16);
        myView.setPadding(10, 0, 5, 0);
        myView.setSingleLine(true);
        myView.setGravity(Gravity.CENTER_VERTICAL);
        myView.setEllipsize(TextUtils.TruncateAt.END);
        myView.setBackgroundResource(R.drawable.catalog_window_list_item_bg);
        myView.setHeight(54);
        return myView;
    }
}
