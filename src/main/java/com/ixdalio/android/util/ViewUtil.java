package com.ixdalio.android.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /** Ids at and above 0x01000000 belong to aapt's resources. */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Like View.generateViewId (API 17), for older systems: an id no resource uses.
     */
    public static int generateViewId() {
        while (true) {
            int result = nextGeneratedId.get();
            int next = result + 1;
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (nextGeneratedId.compareAndSet(result, next)) {
                return result;
            }
        }
    }
}
