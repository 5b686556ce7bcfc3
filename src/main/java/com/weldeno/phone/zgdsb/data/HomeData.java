/*
 * Carries the home page's issue data as five strings set in the constructor. Among the setters
 * only setId is public, so callers change the id through a method, but all fields are public and
 * can also be read or written directly. It is Serializable with a fixed serialVersionUID.
 */
package com.weldeno.phone.zgdsb.data;

import java.io.Serializable;

/** 
 * 首页数据
 */
public class HomeData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id; // id
	public String issue; // 期号:2011年 第24期
	public String cover; // 封面图片
	public String program; // 节目单地址
	public String zip; // zip路径

	public HomeData(String id, String issue, String cover, String program, String zip) {
		this.setId(id);
		setIssue(issue);
		setCover(cover);
		this.setProgram(program);
		this.setZip(zip);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIssue() {
		return issue;
	}

	private void setIssue(String issue) {
		this.issue = issue;
	}

	public String getCover() {
		return cover;
	}

	private void setCover(String cover) {
		this.cover = cover;
	}

	public String getProgram() {
		return program;
	}

	private void setProgram(String program) {
		this.program = program;
	}

	public String getZip() {
		return zip;
	}

	private void setZip(String zip) {
		this.zip = zip;
	}

}
