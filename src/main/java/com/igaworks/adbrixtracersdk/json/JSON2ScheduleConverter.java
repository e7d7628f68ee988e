/*
 * Turns a schedule JSON string into a list of CPESchedule objects. The top-level object must hold
 * a "Data" array, and each element of it is mapped field by field into a schedule along with its
 * segments, trigger and display data. Keys are read only when present, and several are also
 * skipped when they hold JSON null. Errors are caught at two levels, so an invalid entry is logged
 * and dropped while the rest still load, and the caller always gets a list back.
 */
package com.igaworks.adbrixtracersdk.json;

import android.util.Log;

import com.igaworks.adbrixtracersdk.model.CPESchedule;
import com.igaworks.adbrixtracersdk.model.ScheduleDisplay;
import com.igaworks.adbrixtracersdk.model.ScheduleSegment;
import com.igaworks.adbrixtracersdk.model.ScheduleTrigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracer 스케줄 정보를 담은 JSON을 object 변환시켜주는 Conveter
 *
 */
public class JSON2ScheduleConverter {

    /**
     * Returns the schedules in the same order as the "Data" array, leaving out any entry whose
     * parsing threw. Input that is not valid JSON, or that has no "Data" array, gives an empty
     * list.
     */
    public static List<CPESchedule> json2Schedule(String jsonString) {
        List<CPESchedule> schedule = new ArrayList<CPESchedule>();
        try {
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray data = jObject.getJSONArray("Data");

            // Each element gets its own try block, so a wrong type in element 2 of 3 still returns
            // elements 1 and 3.
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject scheduleJson = data.getJSONObject(i);

                    CPESchedule cpeSchedule = new CPESchedule();

                    // Absent keys leave the field at its default: null for objects and 0 for
                    // campaignType.
                    if(scheduleJson.has("Name"))
                        cpeSchedule.setName(scheduleJson.getString("Name"));

                    if(scheduleJson.has("CampaignType"))
                        cpeSchedule.setCampaignType(scheduleJson.getInt("CampaignType"));

                    // Segments stays null on the schedule when the key is missing or JSON null. An
                    // empty array instead gives an empty list.
                    if(scheduleJson.has("Segments") && !scheduleJson.isNull("Segments")) {
                        List<ScheduleSegment> segments = new ArrayList<ScheduleSegment>();
                        JSONArray conditionArray = scheduleJson.getJSONArray("Segments");
                        for(int j = 0; j < conditionArray.length(); j++) {
                            JSONObject conditionJson = conditionArray.getJSONObject(j);

                            ScheduleSegment segment = new ScheduleSegment();
                            if(conditionJson.has("scheme"))
                                segment.setScheme(conditionJson.getString("scheme"));


                            if(conditionJson.has("key"))
                                segment.setKey(conditionJson.getString("key"));


                            if(conditionJson.has("op"))
                                segment.setOp(conditionJson.getString("op"));

                            // "val" may be an array or a single value. optJSONArray returns null
                            // for a non-array, so ["a","b"] fills listVal with [a, b], while "a"
                            // sets val to "a" and leaves listVal unset.
                            if(conditionJson.has("val") && !conditionJson.isNull("val")) {
                                JSONArray valArr = conditionJson.optJSONArray("val");
                                if(valArr != null) {
                                    List<String> listVal = new ArrayList<>();
                                    for(int k = 0; k < valArr.length(); k++) {
                                        // Each array item is read with getString, so an item that
                                        // cannot be read that way throws and drops the whole
                                        // schedule.
                                        listVal.add(valArr.getString(k));
                                    }
                                    segment.setListVal(listVal);
                                } else {
                                    segment.setVal(conditionJson.getString("val"));
                                }
                            }

                            segments.add(segment);
                        }

                        // The segment list is stored through setConditions, which fills the
                        // schedule's segments field.
                        cpeSchedule.setConditions(segments);
                    }

                    // The trigger is built only when the key holds a non-null object. Each of its
                    // fields is optional.
                    if(scheduleJson.has("Trigger") && !scheduleJson.isNull("Trigger")) {
                        ScheduleTrigger trigger = new ScheduleTrigger();
                        JSONObject triggerJson = scheduleJson.getJSONObject("Trigger");

                        if(triggerJson.has("Group"))
                            trigger.setGroup(triggerJson.getString("Group"));

                        if(triggerJson.has("Activity"))
                            trigger.setActivity(triggerJson.getString("Activity"));

                        if(triggerJson.has("Count"))
                            trigger.setCount(triggerJson.getInt("Count"));

                        if(triggerJson.has("Intervalmsec"))
                            trigger.setIntervalMSec(triggerJson.getInt("Intervalmsec"));

                        if(triggerJson.has("Continue"))
                            trigger.setContinuous(triggerJson.getBoolean("Continue"));

                        if(triggerJson.has("IsProgressShow"))
                            trigger.setProgressShow(triggerJson.getBoolean("IsProgressShow"));

                        if(triggerJson.has("ProgressTitle"))
                            trigger.setProgressTitle(triggerJson.getString("ProgressTitle"));

                        if(triggerJson.has("ProgressMessage"))
                            trigger.setProgressMessage(triggerJson.getString("ProgressMessage"));

                        // The last four trigger fields are also skipped when they hold JSON null.
                        // The earlier ones are only checked for presence.
                        if(triggerJson.has("ResetType") && !triggerJson.isNull("ResetType"))
                            trigger.setResetType(triggerJson.getString("ResetType"));

                        if(triggerJson.has("ResetData") && !triggerJson.isNull("ResetData"))
                            trigger.setResetData(triggerJson.getInt("ResetData"));

                        if(triggerJson.has("CompleteMessage") && !triggerJson.isNull("CompleteMessage"))
                            trigger.setCompleteMessage(triggerJson.getString("CompleteMessage"));

                        if(triggerJson.has("CompleteToastmsec") && !triggerJson.isNull("CompleteToastmsec"))
                            trigger.setCompleteToastMSec(triggerJson.getInt("CompleteToastmsec"));

                        cpeSchedule.setTrigger(trigger);
                    }

                    // Display data follows the same rule: it is created only for a non-null
                    // object, and its type, url and click_action are each optional.
                    if(scheduleJson.has("DisplayData") && !scheduleJson.isNull("DisplayData")) {
                        ScheduleDisplay displayData = new ScheduleDisplay();
                        JSONObject displayJson = scheduleJson.getJSONObject("DisplayData");

                        if(displayJson.has("type"))
                            displayData.setType(displayJson.getString("type"));

                        if(displayJson.has("url"))
                            displayData.setUrl(displayJson.getString("url"));

                        if(displayJson.has("click_action"))
                            displayData.setClickAction(displayJson.getString("click_action"));

                        cpeSchedule.setDisplayData(displayData);
                    }

                    // The key is read as a long and turned into its decimal string, so 12345 is
                    // stored as "12345".
                    if(scheduleJson.has("ConversionKey"))
                        cpeSchedule.setConversionKey(scheduleJson.getLong("ConversionKey") + "");

                    if(scheduleJson.has("ParentConversionKey"))
                        cpeSchedule.setParentConversionKey(scheduleJson.getLong("ParentConversionKey") + "");

                    // The schedule is added only after every step above has finished without
                    // throwing.
                    schedule.add(cpeSchedule);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("IGAW_QA", "JSON2Schedule error : " + e.toString());
                }
            }

        } catch (Exception e) {
            Log.d("IGAW_QA", "JSON2Schedule error : " + e.toString());
        }
        return schedule;
    }
}
