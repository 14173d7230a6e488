/*
 * Holds eight string values for one user as a mutable object. It is either built empty and filled
 * by the setters, or filled at once by the eight-argument constructor. Each getter returns its
 * field unchanged and nothing is validated, so any field may be null.
 */
package com.cy.bead;

public class UserInfo {

	private String user_por;
	private String user_name;
	private String brief;
	private String user_pho;
	private String uni;
	private String user_level;
	private String sex;
	private String major;

	public UserInfo() {
		super();
	}

	/**
	 * Arguments are stored in the order given, and the parameter named university goes into the
	 * field uni, so positional callers must keep this order.
	 */
	public UserInfo(String user_por, String user_name, String brief, String user_pho, String university, String user_level, String sex, String major) {
		super();
		this.user_por = user_por;
		this.user_name = user_name;
		this.brief = brief;
		this.user_pho = user_pho;
		this.uni = university;
		this.user_level = user_level;
		this.sex = sex;
		this.major = major;
	}

	public String getUser_por() {
		return user_por;
	}

	public void setUser_por(String user_por) {
		this.user_por = user_por;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getUser_pho() {
		return user_pho;
	}

	public void setUser_pho(String user_pho) {
		this.user_pho = user_pho;
	}

	/**
	 * These accessors for uni and user_level are lowercase after get/set, unlike the others, so
	 * callers must use these exact names.
	 */
	public String getuni() {
		return uni;
	}

	public void setuni(String uni) {
		this.uni = uni;
	}

	public String getuser_level() {
		return user_level;
	}

	public void setuser_level(String user_level) {
		this.user_level = user_level;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

}
