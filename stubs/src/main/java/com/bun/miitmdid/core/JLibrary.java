package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA SDK's native loader: the device's vendor ID service is not on this machine,
 * so there is nothing to load.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
        // nothing to load here.
    }
}
