/*
 * Wraps a DBHelp to read and write the update_time and download_task tables, whose rows are found
 * by the issue_id column. Each data operation runs inside synchronized(dbHelp), opens the database
 * through getWritableDatabase and closes it before returning, so threads sharing one instance take
 * turns. UpdateTimeData uses isExistByID to choose between update and insert, and addDownloadTask
 * uses it to insert only absent ids. Download rows are mapped to and from DownTaskItem by column
 * name.
 */
package com.weldeno.phone.zgdsb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weldeno.phone.zgdsb.data.DownTaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库数据操作
 */
public class DatabaseService {

	/**
	 * The helper is also the lock object for every synchronized block in this class.
	 */
	private DBHelp dbHelp = null;

	/**
	 * 实例化数据库操作类
	 * 
	 * @param context
	 *            ...
	 */
	public DatabaseService(Context context) {
		// The database file is not opened here; getWritableDatabase opens or reopens it on first
		// use.
		dbHelp = new DBHelp(context);
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 *            删除表名
	 */
	public void dropTable(String tableName) {
		// tableName is joined into the SQL text, not bound as an argument, so callers pass one of
		// DBHelp's table-name constants.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		dbHelp.getWritableDatabase().execSQL(sql);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		dbHelp.getWritableDatabase().close();
	}

	/**
	 * 向updata表中插入数据
	 * 
	 * @param id
	 *            条目id，只能保持唯一性
	 * @param time
	 *            更新时间
	 * 
	 */
	public void UpdateTimeData(String id, String time, String data) {
		// Every method locks on dbHelp. isExistByID takes the same lock again, which is allowed
		// because Java monitors are reentrant.
		synchronized (dbHelp) {
			ContentValues values = new ContentValues();
			// isExistByID closes the database. The next getWritableDatabase call reopens it.
			boolean isExist = isExistByID(id, DBHelp.updateTimeTaskTableName); // 查看数据库中是否已经存在该数据
			// If id "A" is already stored, only time and data are rewritten, on every row whose
			// issue_id is "A"; otherwise one new row holds all three values.
			if (isExist) {
				String whereClause = "issue_id=?";
				String[] whereArgs = { id };
				values.put("time", time);
				values.put("data", data);
				dbHelp.getWritableDatabase().update(DBHelp.updateTimeTaskTableName, values,
						whereClause, whereArgs);
			} else {
				values.put("issue_id", id);
				values.put("time", time);
				values.put("data", data);
				dbHelp.getWritableDatabase().insert(DBHelp.updateTimeTaskTableName, null, values);
			}
			dbHelp.getWritableDatabase().close();
		}
	}
	
	/**
	 * 更新一行数据
	 * @param downTask
	 */
	public void updateDownTask(DownTaskItem downTask){
		// Overwrites every column except downloadTaskID on each row whose issue_id matches the
		// task's id; if no row matches, nothing is written, because this path never inserts.
		synchronized (dbHelp) {
			String whereClause = "issue_id=?";
			String[] whereArgs = {downTask.getId()};
			dbHelp.getWritableDatabase().update(DBHelp.downloadTaskTableName, convertToContentValues(downTask), whereClause, whereArgs);
			dbHelp.getWritableDatabase().close();
		}
	}
	
	/**
	 * 添加一个新任务
	 * 
	 * @param downTask
	 *            下载任务
	 */
	public void addDownloadTask(DownTaskItem downTask) {
		synchronized (dbHelp) {
			boolean isExist = isExistByID(downTask.getId(), DBHelp.downloadTaskTableName);
			// A task whose id is already stored is ignored. isExistByID has already closed the
			// database in that case.
			if (!isExist) {
				dbHelp.getWritableDatabase().insert(DBHelp.downloadTaskTableName, null,
						convertToContentValues(downTask));
				dbHelp.getWritableDatabase().close();
			}
		}
	}
	
	/**
	 * 删除一条更新记录
	 * 
	 * @param id
	 *            删除对应条目id
	 */
	public void deleteUpdataTime(String id) {
		// Removes every row with this issue_id; an id that is not stored changes nothing.
		synchronized (dbHelp) {
			String whereClause = "issue_id=?";
			String[] whereArgs = { id };
			dbHelp.getWritableDatabase().delete(DBHelp.updateTimeTaskTableName, whereClause,
					whereArgs);
			dbHelp.getWritableDatabase().close();
		}
	}

	/**
	 * 根据id删除下载条目
	 * 
	 * @param id
	 *            删除对应条目id
	 */
	public void deleteDownById(String id) {
		synchronized (dbHelp) {
			String whereClause = "issue_id=?";
			String[] whereArgs = { id };
			dbHelp.getWritableDatabase().delete(DBHelp.downloadTaskTableName, whereClause, whereArgs);
			dbHelp.getWritableDatabase().close();
		}
	}

	/**
	 * 根据id查询更新时间
	 * 
	 * @param id
	 *            ...
	 */
	public String selectUpdataTimeByID(String id) {
		// Columns are null, so the query selects all columns and index 2 is time; if issue_ids
		// repeat, only the first row returned is read, and null comes back when no row matches.
		synchronized (dbHelp) {
			String time = null;
			String whereClause = "issue_id=?";
			String[] whereArgs = { id };
			String groupBy = null;
			String having = null;
			String groupOrderBy = null;
			String limit = null;
			Cursor c = dbHelp.getWritableDatabase().query(DBHelp.updateTimeTaskTableName, null,
					whereClause, whereArgs, groupBy, having, groupOrderBy, limit);
			if (c.moveToFirst()) {
				time = c.getString(2);
			}
			c.close();
			dbHelp.getWritableDatabase().close();
			return time;
		}
	}
	
	/**
	 * 通过ID查询当前数据
	 * @param id
	 * @return
	 */
	public String getDataByID(String id){
		// Same lookup as selectUpdataTimeByID, but reads index 3, the data column.
		synchronized (dbHelp) {
			String data = null;
			String whereClause = "issue_id=?";
			String[] whereArgs = { id };
			Cursor c = dbHelp.getWritableDatabase().query(DBHelp.updateTimeTaskTableName, null,
					whereClause, whereArgs, null, null, null);
			if (c.moveToFirst()) {
				data = c.getString(3);
			}
			c.close();
			dbHelp.getWritableDatabase().close();
			return data;
		}
	}

	/**
	 * 取得所有下载数据
	 * 
	 * @return
	 */
	public List<DownTaskItem> getAllDownloadData() {
		synchronized (dbHelp) {	
			// Sorting by the autoincrement key in descending order lists the newest tasks first;
			// convertToTaskList closes the cursor and the database in its finally block.
			String orderBy = "downloadTaskID desc";
			Cursor cursor = dbHelp.getWritableDatabase().query(DBHelp.downloadTaskTableName,
					null, null, null, null, null, orderBy);
			List<DownTaskItem> downList = convertToTaskList(cursor);
			cursor.close();
			dbHelp.getWritableDatabase().close();
			return downList;
		}
	}

	/**
	 * 在指定的表中查询数据看是否存在
	 * 
	 * @param tableName
	 *            表的名字
	 * @return true:存在;false:不存在
	 */
	public boolean isExistByID(String id, String tableName) {
		// Returns true as soon as any row has this issue_id, and closes the database first, so
		// callers that write afterwards reopen it through getWritableDatabase.
		synchronized (dbHelp) {
			boolean isExist = false;
			String groupBy = null; // 指定group by的列
			String having = null;
			String groupOrderBy = null;
			String limit = null;
			String whereClause = "issue_id=?";
			String[] whereArgs = { id };
			Cursor c = dbHelp.getWritableDatabase().query(tableName, null, whereClause, whereArgs,
					groupBy, having, groupOrderBy, limit);
			if (c.moveToFirst()) {
				isExist = true;
			}
			c.close();
			dbHelp.getWritableDatabase().close();
			return isExist;
		}
	}

	/**
	 * 关闭数据库帮助类
	 */
	public void close() {
		// Closes the helper's open database object, if it has one.
		dbHelp.close();
	}

	/**
	 * 将下载表中的数据转换成对象
	 * 
	 * @param cursor
	 * @return
	 */
	private List<DownTaskItem> convertToTaskList(Cursor cursor) {
		// A fresh cursor starts before the first row, so moveToNext visits each row. Columns are
		// found by name, so their order does not matter. createTime and alterTime are not read. An
		// exception while reading is printed, and the items built up to that point are returned.
		synchronized (dbHelp) {
			List<DownTaskItem> task = new ArrayList<DownTaskItem>();
			try {
				while (cursor.moveToNext()) {
					DownTaskItem taskItem = new DownTaskItem();
					taskItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					taskItem.setName(cursor.getString(cursor.getColumnIndex("name")));
					taskItem.setId(cursor.getString(cursor.getColumnIndex("issue_id")));
					taskItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					taskItem.setState(cursor.getInt(cursor.getColumnIndex("state")));
					taskItem.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
					taskItem.setIssueDate(cursor.getString(cursor.getColumnIndex("issueDate")));
					taskItem.setTotalSize(cursor.getInt(cursor.getColumnIndex("totalSize")));
					taskItem.setFinishedSize(cursor.getInt(cursor.getColumnIndex("finishedSize")));
					taskItem.setCatalog(cursor.getString(cursor.getColumnIndex("catalog")));
					taskItem.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
					task.add(taskItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				dbHelp.getWritableDatabase().close();
			}
			return task;
		}
	}
	
	/**
	 * 将对象转换成ContentValues
	 * @param task
	 * @return
	 */
	private ContentValues convertToContentValues(DownTaskItem task){
		// Puts every download_task column except downloadTaskID, so on insert SQLite assigns the
		// key itself.
		ContentValues values = new ContentValues();
		values.put("url", task.getUrl());
		values.put("name", task.getName());
		values.put("issue_id", task.getId());
		values.put("status", task.getStatus());
		values.put("state", task.getState());
		values.put("coverUrl", task.getCoverUrl());
		values.put("issueDate", task.getIssueDate());
		values.put("totalSize", task.getTotalSize());
		values.put("catalog", task.getCatalog());
		values.put("fileName", task.getFileName());
		values.put("finishedSize", task.getFinishedSize());
		values.put("createTime", task.getCreateTime());
		values.put("alterTime", task.getAlterTime());
		return values;
	}
}
