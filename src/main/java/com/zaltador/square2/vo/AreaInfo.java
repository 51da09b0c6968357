/*
 * Holds one row of the area table as a province or city, with an optional nested list of AreaInfo
 * and a province name for display; it is compared with plain strings by name.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A province or city row of the local area table (tb_area). atype 2 marks a municipality.
 */
public class AreaInfo implements Serializable {

	private static final long serialVersionUID = -3360194317240316468L;

	private int id;
	/**
	 * The parent id, 0 for a province or municipality.
	 */
	private int reid;
	private String name;
	private int atype;
	private String provinceName;
	/**
	 * Holds any list of AreaInfo that is set; it is null until setCityList is called.
	 */
	private List<AreaInfo> cityList;

	public AreaInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReid(int reid) {
		this.reid = reid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAtype() {
		return atype;
	}

	public void setAtype(int atype) {
		this.atype = atype;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<AreaInfo> getCityList() {
		return cityList;
	}

	public void setCityList(List<AreaInfo> cityList) {
		this.cityList = cityList;
	}

	/**
	 * The wheel choosers look a province up by its name, so a String equal to the name matches.
	 * Between AreaInfo objects this stays identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof String)
			return o.equals(name);
		// Any other object, including an AreaInfo with the same name, is compared by identity. A
		// null name never matches a String.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Stays the identity hash, in line with the identity equals used between AreaInfo objects.
		return super.hashCode();
	}
}
