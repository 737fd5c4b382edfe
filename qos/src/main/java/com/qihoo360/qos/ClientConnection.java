/*
 * Acts as the ServiceConnection for one bind and, once connected, queries the IQosService binder
 * on the executor, copies each answer into its own DeviceIdInfo, then unbinds. Readiness is asked
 * first. The OAID, VAID and AAID calls are made only for features in the requested set, and
 * support is asked last, all of them only when the service reported ready. Each remote call fails
 * on its own: a RemoteException is logged and leaves that field at its default. Subclasses
 * override unbindSelf to act on the filled info before unbinding.
 */
package com.qihoo360.qos;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo360.qos.library.SimpleLog;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;

/**
 * 服务绑定的状态回调事件监听类，同时也是一个通讯客户端，
 * 通过 binder 向 QosService 请求ID数据
 *
 */
public class ClientConnection implements ServiceConnection {

    /**
     * 需要获取的内容特征列表
     */
    public final EnumSet<IdFeature> features;

    /**
     * 设备相关信息，用来设置获取的异步数据
     */
    public final DeviceIdInfo deviceInfo;

    /**
     * 上下文实例对象
     */
    public final Context context;

    /**
     * 线程池
     */
    public final ExecutorService executor;

    /**
     * ClientConnection 构造方法
     *
     * @param features 需要异步获取的MSA SDK的能力集
     * @param context  上下文实例对象
     * @param executor 线程池
     */
    public ClientConnection(EnumSet<IdFeature> features, Context context, ExecutorService executor) {
        this.features = features;
        // Each connection owns a fresh DeviceIdInfo, so results from concurrent binds do not mix.
        this.deviceInfo = new DeviceIdInfo();
        this.context = context;
        this.executor = executor;
    }

    /**
     * 数据交互完成后 unbind 服务
     *
     * @param name 绑定的服务名字
     */
    public void unbindSelf(ComponentName name) {
        SimpleLog.d(null, "unbinding service:%s", name);
        context.unbindService(this);
    }

    /**
     * 服务绑定成功的回调函数
     *
     * @param name    服务名字
     * @param service 服务端返回的IBinder，使用Stub的asInterface创建代理对象，
     *                通过它从远端请求到服务的数据
     */
    @Override
    public void onServiceConnected(final ComponentName name, IBinder service) {
        SimpleLog.d(null, "service:%s connected.", name);
        // 在线程池中通过binder远程获取服务端的数据，
        // 完成后解绑服务
        final IQosService qosService = IQosService.Stub.asInterface(service);
        // Work leaves the connection callback thread because each proxy call is a blocking binder
        // transaction.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this call throws, serviceReady stays false and every later query is
                    // skipped.
                    deviceInfo.serviceReady = qosService.isServiceReady();
                    SimpleLog.d(null, "Client isServiceReady->%s", deviceInfo.serviceReady);
                } catch (RemoteException e) {
                    SimpleLog.e(e, "error get isServiceReady.");
                }
                // UDID in the feature set is never queried here; only OAID, VAID and AAID are
                // checked.
                if (deviceInfo.serviceReady) {
                    if (features.contains(IdFeature.OAID)) {
                        try {
                            deviceInfo.oaid = qosService.getOAID();
                            SimpleLog.d(null, "Client: getOAID->%s", deviceInfo.oaid);
                        } catch (RemoteException e) {
                            SimpleLog.e(e, "error get OAID.");
                        }
                    }

                    if (features.contains(IdFeature.VAID)) {
                        try {
                            deviceInfo.vaid = qosService.getVAID();
                            SimpleLog.d(null, "Client: getVAID->%s", deviceInfo.vaid);
                        } catch (RemoteException e) {
                            SimpleLog.e(e, "error get VAID.");
                        }
                    }

                    if (features.contains(IdFeature.AAID)) {
                        try {
                            deviceInfo.aaid = qosService.getAAID();
                            SimpleLog.d(null, "Client: getAAID->%s", deviceInfo.aaid);
                        } catch (RemoteException e) {
                            SimpleLog.e(e, "error get AAID.");
                        }
                    }

                    // Support is asked whatever features were requested, but only after the ID
                    // calls.
                    try {
                        deviceInfo.supported = qosService.isSupported();
                        SimpleLog.d(null, "Client: isSupported->%s", deviceInfo.supported);
                    } catch (RemoteException e) {
                        SimpleLog.e(e, "error get isSupported.");
                    }
                }
                // Reached whether or not the service was ready and after any RemoteException, so
                // the connection is released in those cases too.
                unbindSelf(name);
            }
        });
    }

    /**
     * 服务解绑回调函数
     *
     * @param name 服务名字
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logged; a disconnect does not stop a running task, and its later proxy calls fail
        // with a RemoteException subtype that the handlers above log.
        SimpleLog.d(null, "service:%s disconnected.", name);
    }

}
