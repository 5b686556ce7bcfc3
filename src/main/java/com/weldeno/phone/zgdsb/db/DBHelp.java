package com.weldeno.phone.zgdsb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建
 */
public class DBHelp extends SQLiteOpenHelper {

	public static final String dbName = "zgdsb.db"; // 数据库名字
	/**
	 * Raising this runs onUpgrade, which drops both tables and recreates them empty. All download
	 * and update records are lost.
	 */
	private static int version = 1; // 数据库版本

	public static final String updateTimeTaskTableName = "update_time"; // 数据更新表
	public static final String downloadTaskTableName = "download_task"; // 报纸下载表

	/**
	 * 实例化DBHelp
	 * 
	 * @param context
	 */
	public DBHelp(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// issue_id is not unique in the schema; DatabaseService checks isExistByID before
		// inserting. The column order updateTimeID, issue_id, time, data is relied on: time is
		// read at index 2 and data at index 3.
		String sql1 = "CREATE TABLE IF NOT EXISTS " + updateTimeTaskTableName + " (updateTimeID INTEGER primary key autoincrement,"
				+ "issue_id varchar(20),time varchar(20),data text)";

		String sql2 = "CREATE TABLE IF NOT EXISTS " + downloadTaskTableName + "(downloadTaskID INTEGER primary key autoincrement,"
				+ "issue_id varchar(20),url varchar(256),name varchar(80),status integer,state integer," + "coverUrl varchar(256),issueDate varchar(40),totalSize integer,"
				+ "finishedSize integer,catalog varchar(256)," + "fileName varchar(256),createTime varchar(40),alterTime  varchar(40))";

		db.execSQL(sql1);
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql1 = "DROP TABLE IF EXISTS " + updateTimeTaskTableName;
		String sql2 = "DROP TABLE IF EXISTS " + downloadTaskTableName;
		db.execSQL(sql1);
		db.execSQL(sql2);
		onCreate(db);
	}

}
