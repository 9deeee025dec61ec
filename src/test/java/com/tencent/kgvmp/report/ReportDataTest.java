/*
 * Exercises ReportData's static recorder. reportValue stores samples in reportMap under the key's
 * string form, joined by underscores. recordEvent clears or trims those samples, and the two
 * average methods derive strings from what is stored. Because reportMap is static and shared by
 * all tests, setup clears it, fires events 22 and 23, and clears it again, so whatever those
 * events reset also starts fresh.
 */
package com.tencent.kgvmp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class ReportDataTest {
    @Before
    public void clear() {
        ReportData.reportMap.clear();
        ReportData.recordEvent("22");
        ReportData.recordEvent("23");
        ReportData.reportMap.clear();
    }

    @Test
    public void valuesGoToTheirRecordersAndAverages() {
        ReportData.reportValue(0, "2.1.0");
        for (String miss : new String[] {"3", "4", "5"}) ReportData.reportValue(6, miss);
        ReportData.reportValue(12, "10");
        ReportData.reportValue(12, "15");
        ReportData.reportValue(11, "2");
        ReportData.reportValue(11, "3");
        ReportData.reportValue(30, "wifi");
        assertEquals("2.1.0", ReportData.getAppVersion());
        assertEquals("3_4_5", ReportData.reportMap.get("6"));
        assertEquals("10_15", ReportData.reportMap.get("12"));
        // Key 11 puts the newest sample first: storing "2" and then "3" gives "3_2", while keys 6
        // and 12 append in arrival order.
        assertEquals("3_2", ReportData.reportMap.get("11"));
        assertEquals("wifi", ReportData.reportMap.get("30"));
        assertEquals("2.4", ReportData.averageFrameMiss());
        assertEquals("12", ReportData.averageNetLatency());

        // After event 6, a new key-6 sample replaces the old string instead of extending it. Event
        // 11 keeps only the newest sample "3". Event 22 makes the frame-miss average null, while
        // the latency average survives.
        ReportData.recordEvent("6");
        ReportData.reportValue(6, "7");
        assertEquals("7", ReportData.reportMap.get("6"));
        ReportData.recordEvent("11");
        assertEquals("3", ReportData.reportMap.get("11"));
        ReportData.recordEvent("22");
        assertNull(ReportData.averageFrameMiss());
        assertEquals("12", ReportData.averageNetLatency());
    }

    @Test
    public void aNonNumericSampleIsRefusedAndNotStored() {
        // A non-numeric latency sample must throw NumberFormatException before anything is stored,
        // so both the map entry and the average stay null.
        try {
            ReportData.reportValue(12, "slow");
            fail("not a number");
        } catch (NumberFormatException expected) {
        }
        assertNull(ReportData.reportMap.get("12"));
        assertNull(ReportData.averageNetLatency());
    }
}
