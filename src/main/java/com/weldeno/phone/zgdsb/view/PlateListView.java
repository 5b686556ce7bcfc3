/*
 * Lists the plates of an issue and, when one is tapped, opens a full-screen dialog listing its
 * articles, built from that plate's json array. Tapping an article stores its html path in
 * GlobalData, closes the dialog and opens the web reader. showData must run before any tap,
 * because the list click handler reads mPlateList.
 */
package com.weldeno.phone.zgdsb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.WebReadActivity;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.PlateItem;
import com.weldeno.phone.zgdsb.data.WebItem;
import com.weldeno.phone.zgdsb.model.CatalogListAdapter;
import com.weldeno.phone.zgdsb.model.PlateListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 版面列表界面
 */
public class PlateListView extends LinearLayout {
	private Context mContext;
	private ListView plateLv;
	private ArrayList<PlateItem> mPlateList; //版面列表
	private String pageDir; //网页路径
	private int sum;
	/**
	 * Rebuilt each time a dialog opens; its click handler reads this field by position, so it
	 * always matches the dialog opened last.
	 */
	private List<WebItem> webList; //版面章节子项列表
	
	public PlateListView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.plate_list, this, true);

		plateLv = (ListView)findViewById(R.id.plate_lv);
		plateLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mPlateList directly, which matches the adapter built from
				// the same list in showData.
				showCatalogDialog(mPlateList.get(position).version, mPlateList.get(position).newsData);
			}
		});
	}
	
	/**
	 * 显示数据
	 */
	public void showData(ArrayList<PlateItem> plateList, String dir) {
		this.mPlateList = plateList;
		this.pageDir = dir;
		// Requires a non-null list.
		sum = plateList.size();
		// With an empty list no adapter is set, and any earlier one is taken away.
		if(sum > 0) {
        	PlateListAdapter mPlateListAdapter = new PlateListAdapter(mContext, plateList);
        	plateLv.setAdapter(mPlateListAdapter);
        } else {
        	plateLv.setAdapter(null);
        }
	}
	
	/**
	 * 显示目录Dialog
	 */	
	private void showCatalogDialog(String version, JSONArray newData) {
		final Dialog catalogDialog = new Dialog(mContext, R.style.dialogStyle);
		catalogDialog.setContentView(R.layout.catalog_window);
		Window dialogWindow = catalogDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(R.drawable.transparent);
		// The window fills the screen at 95 percent opacity over a transparent background.
		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = ViewGroup.LayoutParams.FILL_PARENT;
		lp.alpha = 0.95f;
		dialogWindow.setAttributes(lp);
		// The dialog is shown before its list is built, and the adapter is set afterwards.
		catalogDialog.show();
		
		//设置网页数据列表
		int length = newData.length();
		try {
			// If an element fails to parse, the loop stops there and the dialog lists only the
			// items before it.
			webList = new ArrayList<WebItem>();
			for(int i=0;i<length;i++) {
				WebItem mWebItem = new WebItem(version, newData.getJSONObject(i));
				webList.add(mWebItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TextView title = (TextView)catalogDialog.findViewById(R.id.page_cread_window_title);
		Button closeButton = (Button)catalogDialog.findViewById(R.id.page_cread_window_close);
		ListView catalogDialoglv = (ListView)catalogDialog.findViewById(R.id.page_cread_window_content);
		// The plate's version string serves as the dialog title.
		title.setText(version);
		
		CatalogListAdapter mCatalogListAdapter = new CatalogListAdapter(mContext, webList);
		catalogDialoglv.setAdapter(mCatalogListAdapter);
		catalogDialoglv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the reader starts, so it isn't left behind on
				// return.
				catalogDialog.dismiss();
				GlobalData.setWebUrl(webList.get(position).vHtml);
				Intent intent = new Intent(mContext, WebReadActivity.class);
				// The context must be an Activity, because the transition call that follows casts
				// it.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
        });
		
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog without starting the reader.
				catalogDialog.cancel();
			}
		});
	}
	
	/**
	 * 释放资源
	 */
	public void destroy() {
		System.gc();
	}
}
