/*
 * Returns a per-installation id, read from a file named uuid in the app's files directory, or
 * created and saved when reading fails. The value is cached in memory, and synchronization keeps
 * concurrent first calls from generating different ids.
 */
package com.mx.welvilor.device;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class DeviceId {
    private static String cachedId;

    public static synchronized String getDeviceId(Context context) {
        if (cachedId != null) {
            return cachedId;
        }
        File uuidFile = new File(context.getFilesDir(), "uuid");
        FileReader fileReader = null;
        try {
            try {
                fileReader = new FileReader(uuidFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // An empty file gives null, which is returned and leaves the cache unset, so the
                // next call reads the file again.
                cachedId = bufferedReader.readLine();
                return cachedId;
            }
            catch (Exception e) {
                // Any failure to open or read, such as a missing file, lands here.
                cachedId = generateId();
                writeFile(uuidFile, cachedId);
                return cachedId;
            }
        }
        finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    static String generateId() {
        // A random UUID followed by three 0–999 remainders of wall-clock, thread CPU and uptime
        // milliseconds, joined with no separator.
        return UUID.randomUUID() + String.valueOf(System.currentTimeMillis() % 1000)
                + String.valueOf(SystemClock.currentThreadTimeMillis() % 1000)
                + String.valueOf(SystemClock.elapsedRealtime() % 1000);
    }

    private static void writeFile(File uuidFile, String cachedId) {
        FileWriter fileWriter = null;
        try {
            uuidFile.getParentFile().mkdirs();
            fileWriter = new FileWriter(uuidFile);
            fileWriter.write(cachedId);
            fileWriter.close();
        }
        catch (Exception e) {
        }
        finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
