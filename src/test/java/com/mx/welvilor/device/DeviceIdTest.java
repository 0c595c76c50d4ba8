/*
 * Checks that DeviceId hands out one id per install. The first call stores the id as UTF-8 text in
 * the app's files directory under "uuid". After the static cache is cleared, the same id is read
 * back from that file.
 */
package com.mx.welvilor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceIdTest {

    /**
     * Nulls the static cachedId by reflection, using a null receiver because the field is static,
     * so the next getDeviceId call has to go to the file.
     */
    private static void forgetCachedId() throws Exception {
        Field cached = DeviceId.class.getDeclaredField("cachedId");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void keepsOneIdPerInstallInUuidFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        forgetCachedId();

        String id = DeviceId.getDeviceId(context);
        assertNotNull(id);
        File file = new File(context.getFilesDir(), "uuid");
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A new process reads the same id back from the file.
        forgetCachedId();
        assertEquals(id, DeviceId.getDeviceId(context));
    }
}
