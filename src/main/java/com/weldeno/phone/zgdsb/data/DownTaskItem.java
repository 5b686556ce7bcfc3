/*
 * A mutable record of one issue download: where to fetch it, which folder it goes to, how many
 * bytes have arrived, and whether it is running, paused or finished. Tests build one from an issue
 * id, setting url, catalog and fileName, then hand it to a TaskController. DatabaseService returns
 * stored rows as this same type.
 */
package com.weldeno.phone.zgdsb.data;

/**
 * 下载任务, one row of the download_task table
 */
public class DownTaskItem {
	/** status of a task whose zip is downloaded and unpacked */
	public static final int FINISHED = 1;
	/** states: downloading, paused, done */
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int FINISH = 3;

	private String id;
	private String url;
	private String name;
	/**
	 * Compare status only with FINISHED and state only with PLAY, PAUSE or FINISH, because
	 * FINISHED and PLAY share the value 1.
	 */
	private int status;
	private int state;
	private String coverUrl;
	private String issueDate;
	/**
	 * Size of the whole archive in bytes; once the download finishes it equals the served zip's
	 * length.
	 */
	private long totalSize;
	/**
	 * Bytes already in the partial file; after a pause it matches that file's length on disk.
	 */
	private long finishedSize;
	/**
	 * Folder the archive is downloaded into and unpacked in.
	 */
	private String catalog;
	private String fileName;
	private String createTime;
	private String alterTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFinishedSize() {
		return finishedSize;
	}

	public void setFinishedSize(long finishedSize) {
		this.finishedSize = finishedSize;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAlterTime() {
		return alterTime;
	}
}
