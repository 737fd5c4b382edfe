package com.qihoo360.qos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.qos.library.MsaProviders;
import com.qihoo360.qos.library.SimpleLog;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * OAID SDK 入口.
 * <p>
 * 通过绑定 {@link QosService}，借助 MSA SDK 异步获取 OAID、VAID、AAID 等设备标识。
 */
@SuppressWarnings("unused")
public class QosSdk {

    /**
     * 执行客户端的异步回调的线程池，默认是{@link java.util.concurrent.Executors#newCachedThreadPool}，
     * 可通过{@code QosSdk#setClientThreadPool}主动设置此线程池
     */
    public static volatile ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 是否开启SDK内部的日志输出
     *
     * @param enabled 是否开启SDK内部的日志输出
     */
    public static void enableLog(boolean enabled) {
        SimpleLog.setEnabled(enabled);
    }

    /**
     * 禁用 MSA SDK，之后创建的 {@code QosService} 只使用默认的 providers
     */
    public static void disableMsaSdk() {
        // Only read in QosService.onCreate, so it affects services created after this call, not
        // one already running.
        QosService.sdkDisabled = true;
        SimpleLog.i(null, "msa sdk disabled.");
    }

    /**
     * 绑定 {@code QosService}，异步获取指定的 OAID、VAID 或 AAID，结果通过 callback 返回。
     * 绑定失败时 callback 收到 null。
     *
     * @param context    上下文
     * @param featureSet 需要获取的id的类型，见{@link IdFeature}
     * @param callback   获取完成后触发的回调
     */
    public static void getDeviceIdsAsync(Context context, EnumSet<IdFeature> featureSet, DeviceIdCallback callback) {
        if (context == null) {
            SimpleLog.e(null, "context is null.");
            return;
        }
        if (featureSet == null) {
            SimpleLog.e(null, "ids is null.");
            return;
        }
        if (callback == null) {
            SimpleLog.e(null, "callback is null.");
            return;
        }
        // try bind service immediately
        Context applicationContext = context.getApplicationContext();
        // CallbackClient wraps the callback so an exception thrown by user code is logged instead
        // of reaching the binder thread or the executor.
        CallbackClient client = new CallbackClient(applicationContext, callback, executor);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(client.context, QosService.class));
        intent.setAction(QosService.class.getName());
        DeviceIdCallback clientCallback = client.callback;
        // The connection owns the fetch-then-unbind sequence; the callback fires once from
        // BoundClient.unbindSelf or once from reportBindFailure.
        BoundClient connection = new BoundClient(client, featureSet, client.context, client.executor, clientCallback);
        try {
            // A false return means the system will never call onServiceConnected, so the callback
            // must be answered here with null.
            if (!client.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                BaseClient.reportBindFailure(null, intent, clientCallback);
            }
        } catch (Throwable t) {
            // bindService can throw, for example on a security failure; the caller still gets
            // exactly one null callback.
            BaseClient.reportBindFailure(t, intent, clientCallback);
        }
    }

    /**
     * 自定义{@code getDeviceIdsAsync}调用中的callback在哪个线程池中执行
     *
     * @param threadPool 线程池
     */
    public static void setClientThreadPool(ExecutorService threadPool) {
        if (threadPool == null) {
            SimpleLog.e(null, "threadPool is null.");
            return;
        }
        // Only clients created after this call use the new pool; each client captures the executor
        // at construction.
        executor = threadPool;
    }

    /**
     * 设置 MSA SDK 的 providers 工厂，之后创建的 {@code QosService} 从此工厂获取 providers
     *
     * @param factory providers 工厂
     */
    public static void setMsaProvidersFactory(Callable<MsaProviders> factory) {
        if (factory == null) {
            SimpleLog.e(null, "factory is null.");
            return;
        }
        QosService.providersFactory = factory;
    }
}
