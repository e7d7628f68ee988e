/*
 * Checks that DataManager.saveTransaction prunes stored transactions whose date is not today's,
 * but only on the next save. loadTransactions returns the date stored for a notice URL, or an
 * empty string when none is stored.
 */
package net.zalvovan.m.marblepop;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralnomex.kittypong.HostRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class DataManagerTest {

    @Test
    public void aSaveDropsEntriesNotDatedToday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the same yyyyMMdd form as the stored dates, so the second entry counts as today's.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        DataManager.saveTransaction(context, new JSONObject().put("date", "20000101").put("noticeUrl", "http://old"));
        // kept until the next save
        assertEquals("20000101", DataManager.loadTransactions(context, "http://old"));
        DataManager.saveTransaction(context, new JSONObject().put("date", today).put("noticeUrl", "http://new"));
        // The second save removed the old entry, so its URL now finds nothing.
        assertEquals("", DataManager.loadTransactions(context, "http://old"));
        assertEquals(today, DataManager.loadTransactions(context, "http://new"));
    }
}
