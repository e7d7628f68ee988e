/*
 * Holds one parsed schedule: its name and campaign type, a list of segment conditions, an optional
 * trigger and display data, and conversion keys kept as strings. Objects are built either with the
 * empty constructor and setters, as the JSON converter does, or all at once with the full
 * constructor.
 */
package com.igaworks.adbrixtracersdk.model;

import java.util.List;

/**
 * 스케줄 정보를 담는 클래스
 *
 */
public class CPESchedule {

    private String name;
    /**
     * Stays 0 when the source gives no campaign type.
     */
    private int campaignType;

    /**
     * Stays null unless set. It is filled through setConditions, not a setter named after the
     * field.
     */
    private List<ScheduleSegment> segments;
    private ScheduleTrigger trigger;
    private ScheduleDisplay displayData;

    /**
     * Held as a String even though the converter reads it as a number and converts it.
     */
    private String conversionKey;
    private String parentConversionKey;

    public CPESchedule() {}

    /**
     * Stores the given references as they are. Lists and objects passed in are shared, not copied.
     */
    public CPESchedule(String name, int campaignType, List<ScheduleSegment> segments, ScheduleTrigger trigger,
                       ScheduleDisplay displayData, String conversionKey, String parentConversionKey) {
        this.name = name;
        this.campaignType = campaignType;
        this.segments = segments;
        this.trigger = trigger;
        this.displayData = displayData;
        this.conversionKey = conversionKey;
        this.parentConversionKey = parentConversionKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(int campaignType) {
        this.campaignType = campaignType;
    }

    public List<ScheduleSegment> getSegments() {
        return segments;
    }

    /**
     * Sets the segments field that getSegments returns.
     */
    public void setConditions(List<ScheduleSegment> conditions) {
        this.segments = conditions;
    }

    public ScheduleTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(ScheduleTrigger trigger) {
        this.trigger = trigger;
    }

    public ScheduleDisplay getDisplayData() {
        return displayData;
    }

    public void setDisplayData(ScheduleDisplay displayData) {
        this.displayData = displayData;
    }

    public String getConversionKey() {
        return conversionKey;
    }

    public void setConversionKey(String conversionKey) {
        this.conversionKey = conversionKey;
    }

    public String getParentConversionKey() {
        return parentConversionKey;
    }

    public void setParentConversionKey(String parentConversionKey) {
        this.parentConversionKey = parentConversionKey;
    }
}
