/*
 * Tests SimpleLog through the callback installed by captureLog. It checks that turning the log off
 * with QosSdk.enableLog(false) silences the log, that a null callback is refused while the current
 * one stays, and that a message is run through String.format only when arguments are given.
 */
package com.qihoo360.qos.library;

import static com.qihoo360.qos.ServiceBinding.captureLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo360.qos.QosSdk;
import com.qihoo360.qos.ServiceBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleLogTest {
    @Before
    public void setUp() {
        ServiceBinding.reset();
    }

    @Test
    public void withTheLogOffTheCallbackGetsNothing() {
        List<String> log = captureLog();
        // The callback stays installed, so the absence of "lost" shows that the off switch alone
        // stops delivery.
        QosSdk.enableLog(false);
        SimpleLog.e(null, "lost %s", "message");
        assertTrue(log.toString(), log.stream().noneMatch(m -> m.startsWith("lost")));
    }

    @Test
    public void aNullCallbackIsRefusedAndTheCurrentOneStays() {
        List<String> log = captureLog();
        SimpleLog.setLogCallback(null);
        SimpleLog.i(null, "still here");
        // The last two messages show that the refusal was itself logged through the kept callback,
        // and that the next message still reached it.
        assertEquals(Arrays.asList("logCallback is null.", "still here"), log.subList(log.size() - 2, log.size()));
    }

    @Test
    public void argumentsAreFormattedOnlyWhenGiven() {
        List<String> log = captureLog();
        // This drops any messages logged while captureLog turned the log on.
        log.clear();
        // With no arguments the text is not formatted, so "% d" is never parsed as a format
        // specifier.
        SimpleLog.d(null, "100% done");
        SimpleLog.w(null, "%s of %d", "one", 2);
        // A %d given a String makes String.format throw IllegalFormatConversionException. The test
        // expects the placeholder "<ERROR LOG MESSAGE>" in its place.
        SimpleLog.e(null, "%d", "not a number");
        assertEquals(Arrays.asList("100% done", "one of 2", "<ERROR LOG MESSAGE>"), log);
    }
}
