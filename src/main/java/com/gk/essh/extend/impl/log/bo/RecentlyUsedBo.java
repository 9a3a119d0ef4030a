/*
 * Holds one recently used entry with its id, name, org id, URL and operation time. It also
 * declares constant method names and page URLs for preview and playback. The operation time getter
 * returns a display form relative to the current day rather than the stored text.
 */
package com.gk.essh.extend.impl.log.bo;

import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.StringUtils;

import java.util.Calendar;

public class RecentlyUsedBo {
	
	public static final String PREVIEW = "com.gk.sys.module.preview.action.PreviewAction.findPlayUrl";
	
	public static final String PLAY_BACK = "com.gk.sys.module.playback.action.PlaybackAction.queryVideoRecord";
	
	public static final String PREVIEW_URL = "/web/module/preview/index.action";
	
	public static final String PLAY_BACK_URL = "/web/module/playback/index.action";
	
	private String id;
	
	private String name;
	
	private String orgId;
	
	private String url;
	
	private String operateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Strips today's date from the stored text and trims the result, so an entry made today shows
	 * only its time. Yesterday's date is then replaced with 昨天, giving 昨天 followed by the time. A
	 * null or blank stored value returns null.
	 */
	public String getOperateTime() {
		String ot = null;
		if(StringUtils.isNotBlank(operateTime)){
			// replaceAll treats the formatted date as a regular expression. The date's digits and
			// hyphens match literally.
			ot = operateTime.replaceAll(DateFormatUtils.getCurrentDateFormat("yyyy-MM-dd"), "").trim();
		}
		// If the stored value was exactly today's date, ot is now an empty string, and it is
		// returned as is.
		if(StringUtils.isNotBlank(ot)){
        	Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			ot = ot.replaceAll(DateFormatUtils.format(cal, "yyyy-MM-dd"), "昨天").trim();
		}
		return ot;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	
}
