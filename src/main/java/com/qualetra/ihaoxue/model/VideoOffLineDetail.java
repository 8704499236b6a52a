/*
 * A mutable holder that MainDbHelper fills field by field from an offline_video row, with every
 * value kept as text, as the table stores it. No constructor sets anything, so each getter gives
 * null until its setter runs, and the row's state is not carried.
 */
package com.qualetra.ihaoxue.model;

/**
 * One offline video: its ids, the user, its lesson and title, and the bytes reached (start) of
 * its length (end).
 */
public class VideoOffLineDetail {
	private String vid;
	private String uid;
	private String userid;
	private String lession;
	private String title;
	/**
	 * Numbers are kept as text here, so parse them before comparing, since text order differs from
	 * number order: "9" sorts after "10".
	 */
	private String start;
	private String end;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLession() {
		return lession;
	}

	public void setLession(String lession) {
		this.lession = lession;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
