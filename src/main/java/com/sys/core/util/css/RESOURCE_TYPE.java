/*
 * Maps each kind of resource, device, operation and status to the CSS class string a page uses to
 * draw its icon. Tree and menu entries carry three classes (default, open, closed), which
 * CSSUtils.treeIconCss picks between by node status. All other entries carry only a default class.
 */
package com.sys.core.util.css;

public enum RESOURCE_TYPE {
	/**
	 * Three-argument entries give default, open and close classes in that order; each one's
	 * default equals its open class, so an unspecified status shows the open icon.
	 */
	MENU_GROUP("ico fun-group_ico_open", "ico fun-group_ico_open", "ico fun-group_ico_close"), 
	MENU("ico fun_ico_open", "ico fun_ico_open", "ico fun_ico_close"),
	LINK("ico fun-link_ico_open", "ico fun-link_ico_open", "ico fun-link_ico_close"),  
	BUTTON("ico fun-btn_ico_open", "ico fun-btn_ico_open", "ico fun-btn_ico_close"),
	TREE_ROOT("button home_ico_open", "button home_ico_open", "button home_ico_close"),
	TREE_PROVINCE("button province_ico_open", "button province_ico_open", "button province_ico_close"),
	TREE_CITY("button city_ico_open", "button city_ico_open", "button city_ico_close"),
	TREE_CAS_CITY("button city_cas_ico_open", "button city_cas_ico_open", "button city_cas_ico_close"),
	TREE_TOWN("button town_ico_open", "button town_ico_open", "button town_ico_close"),
	TREE_CAS_TOWN("button town_cas_ico_open", "button town_cas_ico_open", "button town_cas_ico_close"),
	TREE_EMPTY("button empty_ico_open", "button empty_ico_open", "button empty_ico_close"),
	
	/**
	 * Single-argument entries leave the open and close classes empty, so treeIconCss always falls
	 * back to the default class for them.
	 */
	CAMERA_GUN("ico m-gun"),
	CAMERA_GUN_HD("ico m-gun-hd"),
	CAMERA_GUN_INTEL("ico m-gun-intel"),
	CAMERA_BALL("ico m-ball"),
	CAMERA_BALL_HD("ico m-ball-hd"),
	CAMERA_BALL_INTEL("ico m-halfball-intel"),
	CAMERA_HALF_BALL("ico m-halfball"),
	CAMERA_HALF_BALL_HD("ico m-halfball-hd"),
	CAMERA_HALF_BALL_INTEL("ico m-halfball-intel"),
	USER_DEFAULT("ico i-user"),
	USER_MALE("ico i-male"),
	USER_FEMALE("ico i-female"),
	
	OP_ADD("ico i-add"),
	OP_EDIT("ico i-edit"),
	OP_DELETE("ico i-del"),
	OP_CLEAR("ico i-empty"),
	OP_COPY("ico i-copy"),
	OP_DOWNLOAD("ico i-download"),
	OP_MOVE_UP("ico i-move-up"),
	OP_MOVE_DOWN("ico i-move-down"),
	OP_REMOVE("ico i-remove"),
	OP_RELOAD("ico i-reload"),
	OP_IMPORT("ico i-import"),
	OP_EXPORT("ico i-export"),
	OP_LOCK("ico i-lock"),
	OP_UNLOCK("ico i-unlock"),
	OP_RESET("ico i-reset"),
	OP_SEARCH("ico i-search"),
	OP_FILTER("ico i-filter"),
	OP_ASSIGN("ico i-assign"),
	OP_VIDEO("ico i-video"),
	OP_PTZ("ico i-ptz"),
	OP_ARMING("ico i-arming"),
	OP_CALENDAR("ico i-calendar"),
	OP_PLAY("ico i-playing"),
	OP_PAUSE("ico i-pause"),
	OP_WAITING("ico i-waiting"),

	/**
	 * Status entries are bare class names without the "ico" prefix, except the last three.
	 */
	STATUS_ONLINE("online"),
	STATUS_OFFLINE("offline"),
	STATUS_OTHERLINE("extraline"),
	STATUS_ENABLE("status-enable"),
	STATUS_DISABLE("status-disable"),
	STATUS_ASSIGNED("assigned"),
	STATUS_UNASSIGNED("unassigned"),
	STATUS_ADD("added"),
	STATUS_OK("ico i-ok"),
	STATUS_STALE("ico i-stale"),
	STATUS_USELESS("ico i-useless");
	/**
	 * Fields start as empty strings, not null, so entries built with one argument still return ""
	 * from getOpenValue and getCloseValue.
	 */
	private String defaultValue = "";
	private String openValue = "";
	private String closeValue = ""; 
	
	private RESOURCE_TYPE(String defaultValue, String openValue, String closeValue){
		this.defaultValue = defaultValue;
		this.openValue = openValue;
		this.closeValue = closeValue;
	}

	private RESOURCE_TYPE(String defaultValue){
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the same value as getDefaultValue; CSSUtils reads it through this name.
	 */
	public String getValue() {
		return defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public String getOpenValue() {
		return openValue;
	}

	public String getCloseValue() {
		return closeValue;
	}
	
}
