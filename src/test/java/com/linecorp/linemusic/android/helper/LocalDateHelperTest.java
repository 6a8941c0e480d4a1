package com.linecorp.linemusic.android.helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalDateHelperTest {

    private TimeZone timeZone;
    private Locale locale;

    @Before
    public void setUp() {
        timeZone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // Zone and locale are fixed so the expected strings hold on any machine. The old defaults
        // are restored after each test because they apply to the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        Locale.setDefault(locale);
    }

    /**
     * Release dates, ticket expiry and playlist ages are shown from the server's millisecond
     * timestamps in the device's time zone; "ago" counts from the server's now.
     */
    @Test
    public void timestampsAreShownInTheDeviceTimeZone() {
        final long time = 1489050300000L; // 2017-03-09 09:05 UTC = 18:05 in Tokyo
        // Month and day are not zero-padded.
        assertEquals("2017.3.9", LocalDateHelper.yyyymd(time));
        assertEquals("2017.3.9 18:05", LocalDateHelper.yyyymdhhmm(time));
        assertEquals("Mar 9, 2017", LocalDateHelper.yyyyMMMd(time));
        // The second argument is the server's now, here five minutes after the timestamp.
        assertEquals("5 minutes ago", LocalDateHelper.getAgoStyleDate(time, time + 5 * 60 * 1000));
    }
}
