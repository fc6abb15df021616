package com.quarador.aes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDTest {
    @Test
    public void deviceIdIsKeptAndGivenAgain() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceID.getDeviceId(context);
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceID.getDeviceId(context));
        assertEquals(id, context.getSharedPreferences("android_device_id_file", Context.MODE_PRIVATE)
                .getString("device_id", null));
    }
}
