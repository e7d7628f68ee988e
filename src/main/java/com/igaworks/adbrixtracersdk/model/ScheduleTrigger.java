/*
 * A plain bean for one schedule trigger. Each field is set through its setter and read back
 * unchanged, with no checks, no derived values and no defaults beyond Java's 0, false and null.
 */
package com.igaworks.adbrixtracersdk.model;

/**
 * When a schedule's conversion completes: its activity (group and name) reached count times, at
 * least intervalMSec apart. A continuous trigger counts across sessions, another within one
 * session. resetType ("minute", "hour" or "day") with resetData restarts the count that long
 * after its first step.
 */
public class ScheduleTrigger {
	private String group;
	private String activity;
	/**
	 * The number of steps the activity must reach; a field never set reads as 0.
	 */
	private int count;
	/**
	 * The least gap between counted steps, in milliseconds. As an int it tops out at 2,147,483,647
	 * ms, about 24.8 days.
	 */
	private int intervalMSec;
	private boolean continuous;
	private boolean progressShow;
	private String progressTitle;
	private String progressMessage;
	private String resetType;
	/**
	 * Counts units of resetType: resetType "hour" with resetData 3 restarts the count three hours
	 * after its first step.
	 */
	private int resetData;
	private String completeMessage;
	/**
	 * A duration in milliseconds, like intervalMSec; an unset value reads as 0.
	 */
	private int completeToastMSec;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIntervalMSec() {
		return intervalMSec;
	}

	public void setIntervalMSec(int intervalMSec) {
		this.intervalMSec = intervalMSec;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public boolean isProgressShow() {
		return progressShow;
	}

	public void setProgressShow(boolean progressShow) {
		this.progressShow = progressShow;
	}

	public String getProgressTitle() {
		return progressTitle;
	}

	public void setProgressTitle(String progressTitle) {
		this.progressTitle = progressTitle;
	}

	public String getProgressMessage() {
		return progressMessage;
	}

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	public String getResetType() {
		return resetType;
	}

	public void setResetType(String resetType) {
		this.resetType = resetType;
	}

	public int getResetData() {
		return resetData;
	}

	public void setResetData(int resetData) {
		this.resetData = resetData;
	}

	public String getCompleteMessage() {
		return completeMessage;
	}

	public void setCompleteMessage(String completeMessage) {
		this.completeMessage = completeMessage;
	}

	public int getCompleteToastMSec() {
		return completeToastMSec;
	}

	public void setCompleteToastMSec(int completeToastMSec) {
		this.completeToastMSec = completeToastMSec;
	}
}
