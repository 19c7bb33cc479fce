/*
 * Sorts the device into a memory class and a screen class, records both as BkLog custom keys, and
 * gives raw memory snapshots. Until profileDevice runs, the specs stay at NO_MEMORY and MOBILE.
 * MemorySpec constants are ordered from least to most memory, and the comparison and step-down
 * methods rely on that ordinal order, so reordering the enum changes their results. The MEM_INFO_
 * constants index the array returned by getMemoryInfo.
 */
package com.dorrefen.bk.ext;

import android.app.ActivityManager;
import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.util.BkLog;

public class DeviceProfile {
    public static final int USED_MEMORY_OK = 60;
    public static final int USED_MEMORY_IMPORTANT = 80;
    public static final int USED_MEMORY_CRITICAL = 70;
    public static final int MEM_INFO_MAX = 0;
    public static final int MEM_INFO_TOTAL = 1;
    public static final int MEM_INFO_USED = 2;
    public static final int MEM_INFO_FREE = 3;
    public static final int MEM_INFO_USED_PERCENT = 4;
    public static final int MEM_INFO_FREE_TO_MAX_SIZE = 5;
    private MemorySpec mCurrentMemorySpec = MemorySpec.NO_MEMORY;
    private ScreenSpec mCurrentScreenSpec = ScreenSpec.MOBILE;

    public MemorySpec getCurrentMemorySpec() {
        return mCurrentMemorySpec;
    }

    public ScreenSpec getCurrentScreenSpec() {
        return mCurrentScreenSpec;
    }

    public void profileDevice(Context pContext) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfoFromActivityManager(pContext);
        boolean isLowMemoryDevice = false;
        if (memoryInfo != null) {
            // MemoryInfo.threshold is in bytes; for example, a threshold of 33,554,432 is below
            // 48,000,000, so the device is LOW. A missing ActivityManager counts as not low, so
            // the result is NORMAL.
            isLowMemoryDevice = memoryInfo.threshold < 48000000;
        }
        // profileDevice only ever picks LOW or NORMAL; CRITICAL_LOW and NO_MEMORY can only come
        // from overrideMemorySpec or the initial default.
        if (isLowMemoryDevice) {
            mCurrentMemorySpec = MemorySpec.LOW;
        } else {
            mCurrentMemorySpec = MemorySpec.NORMAL;
        }

        // Decided by the is_tablet boolean resource, which resource qualifiers can vary; WATCH is
        // never chosen here.
        if (pContext.getResources().getBoolean(R.bool.is_tablet)) {
            mCurrentScreenSpec = ScreenSpec.TABLET;
        } else {
            mCurrentScreenSpec = ScreenSpec.MOBILE;
        }

        BkLog.setCustomKeyString("memory_device_spec", mCurrentMemorySpec.name());
        BkLog.setCustomKeyString("screen_device_spec", mCurrentScreenSpec.name());
    }

    /**
     * The log key is updated too; a later profileDevice call overwrites this override.
     */
    public void overrideMemorySpec(MemorySpec pMemorySpec) {
        mCurrentMemorySpec = pMemorySpec;
        BkLog.setCustomKeyString("memory_device_spec", mCurrentMemorySpec.name());
    }

    public MemorySpec getNextLowerMemoryLevel() {
        // Steps one constant back in declaration order: NORMAL gives LOW, CRITICAL_LOW gives
        // NO_MEMORY, and NO_MEMORY gives null.
        return mCurrentMemorySpec.equals(MemorySpec.NO_MEMORY) ? null : MemorySpec.values()[mCurrentMemorySpec.ordinal
                () - 1];
    }

    public boolean isMemorySpecBelow(MemorySpec pMemorySpec) {
        // Strict comparison: with LOW current, isMemorySpecBelow(NORMAL) is true and
        // isMemorySpecBelow(LOW) is false.
        return mCurrentMemorySpec.ordinal() < pMemorySpec.ordinal();
    }

    /**
     * Return memory data collected from runtime<br />
     * Index details:<br/>
     * 0: Max size<br />
     * 1: Total size<br />
     * 2: Used size<br />
     * 3: Free Size<br />
     * 4: Used Percentage<br />
     * 5: Max size - Used Size
     */
    public static long[] getMemoryInfo(BkContext pContext) {
        // The low-memory threshold serves as the maximum, compared against this process's Java
        // heap from Runtime. Without an ActivityManager every entry stays 0.
        android.app.ActivityManager.MemoryInfo memoryInfo = getMemoryInfoFromActivityManager(pContext);

        final long[] memInfo = new long[6];
        if (memoryInfo != null) {
            final Runtime info = Runtime.getRuntime();

            final long freeSize = info.freeMemory();
            final long maxSize = memoryInfo.threshold;
            final long totalSize = info.totalMemory();
            final long usedSize = totalSize - freeSize;
            // Negative when heap use exceeds the threshold, and stored that way.
            final long freeMaxSize = maxSize - usedSize;
            // this is a double division and has to be rounded
            long percentage = Math.round((usedSize * 1.0 / maxSize * 1.0) * 100);

            // Log the memory threshold of this device
            BkLog.setCustomKeyLong("memory_threshold_bytes", maxSize);

            // Sizes are stored in KiB by integer division; only the percentage entry is unscaled.
            memInfo[MEM_INFO_MAX] = maxSize / 1024;
            memInfo[MEM_INFO_TOTAL] = totalSize / 1024;
            memInfo[MEM_INFO_USED] = usedSize / 1024;
            memInfo[MEM_INFO_FREE] = freeSize / 1024;
            memInfo[MEM_INFO_USED_PERCENT] = percentage;
            memInfo[MEM_INFO_FREE_TO_MAX_SIZE] = freeMaxSize / 1024;
        }

        return memInfo;
    }

    private static ActivityManager.MemoryInfo getMemoryInfoFromActivityManager(Context pContext) {
        // getSystemService may return null, in which case null is returned and callers fall back
        // to their defaults.
        android.app.ActivityManager am = (android.app.ActivityManager) pContext.getSystemService(Context
                .ACTIVITY_SERVICE);

        android.app.ActivityManager.MemoryInfo memoryInfo = null;
        if (am != null) {
            memoryInfo = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    public enum ScreenSpec {
        WATCH, MOBILE, TABLET
    }

    public enum MemorySpec {
        NO_MEMORY, CRITICAL_LOW, LOW, NORMAL
    }
}
