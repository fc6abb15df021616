/*
 * Checks DeviceID.getDeviceId under Robolectric: the id is non-empty, the same on a second call,
 * and stored in a private preferences file. A second case sets Build.SERIAL to Build.UNKNOWN and
 * checks that the id does not begin with that serial.
 */
package com.quarador.aes;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDTest {
    @Test
    public void deviceIdIsKeptAndGivenAgain() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceID.getDeviceId(context);
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceID.getDeviceId(context));
        // Reading the value straight from the preferences file, under the file name and key used
        // here, shows that getDeviceId stored it there.
        assertEquals(id, context.getSharedPreferences("android_device_id_file", Context.MODE_PRIVATE)
                .getString("device_id", null));
    }

    @Test
    public void theUnknownSerialOfNewerAndroidIsNotUsedForTheId() {
        // SERIAL is a static final field of Build, so it is changed through Robolectric's
        // reflection helper.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
        String id = DeviceID.getDeviceId(RuntimeEnvironment.getApplication());
        assertFalse(id, id.startsWith(Build.UNKNOWN + "_"));
    }
}
