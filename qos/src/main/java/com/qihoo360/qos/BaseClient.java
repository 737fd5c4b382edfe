/*
 * Base for SDK clients, holding the application context and an executor; a failed service bind is
 * logged and answered through the callback.
 */
package com.qihoo360.qos;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.qos.library.SimpleLog;

import java.util.concurrent.ExecutorService;

/**
 * Qos服务客户端基类.
 *
 */
public abstract class BaseClient {
    public final Context context;
    public final ExecutorService executor;

    public BaseClient(Context context, ExecutorService executor) {
        this.context = context.getApplicationContext();
        this.executor = executor;
    }

    public static void reportBindFailure(Throwable t, Intent intent, DeviceIdCallback callback) {
        SimpleLog.e(t, "unable bind service for intent:%s", intent);
        // Callers receive null, not an empty DeviceIdInfo, when binding fails.
        callback.onValue(null);
    }
}
