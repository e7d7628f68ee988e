package com.igaworks.adbrixtracersdk.model;

/**
 * What a display campaign shows: its type ("image"), url and click action.
 */
public class ScheduleDisplay {
	private String type;
	private String url;
	private String clickAction;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}
}
