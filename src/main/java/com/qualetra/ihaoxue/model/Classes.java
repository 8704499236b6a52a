/*
 * An immutable class id and title as parsed from the class list; ClassesAdapter shows the title.
 */
package com.qualetra.ihaoxue.model;

public class Classes {
	private final String classid;
	private final String classtitle;

	public Classes(String classid, String classtitle) {
		this.classid = classid;
		this.classtitle = classtitle;
	}

	public String getClassid() {
		return classid;
	}

	public String getClasstitle() {
		return classtitle;
	}
}
