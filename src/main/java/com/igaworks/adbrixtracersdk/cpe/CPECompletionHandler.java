package com.igaworks.adbrixtracersdk.cpe;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.db.ActivityDAOForRestore;
import com.igaworks.adbrixtracersdk.db.CPESessionImpressionDAO;
import com.igaworks.adbrixtracersdk.model.CPESchedule;
import com.igaworks.adbrixtracersdk.model.ScheduleTrigger;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the activities that the CPE schedules' triggers wait for and sends the completion of a
 * conversion whose trigger is reached. Activities that arrive before the schedules are kept and
 * replayed by restoreCPEAction.
 */
public class CPECompletionHandler {
	private static final long MINUTE = 60 * 1000L;
	private static ImageDownloader imageDownloader;

	/**
	 * whenCompleted, when given, runs after a completion was sent.
	 */
	public static void checkAndComplete(Context context, String group, String activity, ATRequestParameter parameter,
			ADBrixTracer tracer, Runnable whenCompleted) {
		if (ADBrixTracer.scheduleList == null) {
			ActivityDAOForRestore.getDAO(context).addItem(group, activity);
			return;
		}
		check(context, ADBrixTracer.scheduleList, group, activity, parameter, tracer, whenCompleted);
	}

	/** Checks the kept activities against the schedules, oldest first. */
	public static void restoreCPEAction(Context context, ATRequestParameter parameter, List<CPESchedule> schedules, ADBrixTracer tracer) {
		if (schedules == null) return;
		for (String[] item : ActivityDAOForRestore.getDAO(context).takeItems()) {
			check(context, schedules, item[0], item[1], parameter, tracer, null);
		}
	}

	public static synchronized ImageDownloader getImageDownloader(Context context) {
		if (imageDownloader == null) imageDownloader = new ImageDownloader();
		return imageDownloader;
	}

	/**
	 * A step counts unless its conversion is completed or waiting for the tracker, its parent
	 * conversion is not completed, or it comes sooner than the trigger's interval after the last
	 * step. A count older than the trigger's reset period starts again.
	 */
	private static void check(Context context, List<CPESchedule> schedules, String group, String activity,
			ATRequestParameter parameter, ADBrixTracer tracer, Runnable whenCompleted) {
		SharedPreferences pending = context.getSharedPreferences("completeConversions", Context.MODE_PRIVATE);
		CPESessionImpressionDAO progress = CPESessionImpressionDAO.getInstance();
		ArrayList<String> completed = new ArrayList<String>();
		long now = System.currentTimeMillis();
		for (CPESchedule schedule : schedules) {
			ScheduleTrigger trigger = schedule.getTrigger();
			String key = schedule.getConversionKey();
			if (trigger == null || key == null || !group.equals(trigger.getGroup()) || !activity.equals(trigger.getActivity())
					|| parameter.getConversionCache().contains(key) || pending.contains(key)) {
				continue;
			}
			String parent = schedule.getParentConversionKey();
			if (parent != null && !parent.equals("0") && !parent.equals("-1") && !parameter.getConversionCache().contains(parent)) {
				continue;
			}
			long[] steps = progress.getProgress(context, key);
			if (steps != null && now - steps[1] >= resetAfter(trigger)) steps = null;
			if (steps != null && now - steps[2] < trigger.getIntervalMSec()) continue;
			long step = steps == null ? 1 : steps[0] + 1;
			progress.saveProgress(context, key, step, steps == null ? now : steps[1], now, !trigger.isContinuous());
			if (step >= trigger.getCount()) {
				pending.edit().putString(key, key).commit();
				completed.add(key);
			} else if (trigger.isProgressShow()) {
				tracer.makeToastPopup(true, trigger.getProgressTitle(), trigger.getProgressMessage(), trigger.getCount(), (int) step);
			}
		}
		if (!completed.isEmpty()) {
			tracer.completeCPECallForADBrix(parameter, context, completed);
			if (whenCompleted != null) whenCompleted.run();
		}
	}

	private static long resetAfter(ScheduleTrigger trigger) {
		long unit;
		if ("minute".equals(trigger.getResetType())) unit = MINUTE;
		else if ("hour".equals(trigger.getResetType())) unit = 60 * MINUTE;
		else if ("day".equals(trigger.getResetType())) unit = 24 * 60 * MINUTE;
		else return Long.MAX_VALUE;
		return trigger.getResetData() > 0 ? trigger.getResetData() * unit : Long.MAX_VALUE;
	}
}
