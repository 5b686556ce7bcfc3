/*
 * Builds a scrollable table of contents from a JSON array of sections, each with a name and a list
 * of pages, and lets a page row open a dialog of its news items. installData lays out one header
 * row per section followed by one row per page inside contentLayout, and records for each section
 * name the range of row numbers it covers. getIndex maps a scroll fraction back to a section name
 * through those ranges, so both the ScrollListView scroll events and the ScrollBar drag show the
 * current section while they move contentLayout. Choosing a news item in the dialog stores its
 * vHtml in GlobalData and opens WebReadActivity.
 */
package com.weldeno.phone.zgdsb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.view.ScrollBar;
import com.utils.view.ScrollListView;
import com.weldeno.phone.zgdsb.PlateActivity;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.WebReadActivity;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.WebItem;
import com.weldeno.phone.zgdsb.model.CatalogListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CatalogView extends FrameLayout {

    private PlateActivity           mPlateActivity;

    /**
     * Array of section objects, each read for an "index" name and a "pageData" array whose objects
     * carry a "version" label and a "newsData" array.
     */
    private JSONArray               indexData;

    private LinearLayout            contentLayout;

    /**
     * Total rows across all sections, one header plus its pages each; getIndex scales the scroll
     * fraction over this count.
     */
    private int                     itemSumCount;

    /**
     * Section name to its row range; being a HashMap, two sections with the same name keep only
     * the later range.
     */
    private Map<String, IndexRange> ranges;

    private ScrollListView          scrollListView;

    private ScrollBar               scrollBar;

    /**
     * Items of the most recently opened dialog, replaced on each showCatalogDialog call and read
     * by that dialog's item-click handler.
     */
    private List<WebItem>           webList;

    private SharedPreferences       sharedPreferences;

    /**
     * Pixel sizes for each catalog row and for the page dialog, chosen from the screen width in
     * the constructor.
     */
    private int                     contentWidth                        = 0;

    private int                     contentHeight                       = 0;

    private int                     popWidth                            = 0;

    private int                     popHeight                           = 0;

    public CatalogView(PlateActivity context, JSONArray indexData) {
        super(context);
        mPlateActivity = context;
        this.indexData = indexData;

        LayoutInflater.from(context).inflate(R.layout.catalog, this, true);

        sharedPreferences = mPlateActivity.getSharedPreferences("userApp", Activity.MODE_PRIVATE);
        sharedPreferences.getInt("catalog_help", 0);
        // Listed widths get fixed sizes, for example width 720 gives 600x100 rows and a 500x320
        // dialog; any other width falls back to 300x50 rows and a 300x194 dialog.
        switch (GlobalData.getWidth()) {
            case 480:
                contentWidth = 392;
                contentHeight = 80;
                popWidth = 392;
                popHeight = 258;
                break;
            case 540:
                contentWidth = 450;
                contentHeight = 80;
                popWidth = 392;
                popHeight = 258;
                break;
            case 720:
                contentWidth = 600;
                contentHeight = 100;
                popWidth = 500;
                popHeight = 320;
                break;
            case 800:
                contentWidth = 680;
                contentHeight = 100;
                popWidth = 500;
                popHeight = 320;
                break;
            default:
                contentWidth = 300;
                contentHeight = 50;
                popWidth = 300;
                popHeight = 194;
                break;
        }

        scrollListView = (ScrollListView) findViewById(R.id.catalog_scroll);
        contentLayout = (LinearLayout) findViewById(R.id.catalog_content_Layout);
        scrollBar = (ScrollBar) findViewById(R.id.page_cread_bar);

        scrollBar.setOnSeekBarChangeListener(new ScrollBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(ScrollBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(ScrollBar seekBar) {
            }
            @Override
            public void onProgressChanged(ScrollBar seekBar, float progress, boolean fromUser) {
                int ch = contentLayout.getMeasuredHeight();
                int sh = scrollListView.getHeight();
                // progress runs from 0 to 1 and scales the distance the content can travel; with
                // 2000 px of content in an 800 px viewport, progress 0.5 scrolls to 600.
                float moveTo = progress * (ch - sh);

                seekBar.setText(getIndex(progress));
                contentLayout.scrollTo(0, (int) moveTo);
            }
        });

        scrollListView.setOnScrollChangeListener(new ScrollListView.OnScrollChangeListener() {

            @Override
            public void onStartTrackingTouch(ScrollListView mScrollListView) {
            }

            @Override
            public void onProgressChanged(ScrollListView mScrollListView, int deltaY) {
                int ch = contentLayout.getMeasuredHeight();
                int sh = scrollListView.getHeight();
                // Scrolls only when content is taller than the viewport, which also keeps ch - sh
                // positive for the division below.
                if (sh < ch) {
                    contentLayout.scrollBy(0, deltaY);
                    int scrollY = contentLayout.getScrollY();
                    // Works in thousandths with integer math: scrollY 300 over ch - sh of 1200
                    // gives 250, so 0.25; the result is clamped because scrollBy can carry the
                    // content past either end.
                    int ss = scrollY * 1000 / (ch - sh);
                    float pencent = (float) (ss / 1000.0);
                    if (pencent < 0) {
                        pencent = 0.f;
                    }
                    else if (pencent > 1) {
                        pencent = 1.f;
                    }

                    scrollBar.setText(getIndex(pencent));
                    scrollBar.setProgress(pencent);
                }
            }

            @Override
            public void onStopTrackingTouch(ScrollListView mScrollListView) {
                int ch = contentLayout.getMeasuredHeight();
                int sh = scrollListView.getHeight();
                // On release, an overshoot is pulled back inside 0 to ch - sh before the bar is
                // hidden.
                int scrollY = contentLayout.getScrollY();
                if (scrollY > ch - sh) {
                    contentLayout.scrollTo(0, ch - sh);
                }
                else if (scrollY < 0) {
                    contentLayout.scrollTo(0, 0);
                }

                scrollBar.setHide();
            }
        });

        // The rows must exist before initData runs so that its handlers have content to measure;
        // initData sets both listeners again.
        installData();

        initData();
    }

    private String getIndex(float progress) {
        // Maps the fraction to a row number and returns the section whose half-open range holds
        // it. Sections of 2 and 3 pages give ranges 0-3 and 3-7 and 7 rows, so progress 0.5 gives
        // row (int)(6*0.5) = 3, the second section; no match returns null.
        int which = (int) ((itemSumCount - 1) * progress);

        Set<Map.Entry<String, IndexRange>> set = ranges.entrySet();
        for (Iterator<Map.Entry<String, IndexRange>> it = set.iterator(); it.hasNext();) {
            Map.Entry<String, IndexRange> entry = it.next();
            IndexRange range = entry.getValue();
            if (which < range.end && which >= range.start) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void installData() {
        // Each row is contentHeight tall: the text takes all but one pixel and a one-pixel divider
        // fills the rest.
        LayoutParams mParams = new LayoutParams(contentWidth, contentHeight);
        LayoutParams textParams = new LayoutParams(contentWidth, contentHeight - 1);
        LayoutParams driverParams = new LayoutParams(contentWidth, 1);

        itemSumCount = 0;
        ranges = new HashMap<String, IndexRange>();

        // The bar starts on the first section's name, so indexData must hold at least one object.
        scrollBar.setText(indexData.optJSONObject(0).optString("index"));

        final int indexLength = indexData.length();
        for (int i = 0; i < indexLength; i++) {

            final String indexDataText = indexData.optJSONObject(i).optString("index");

            LinearLayout indexLL = new LinearLayout(mPlateActivity);
            indexLL.setOrientation(LinearLayout.VERTICAL);
            TextView indexDataTv = new TextView(mPlateActivity);
            indexDataTv.setGravity(Gravity.CENTER_VERTICAL);
            indexDataTv.setLayoutParams(textParams);
            indexDataTv.setPadding(15, 0, 0, 0);
            indexDataTv.setTextSize(16);
            indexDataTv.setTextColor(0xffD6000F);
            indexDataTv.setSingleLine(true);
            indexDataTv.setEllipsize(TextUtils.TruncateAt.END);
            indexDataTv.setText(indexDataText);
            indexLL.addView(indexDataTv, textParams);

            TextView driverTv = new TextView(mPlateActivity);
            driverTv.setBackgroundColor(0xffD6000F);
            indexLL.addView(driverTv, driverParams);
            contentLayout.addView(indexLL, mParams);

            // Every section needs a pageData array, since its length is read directly.
            final JSONArray pageData = indexData.optJSONObject(i).optJSONArray("pageData");
            IndexRange indexRange = new IndexRange();
            indexRange.start = itemSumCount;
            // end is exclusive and covers the header row plus one row per page.
            indexRange.end = itemSumCount + pageData.length() + 1;
            ranges.put(indexDataText, indexRange);
            final int pageLength = pageData.length();
            for (int j = 0; j < pageLength; j++) {
                // version and newData are final so that each row's click handler keeps its own
                // page.
                final String version = pageData.optJSONObject(j).optString("version");
                LinearLayout pageLL = new LinearLayout(mPlateActivity);
                pageLL.setOrientation(LinearLayout.VERTICAL);
                pageLL.setBackgroundResource(R.drawable.plate_list_item_bg);
                TextView pageTv = new TextView(mPlateActivity);
                pageTv.setGravity(Gravity.CENTER_VERTICAL);
                pageTv.setLayoutParams(textParams);
                pageTv.setPadding(15, 0, 0, 0);
                pageTv.setTextSize(16);
                pageTv.setTextColor(0xEF000000);
                pageTv.setSingleLine(true);

                pageTv.setEllipsize(TextUtils.TruncateAt.END);
                pageTv.setText(version);
                pageLL.addView(pageTv, textParams);

                TextView driverPageTv = new TextView(mPlateActivity);
                driverPageTv.setBackgroundColor(0xEF000000);
                pageLL.addView(driverPageTv, driverParams);
                contentLayout.addView(pageLL, mParams);

                final JSONArray newData = pageData.optJSONObject(j).optJSONArray("newsData");
                pageLL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showCatalogDialog(version, newData);
                    }
                });

            }
            // Advances past this section's header and pages so the next range starts where this
            // one ends.
            itemSumCount = itemSumCount + pageData.length() + 1;
        }
    }

    /**
     * Sets the same ScrollBar and ScrollListView handlers as the constructor, except that the
     * release handler here clamps only when content is taller than the viewport.
     */
    private void initData() {
        scrollBar.setOnSeekBarChangeListener(new ScrollBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(ScrollBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(ScrollBar seekBar) {
            }
            @Override
            public void onProgressChanged(ScrollBar seekBar, float progress, boolean fromUser) {
                int ch = contentLayout.getMeasuredHeight();
                int sh = scrollListView.getHeight();
                float moveTo = progress * (ch - sh);

                seekBar.setText(getIndex(progress));
                contentLayout.scrollTo(0, (int) moveTo);
            }
        });

        scrollListView.setOnScrollChangeListener(new ScrollListView.OnScrollChangeListener() {

            @Override
            public void onStartTrackingTouch(ScrollListView mScrollListView) {
            }

            @Override
            public void onProgressChanged(ScrollListView mScrollListView, int deltaY) {
                int ch = contentLayout.getMeasuredHeight();
                int sh = scrollListView.getHeight();
                if (sh < ch) {
                    contentLayout.scrollBy(0, deltaY);
                    int scrollY = contentLayout.getScrollY();
                    int ss = scrollY * 1000 / (ch - sh);
                    float pencent = (float) (ss / 1000.0);
                    if (pencent < 0) {
                        pencent = 0.f;
                    }
                    else if (pencent > 1) {
                        pencent = 1.f;
                    }

                    scrollBar.setText(getIndex(pencent));
                    scrollBar.setProgress(pencent);
                }
            }

            @Override
            public void onStopTrackingTouch(ScrollListView mScrollListView) {
                int ch = contentLayout.getMeasuredHeight();
                int sh = scrollListView.getHeight();
                int scrollY = contentLayout.getScrollY();
                // When the content fits in the viewport, ch - sh is zero or negative, so the clamp
                // is skipped.
                if (sh < ch) {
                    if (scrollY > ch - sh) {
                        contentLayout.scrollTo(0, ch - sh);
                    }
                    else if (scrollY < 0) {
                        contentLayout.scrollTo(0, 0);
                    }
                }
                scrollBar.setHide();
            }
        });
    }

    /**
     * Opens a centered dialog sized popWidth by popHeight that lists the page's news items, each
     * wrapped in a WebItem tagged with the page's version.
     */
    private void showCatalogDialog(String version, JSONArray newData) {
        final Dialog catalogDialog = new Dialog(mPlateActivity, R.style.dialogStyle);
        catalogDialog.setContentView(R.layout.catalog_window);
        Window dialogWindow = catalogDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.drawable.transparent);
        lp.width = popWidth;
        lp.height = popHeight;
        lp.alpha = 0.98f;
        dialogWindow.setAttributes(lp);
        catalogDialog.show();

        int length = newData.length();
        // A malformed entry stops parsing, and the items read before it stay in the list.
        try {
            webList = new ArrayList<WebItem>();
            for (int i = 0; i < length; i++) {
                WebItem mWebItem = new WebItem(version, newData.getJSONObject(i));
                webList.add(mWebItem);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        TextView title = (TextView) catalogDialog.findViewById(R.id.page_cread_window_title);
        Button closeButton = (Button) catalogDialog.findViewById(R.id.page_cread_window_close);
        ListView catalogDialoglv = (ListView) catalogDialog.findViewById(R.id.page_cread_window_content);

        title.setText(version);
        CatalogListAdapter mCatalogListAdapter = new CatalogListAdapter(mPlateActivity, webList);
        catalogDialoglv.setAdapter(mCatalogListAdapter);

        catalogDialoglv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the webList field, which at this point holds this dialog's items. The
                // dialog is dismissed, the chosen item's vHtml goes into GlobalData, and
                // WebReadActivity then starts with a slide transition.
                catalogDialog.dismiss();
                GlobalData.setWebUrl(webList.get(position).vHtml);
                Intent intent = new Intent(mPlateActivity, WebReadActivity.class);
                mPlateActivity.startActivity(intent);
                mPlateActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                catalogDialog.cancel();
            }
        });
    }

    public void destroy() {
        System.gc();
    }

    /**
     * Row range of one section: start is inclusive and end exclusive.
     */
    private final class IndexRange {
        public int start;

        public int end;

    }
}
