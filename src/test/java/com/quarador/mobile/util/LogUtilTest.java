/*
 * Checks that LogUtil.write appends each message as its own line, prefixed with a date and time,
 * to quarador/system/Log.txt on external storage.
 */
package com.quarador.mobile.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void writeAppendsDatedLinesToTheLogFile() throws Exception {
        // Storage is marked mounted first, since the log goes to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogUtil.write("first");
        LogUtil.write("second");

        File log = new File(Environment.getExternalStorageDirectory(), "quarador/system/Log.txt");
        List<String> lines = Files.readAllLines(log.toPath(), java.nio.charset.StandardCharsets.UTF_8);
        // Two writes give two lines, so each call appends and none overwrites.
        assertEquals(2, lines.size());
        // The first line must be exactly a yyyy-MM-dd HH:mm:ss stamp, one space and the message;
        // the line itself serves as the failure message.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d first"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" second"));
    }
}
