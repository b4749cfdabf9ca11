/*
 * Holds the eight strings of one registration with plain getters and setters. Nothing is checked,
 * and each field stays null until its setter runs.
 */
package com.ixlerex.dateoperate;

/**
 * What RegActivity gathers for a teacher's registration.
 */
public class RegInfo {
	private String username;
	private String userpsw;
	private String name;
	private String usertel;
	/**
	 * The place ids are kept as strings without parsing, so each getter returns exactly what its
	 * setter was given, including null.
	 */
	private String provinceId;
	private String cityId;
	private String areaId;
	private String schoolId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpsw() {
		return userpsw;
	}

	public void setUserpsw(String userpsw) {
		this.userpsw = userpsw;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsertel() {
		return usertel;
	}

	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
