package com.qihoo360.qos;

import android.content.ComponentName;
import android.content.Context;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;

/**
 * Bound模式客户端，
 * 获取完成后通过 callback 返回结果
 *
 */
public class BoundClient extends ClientConnection {
    public final DeviceIdCallback callback;

    /**
     * BoundClient 构造方法
     *
     * @param base     发起绑定的客户端实例对象
     * @param ids      需要异步获取的MSA SDK的能力
     * @param context  上下文实例对象
     * @param executor 线程池
     * @param callback 异步回调接口
     */
    public BoundClient(BaseClient base, EnumSet<IdFeature> ids, Context context, ExecutorService executor, DeviceIdCallback callback) {
        super(ids, context, executor);
        this.callback = callback;
    }

    /**
     * 数据交互完成后在 callback 中返回结果，然后 unbind 服务
     *
     * @param name 绑定的服务名字
     */
    @Override
    public void unbindSelf(ComponentName name) {
        // Filled on the executor thread by onServiceConnected before this runs; fields not fetched
        // stay at their defaults.
        // Delivered before unbinding, on the executor thread.
        callback.onValue(deviceInfo);
        super.unbindSelf(name);
    }
}
