/*
 * Acts as the shared base screen: creation fills static external-storage paths, hands the activity
 * to ExitApplication's shared instance, and MobileAppTracker is told of each resume and pause. The
 * options menu offers a version check, an about dialog that can clear caches, and an exit prompt.
 * A version check reads the installed versionName on the main thread, then runs VersionCheckTask
 * to fetch JSON from NetConstants.VERSION off the main thread. Its onPostExecute fills
 * latestVersion and latestUrl, which createVersionCheckDialog and its browser call read
 * afterwards, so these fields carry state from one step to the next.
 */
package com.weldeno.phone.zgdsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CacheManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.gridsum.mobiledissector.MobileAppTracker;
import com.utils.DataCleanManager;
import com.utils.ExitApplication;
import com.utils.NetworkUtils;
import com.utils.Utils;
import com.weldeno.phone.zgdsb.data.Enum.NfdailyType;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.logic.NetConstants;
import com.weldeno.phone.zgdsb.logic.NetJson;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity{
	
	/**
	 * Static, so one value is shared by every screen; each onCreate of any subclass reassigns all
	 * three, and they are null until the first one is created.
	 */
	public static File SDCARDDIR;
	public static  String DOWNLOAD_ROOT_CATALOG;
	public static File IMGCACHEDIR;

	/**
	 * Kept so that a second menu tap is ignored while a check is still running.
	 */
	private VersionCheckTask mVersionCheckTask;
	/**
	 * Filled only by onPostExecute from the entry whose index is "1", and kept across checks, so
	 * an earlier result stays if a later reply has no such entry.
	 */
	private String latestVersion;
	private String latestUrl;
	/**
	 * Set from the package info on each menu check; if that lookup throws it keeps its last value,
	 * and while it is null onPostExecute shows nothing.
	 */
	private String versionName;
	private String tvUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAppTracker.initialize(this);
		SDCARDDIR = Environment.getExternalStorageDirectory();
		// Example: for package p this is the "img" folder under Android/data/p on external
		// storage; deleteCacheFile empties it.
		IMGCACHEDIR = new File(SDCARDDIR,"Android/data/"+getPackageName() + File.separator + 
				 "img" + File.separator);
		// Joins the File's path string with the relative part, so the result always ends with a
		// slash.
		DOWNLOAD_ROOT_CATALOG = SDCARDDIR + "/zgdsb/download/";
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobileAppTracker.onResume(this); 		// Used to track when Activity is Resumed
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobileAppTracker.onPause(this); 		// Used to track when Activity is Paused
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.menu_item, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The version is read before the network test, so a failed lookup and no network both
		// still reach the shared return below.
		case R.id.menu_check:
			try {
				PackageManager pm = getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);  
	            versionName = pi.versionName;  
            } catch (Exception e) {  
                e.printStackTrace();
            } 
			if (! NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			}
			// Calls the private helper below, which shares the inner class's name; it is not a
			// constructor call.
			VersionCheckTask();
			break;
		case R.id.menu_about:
			aboutDialog();
			break;
		case R.id.menu_quit:
			appExitDialog().show();
			break;
		default:
			break;
		}		
		// The superclass result is returned whether or not a case above handled the item.
		return super.onOptionsItemSelected(item);
	}
	
	//关于对话框
	public void aboutDialog () {
		// The dialog fills the screen over a transparent background; the close and clear images
		// are looked up in the dialog's own content view.
		final Dialog about_dialog = new Dialog (BaseActivity.this, R.style.dialogStyle);
		about_dialog.setContentView(R.layout.about);
		Window dialogWindow = about_dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(R.drawable.transparent);
		lp.width = WindowManager.LayoutParams.FILL_PARENT;  
        lp.height = WindowManager.LayoutParams.FILL_PARENT;  
        dialogWindow.setAttributes(lp); 
        about_dialog.show();			
		final ImageView exit = (ImageView)about_dialog.findViewById(R.id.about_exit);			
		final ImageView clearCache = (ImageView)about_dialog.findViewById(R.id.about_clear);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				about_dialog.cancel();
			}
		});
		clearCache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing leaves the dialog open; only the close image cancels it.
				deleteCacheFile();
			}
		});
	}
	
	
	/**
	 * Opens JmdActivity only when GlobalData holds a non-empty URL; otherwise shows a toast and
	 * stays here.
	 */
	public void jumpToJmd() {	
		if (! Utils.isEmpty(GlobalData.getJmdUrl())) {
			Intent intent = new Intent(getApplicationContext(), JmdActivity.class);			
			startActivity(intent);
			overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		} else {
			Toast.makeText(getApplicationContext(), R.string.jmb_null, Toast.LENGTH_SHORT).show();
		}
	}
	
	//帮助界面
	protected void showHelpDialog(NfdailyType type) {
		// Sized to a fixed 480 by 800 whatever the screen; tapping the help image is the only way
		// the code closes it.
		final Dialog help_dialog = new Dialog(BaseActivity.this,R.style.dialogStyle);
		help_dialog.setContentView(R.layout.help);
		Window dialogWindow = help_dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 480;
        lp.height = 800;
        dialogWindow.setAttributes(lp);
		ImageView helpImg = (ImageView)help_dialog.findViewById(R.id.help_img);
		helpImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				help_dialog.cancel(); 
			}
		});
		help_dialog.show();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * An AsyncTask runs once, so each check needs a new instance; one that is pending or finished
	 * is replaced, and only a running one blocks a new check.
	 */
	private void VersionCheckTask() {
		if (mVersionCheckTask == null || mVersionCheckTask.getStatus() != AsyncTask.Status.RUNNING) {
		     mVersionCheckTask = new VersionCheckTask();
		     mVersionCheckTask.execute(NetConstants.VERSION);
		}		    
	}
	
	//退出对话框
	protected Dialog appExitDialog() {
		// Confirming calls ExitApplication's exit and then ends the process with System.exit(0);
		// touching outside or cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle(getString(R.string.exit_prompt));
		builder.setMessage(getString(R.string.exit_message));
		builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ExitApplication.getInstance().exit();
				System.exit(0);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	//清除缓存
	protected void deleteCacheFile() {
		// Only the direct children of each folder are deleted, not walked recursively; the web
		// cache folder is then removed itself, while the image folder is kept. The toast appears
		// whatever the delete calls return.
		File cacheDir = CacheManager.getCacheFileBaseDir();		
		if(cacheDir!=null&&cacheDir.exists()&&cacheDir.isDirectory()){  
		     for(File item : cacheDir.listFiles()){  
		        item.delete();  
		     }  
		     cacheDir.delete();
		} 
		if(IMGCACHEDIR!=null&&IMGCACHEDIR.exists()&&IMGCACHEDIR.isDirectory()){  
		     for(File item : IMGCACHEDIR.listFiles()){  
		    	 item.delete(); 
		     }  
		}
		DataCleanManager.cleanInternalCache(getApplicationContext());
		Toast.makeText(getApplicationContext(), R.string.clear_finish, Toast.LENGTH_SHORT).show();
	}

	/**
	 * doInBackground returns null on any exception, which onPostExecute reports with the
	 * load-failure toast; a reply that parses but has the wrong shape is only logged.
	 */
	protected class VersionCheckTask extends AsyncTask<String, String, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				json = NetJson.getJson(params[0]);					
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					// The expected shape is root.versionData[], where each entry has index,
					// version and downloadUrl. The entry with index "1" wins, and if several
					// match, the last one wins. If none match, the earlier values stay in place,
					// and with none yet no update is offered.
					JSONArray jsonArray = result.getJSONObject("root").getJSONArray("versionData");						
					for (int i = 0; i < jsonArray.length(); i++) {						
						if (jsonArray.getJSONObject(i).getString("index").equals("1")) {
							latestVersion = jsonArray.getJSONObject(i).getString("version");								
							latestUrl = jsonArray.getJSONObject(i).getString("downloadUrl");							
						}						
					}							
					// With no installed version known, the result is dropped without any message.
					if (versionName != null) {
						// This is plain string equality, not ordering. Any difference prompts an
						// update, including "1.10" against "1.2".
						if (latestVersion != null && ! versionName.equals(latestVersion)) {
							createVersionCheckDialog().show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.new_version, Toast.LENGTH_SHORT).show();
						}
					}	
				} catch (Exception e) {
					Log.e("VersionInfo", "Exception", e);
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.data_load_fail,
						Toast.LENGTH_SHORT).show();
			}
		}			
	}
	
	
	private Dialog createVersionCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle(getString(R.string.version_prompt));
		// Message layout is current version, newline, latest version, newline, then the prompt
		// text.
		StringBuilder buffer = new StringBuilder(getString(R.string.current_version));
		buffer.append(versionName).append("\n");
		buffer.append(getString(R.string.latest_version));
		buffer.append(latestVersion).append("\n");
		buffer.append(getString(R.string.version_message));
		builder.setMessage(buffer.toString());
		builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				browser(latestUrl);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	/**
	 * Hands the URL to whatever app answers an ACTION_VIEW intent; the update dialog passes
	 * latestUrl here.
	 */
	public void browser(String browseUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW,  
		       Uri.parse(browseUrl));
		startActivity(intent);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
}
