/*
 * Exercises XReportTask on one native tombstone against a local CrashReportServer whose URL is set
 * as a system property. setUp also writes the hardware file that the task reads alongside the
 * tombstone. report writes a tombstone with an abort message, an optional backtrace and a stack
 * section, then runs the task once. The tests check the fields sent and their sign. They also
 * check that the tombstone is deleted after a full report but kept on a server error or when there
 * is no backtrace, and that a long stack is cut.
 */
package com.renreria.crash.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renreria.crash.ZDCrash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.CrashReportServer;

@RunWith(RobolectricTestRunner.class)
public class XReportTaskTest {

    private CrashReportServer server;
    private File tombstone;

    @Before
    public void setUp() throws Exception {
        server = new CrashReportServer();
        // This property sets the report URL the task uses; tearDown clears it again.
        System.setProperty(ReportTask.REPORT_URL_KEY, server.url());
        Context ctx = RuntimeEnvironment.getApplication();
        ZDCrash.getInstance().init(ctx, 7);
        // The stack, appversion and availability fields of the report come from this file, not
        // from the tombstone.
        write(new File(ctx.getFilesDir(), "crashhardwaremsg.ini"), "{\"model\":\"Pixel\",\"osVersion\":\"15\","
                + "\"appVersion\":\"1.0.9.265\",\"crashTime\":\"1700000000\",\"stack\":\"java stack\","
                + "\"threadName\":\"main\",\"memoryAvailable\":\"512\",\"storageAvailable\":\"1024\",\"sdAvailable\":\"2048\"}");
        tombstone = new File(ctx.getFilesDir(), "tombstone_00001700000000000000_1.0__app.native.xcrash");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ReportTask.REPORT_URL_KEY);
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("utf-8"));
        }
    }

    /** What the crash reporter's scheduler does: one task per saved tombstone. */
    private void report(String stack, boolean backtrace) throws Exception {
        // The header is 16 copies of "*** ", trimmed to 63 characters. The backtrace section is
        // left out when backtrace is false.
        write(tombstone, new String(new char[16]).replace("\0", "*** ").trim() + "\nAbort message: 'boom'\n\n" + (backtrace ? "backtrace:\n    #00 pc 00001234  libgame.so\n\n" : "")
                + "stack:\n" + stack + "\n\n");
        // The tests read the server right after doAction returns, so the report has already been
        // sent by then.
        new XReportTask(1, tombstone.getPath()).doAction();
    }

    @Test
    public void sendsSignedReportAndDeletesTombstone() throws Exception {
        report("    sp 0x1", true);
        Map<String, String> r = server.reports().get(0);
        // explain comes from the tombstone's abort message and stack from the ini file, while the
        // backtrace arrives URL-encoded inside content.
        assertEquals("2", r.get("exceptiontype"));
        assertEquals("boom", r.get("explain"));
        assertEquals("java stack", r.get("stack"));
        assertEquals("7", r.get("platform_id"));
        assertEquals("1.0.9.265", r.get("appversion"));
        assertTrue(URLDecoder.decode(r.get("content"), "utf-8").contains("#00 pc 00001234  libgame.so"));
        // The sign covers every field except the ones removed here, so any new report field
        // changes what getSign must be given.
        Map<String, String> signed = new HashMap<>(r);
        signed.keySet().removeAll(Arrays.asList("sign", "exceptionname", "explain", "stack", "content", "thread",
                "platform_id", "memoryavailable", "storageavailable", "sdavailable"));
        // An XReportTask built with an empty path serves only to compute the expected sign.
        assertEquals(new XReportTask("").getSign(signed), r.get("sign"));
        assertFalse(tombstone.exists());
    }

    @Test
    public void serverErrorKeepsTombstone() throws Exception {
        // Replacing the server path with /none makes the report fail, and the tombstone is not
        // deleted.
        System.setProperty(ReportTask.REPORT_URL_KEY, server.url().replace(CrashReportServer.PATH, "/none"));
        report("    sp 0x1", true);
        assertTrue(tombstone.exists());
    }

    @Test
    public void noBacktraceSendsNoReportFields() throws Exception {
        report("    sp 0x1", false);
        assertEquals(1, server.reports().size());
        // Without a backtrace, one request still reaches the server but carries no fields, and the
        // tombstone is kept.
        assertTrue(server.reports().get(0).isEmpty());
        assertTrue(tombstone.exists());
    }

    @Test
    public void longStackIsCut() throws Exception {
        char[] stack = new char[2500];
        Arrays.fill(stack, 'a');
        report(new String(stack), true);
        String content = URLDecoder.decode(server.reports().get(0).get("content"), "utf-8");
        // The 2500-character stack is cut to its first 2000 characters, followed by a line of six
        // dots and blank lines.
        assertTrue(content.startsWith(new String(stack, 0, 2000) + "\n......\n\n\n\n"));
    }
}
