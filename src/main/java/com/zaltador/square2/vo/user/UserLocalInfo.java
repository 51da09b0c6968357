/*
 * Holds a saved place and builds the form text that adds or updates it. Gson fills the fields from
 * the JSON keys of the same name, and setters fill them for a new place. toString writes every key
 * in a fixed order, and infoToString appends the server id for an update.
 */
package com.zaltador.square2.vo.user;

import java.io.Serializable;

import com.zaltador.square2.utils.NetAccessUtil;

/**
 * One of the user's saved places from user/getlocationlist. Gson fills the fields by name.
 * toString and infoToString build the form text for user/addlocation and user/updatelocation.
 */
public class UserLocalInfo implements Serializable {

	private static final long serialVersionUID = -6302781559307151420L;

	/**
	 * The server's place id; null for a place not yet saved.
	 */
	private String id;
	/**
	 * Holds the session id when the place is submitted; it is written as sid.
	 */
	private String userid;
	/**
	 * The title the user gave the place.
	 */
	private String address;
	/**
	 * The field names, underscores included, match the JSON keys Gson reads them from.
	 */
	private String district_name;
	private String district_areaid;
	private String business_name;
	private String business_areaid;
	private String bd_lat;
	private String bd_lng;
	/**
	 * Local flag: the place was added on this screen and goes to the add URL.
	 */
	private boolean newAdd;

	public UserLocalInfo() {
	}

	public String getId() {
		return id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public String getDistrict_areaid() {
		return district_areaid;
	}

	public void setDistrict_areaid(String district_areaid) {
		this.district_areaid = district_areaid;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public void setBusiness_areaid(String business_areaid) {
		this.business_areaid = business_areaid;
	}

	public void setBd_lat(String bd_lat) {
		this.bd_lat = bd_lat;
	}

	public void setBd_lng(String bd_lng) {
		this.bd_lng = bd_lng;
	}

	public boolean isNewAdd() {
		return newAdd;
	}

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd;
	}

	/**
	 * The body for a new place, nulls written as empty and names URL-encoded, for example (天河区, 家)
	 * sid=s&district_areaid=5011&district_name=%E5%A4%A9%E6%B2%B3%E5%8C%BA&business_areaid=&business_name=&bd_lat=&bd_lng=&address=%E5%AE%B6
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Every key is always written. The ids, sid and coordinates go out raw, and only the three
		// names are URL-encoded; null becomes "" either way.
		sb.append("sid=").append(nullToString(userid));
		sb.append("&district_areaid=").append(nullToString(district_areaid));
		sb.append("&district_name=").append(NetAccessUtil.encode(district_name));
		sb.append("&business_areaid=").append(nullToString(business_areaid));
		sb.append("&business_name=").append(NetAccessUtil.encode(business_name));
		sb.append("&bd_lat=").append(nullToString(bd_lat));
		sb.append("&bd_lng=").append(nullToString(bd_lng));
		sb.append("&address=").append(NetAccessUtil.encode(address));
		return sb.toString();
	}

	/**
	 * The body for updating a saved place: toString plus localid.
	 */
	public String infoToString() {
		// localid always comes last; a place with no id gives "localid=" with an empty value.
		return toString() + "&localid=" + nullToString(id);
	}

	/**
	 * A non-null value is returned unchanged, so StringBuilder appends its toString.
	 */
	protected Object nullToString(Object t) {
		if (t == null)
			return "";
		return t;
	}
}
