/*
 * Wraps a caller's DeviceIdCallback so that any Throwable thrown from its onValue is logged
 * instead of escaping, and ties that wrapper to the application context and executor.
 */
package com.qihoo360.qos;

import android.content.Context;

import com.qihoo360.qos.library.SimpleLog;

import java.util.concurrent.ExecutorService;

/**
 * Callback模式客户端.
 *
 */
public class CallbackClient extends BaseClient {
    public final DeviceIdCallback callback;

    /**
     * CallbackClient 创建函数
     *
     * @param context  上下文实例对象
     * @param listener 异步回调接口
     * @param executor 线程池
     */
    public CallbackClient(Context context, final DeviceIdCallback listener, ExecutorService executor) {
        super(context, executor);
        // 包装 listener，捕获并记录回调中抛出的异常
        this.callback = new DeviceIdCallback() {
            @Override
            public void onValue(DeviceIdInfo value) {
                try {
                    listener.onValue(value);
                } catch (Throwable t) {
                    // Swallowing here means an exception in the listener cannot skip the unbind
                    // that follows delivery in BoundClient.
                    SimpleLog.e(t, "execute DeviceIdCallback.onValue error.value:%s", value);
                }
            }
        };
    }
}
