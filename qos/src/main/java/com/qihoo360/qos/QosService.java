/*
 * Bound service that loads an MsaProviders implementation when created, initializes the identifier
 * SDK on first bind, and answers identifier queries through the IQosService Stub held in binder.
 * onCreate takes providers from a factory set by the app, from a class loaded by name on the
 * static or dynamic path, or from the DEFAULT fallback. onBind starts init and creates initLatch;
 * the listener stores the supplier and support flag and counts the latch down, and each binder
 * method waits up to one second on it through awaitInit. Unbind and destroy shut the supplier down
 * and clear it, so the next onBind initializes again.
 */
package com.qihoo360.qos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo360.qos.library.MsaProviders;
import com.qihoo360.qos.library.SimpleLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * QosService.
 *
 */
public class QosService extends Service {

    /**
     * MSA SDK 是否支持
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static volatile boolean sdkSupported = false;

    /**
     * 等待 MSA SDK 初始化回调
     */
    public static volatile CountDownLatch initLatch = null;

    /**
     * MSA SDK 供应商工厂，静态加载或动态加载
     */
    public static volatile Callable<MsaProviders> providersFactory = null;

    /**
     * MSA SDK 是否被关闭
     */
    public static boolean sdkDisabled = false;

    /**
     * 具体供应商
     */
    public static volatile MsaProviders.IdSupplier idSupplier = null;

    /**
     * MSA SDK 提供的 sdk 调用接口具体实现
     */
    public MsaProviders providers;

    /**
     * 等待初始化
     *
     * @param service QosService 实例对象
     */
    public static void awaitInit(QosService service) {
        // When native init threw before the latch was created there is nothing to wait on.
        if (service.providers.isProvidersReady() && initLatch != null) {
            // If the listener has not fired within one second, or the wait is interrupted, this is
            // logged and the caller proceeds with whatever idSupplier and sdkSupported hold, which
            // fetchId then treats as not ready.
            try {
                if (!initLatch.await(1L, TimeUnit.SECONDS)) {
                    SimpleLog.w(new Throwable(), "timeout");
                }
            } catch (InterruptedException e) {
                SimpleLog.w(e, "interrupted.");
            }
        }
    }

    /**
     * 通过 IdSupplier 获取指定的 ID
     *
     * @param service  QosService 实例对象
     * @param feature  业务类型
     * @param callback 在这里调用IdSupplier接口中定义的获取方法
     * @return 返回业务数据的结果
     * @throws RemoteException Rpc异常
     */
    public static String fetchId(QosService service, IdFeature feature, Callable<String> callback) throws RemoteException {
        // Three gates, each returning null instead of throwing: providers not ready, no supplier
        // yet, or the device reported unsupported.
        if (!service.providers.isProvidersReady()) {
            SimpleLog.e(null, "msa providers is not ready yet.");
            return null;
        }
        if (idSupplier == null) {
            SimpleLog.e(null, "id supplier is not ready.");
            return null;
        }
        if (!sdkSupported) {
            SimpleLog.i(null, "system is not supported.");
            return null;
        }
        try {
            return callback.call();
        } catch (Throwable t) {
            // Any failure in the supplier call, unchecked ones included, is logged and rethrown as
            // RemoteException so it reaches the client as a remote error.
            String msg = "error get:" + feature;
            SimpleLog.e(t, msg);
            // The message-taking RemoteException constructor is used only above
            // ICE_CREAM_SANDWICH; older levels get the no-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                throw new RemoteException(msg);
            } else {
                throw new RemoteException();
            }
        }
    }

    /**
     * 为 sdkSupported 赋值
     *
     * @param supported 是否支持
     * @return 支持情况
     */
    public static boolean setSdkSupported(boolean supported) {
        // Returns its argument, so callers can assign and test in one expression.
        sdkSupported = supported;
        return supported;
    }

    /**
     * Service 绑定调用的生命周期函数
     *
     * @param intent 绑定的Intent信息
     * @return Android返回给调用者的IBinder信息，这里就是IQosService.Stub的实现
     * @see android.app.Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        SimpleLog.d(null, "onBind service.intent:%s", intent);
        // Init runs only when no supplier is held and providers are ready; otherwise the binder is
        // returned as is, and its methods answer not ready, false or null.
        if (idSupplier == null && providers.isProvidersReady()) {
            try {
                Context context = getApplicationContext();
                // 初始化 MSA SDK 相关的 native 内容
                providers.JLibrary_InitEntry(context);
                // Created before InitSdk is called, so the listener, which counts it down, always
                // finds a latch.
                initLatch = new CountDownLatch(1);
                int result = providers.MdidSdkHelper_InitSdk(context, SimpleLog.isEnabled(), new MsaProviders.IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, MsaProviders.IdSupplier supplier) {
                        // The supplier is stored even when isSupport is false; fetchId then
                        // refuses on sdkSupported.
                        setSdkSupported(isSupport);
                        idSupplier = supplier;
                        // Counting down after both fields are set means a caller released from
                        // awaitInit sees them.
                        initLatch.countDown();
                    }
                });

                // Only logged: a positive code does not stop the binder from being returned, and
                // its calls answer null or false until the listener fires.
                if (result > 0) {
                    // 是否初始化成功
                    SimpleLog.w(null, "msa init may failed.code:%s", result);
                }
            } catch (Throwable t) {
                // A failure here is logged and the binder is still returned, so clients see
                // isSupported false and null IDs rather than a bind failure.
                SimpleLog.e(t, "init msa sdk error.");
            }
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SimpleLog.d(null, "onUnbind service.intent:%s", intent);
        // Only reported; unbinding proceeds the same either way.
        if (providersFactory == null) {
            SimpleLog.e(null, "providers not set.");
        }
        // Dropping the supplier means the next onBind that runs initializes again.
        shutdownIdSupplier();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When disabled, the factory is replaced so later instances also get DEFAULT, and the
        // process-name and loader steps are skipped.
        if (sdkDisabled) {
            SimpleLog.d(null, "will not load standard providers when msa sdk disabled.");
            // lock providers to default
            providersFactory = new Callable<MsaProviders>() {
                @Override
                public MsaProviders call() {
                    return MsaProviders.DEFAULT;
                }
            };
            providers = MsaProviders.DEFAULT;
            return;
        }

        // webview fix
        String process = null;
        int myPid = android.os.Process.myPid();
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            // cmdline holds the process name followed by NUL bytes; the loop stops at the first 0,
            // or at end of stream (-1), leaving just the name.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + myPid + "/cmdline"), "iso-8859-1"));
            int ch;
            while ((ch = reader.read()) > 0) {
                sb.append((char) ch);
            }
            process = sb.toString();
        } catch (Throwable t) {
            // ignore it
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    // ignore it
                }
            }
        }
        // An unreadable name is only logged; the WebView step is skipped and provider loading
        // continues.
        if (TextUtils.isEmpty(process)) {
            SimpleLog.e(null, "error get current process name.");
        } else {
            // Only in a process whose name differs from the package, and only on Android P or
            // later, is the WebView data directory given the process name as suffix, since P does
            // not allow processes to share one.
            if (!getPackageName().equals(process)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SimpleLog.d(null, "FIX WebView multi-process error on Android P for non main process:%s", process);
                    try {
                        WebView.setDataDirectorySuffix(process);
                    } catch (Throwable t) {
                        SimpleLog.d(t, "setDataDirectorySuffix error.just ignore this error.");
                    }
                }
            }
        }

        // Factory lookup order: one already set, then the static class, then the dynamic class;
        // each later step runs only if the earlier ones left it null.
        try {
            if (providersFactory == null) {
                SimpleLog.i(null, "try loading static msa providers.");
                loadStaticFactory();
            }
            if (providersFactory == null) {
                SimpleLog.i(null, "try loading dynamic msa providers.");
                loadDynamicFactory();
            }
            if (providersFactory == null) {
                SimpleLog.e(null, "you must call QosSdk.setMsaProvidersFactory before use this service.");
                // Thrown into the catch below, so a missing factory ends with DEFAULT providers
                // rather than failing onCreate.
                throw new Exception("msa sdk factory not found.");
            }
            // A factory that throws also lands on DEFAULT.
            providers = providersFactory.call();
        } catch (Throwable e) {
            SimpleLog.e(e, "connect msa sdk error.will use fault msa sdk provider.");
            providers = MsaProviders.DEFAULT;
        }
    }

    /**
     * 加载静态库
     */
    public final synchronized void loadStaticFactory() {
        // Returns early if a factory is already set, so one supplied by the app is not
        // overwritten.
        if (providersFactory != null) {
            return;
        }
        try {
            // Loaded by name, so the service builds without that class; a missing class is caught
            // and just logged.
            Class<?> providersClazz = getClassLoader().loadClass("com.qihoo360.qos.staticmsa.MsaProvidersImpl");
            Method creator = providersClazz.getMethod("createProvidersFactory");
            // Static method invoked with a null receiver; a result that is not a Callable fails
            // the cast below and is caught here.
            Object ret = creator.invoke(null);
            assert ret != null;
            //noinspection unchecked
            providersFactory = (Callable<MsaProviders>) ret;
            SimpleLog.i(null, "static msa sdk loader loaded.");
        } catch (Throwable t) {
            // ignore it
            SimpleLog.i(t, "unable load static msa sdk loader.");
        }
    }

    /**
     * 加载动态库
     */
    public final synchronized void loadDynamicFactory() {
        if (providersFactory != null) {
            return;
        }

        try {
            // Same reflective pattern as loadStaticFactory, tried only after it leaves the factory
            // unset.
            Class<?> providersClazz = getClassLoader().loadClass("com.qihoo360.qos.dynamicmsa.MsaProvidersFactory");
            Method creator = providersClazz.getMethod("createProvidersFactory");
            Object ret = creator.invoke(null);
            assert ret != null;
            //noinspection unchecked
            providersFactory = (Callable<MsaProviders>) ret;
            SimpleLog.i(null, "dynamic msa sdk loader loaded.");
        } catch (Throwable t) {
            // ignore it
            SimpleLog.i(t, "unable load dynamic msa sdk loader.");
        }
    }

    /**
     * 关闭 supply
     */
    public final void shutdownIdSupplier() {
        synchronized (this) {
            if (idSupplier != null) {
                try {
                    idSupplier.shutDown();
                    SimpleLog.i(null, "shutdown id supplier:%s", idSupplier);
                } catch (Throwable t) {
                    SimpleLog.e(t, "shutdown id supplier error.");
                }
                // Cleared even when shutDown threw, so a failed shutdown is not retried.
                idSupplier = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Covers destruction without an onUnbind that cleared the supplier; a second call finds
        // null and does nothing.
        shutdownIdSupplier();
        super.onDestroy();
    }

    /**
     * 实现IQosService中的方法定义
     */
    public final IBinder binder = new IQosService.Stub() {
        @Override
        public boolean isSupported() {
            awaitInit(QosService.this);
            // True only when init reported support, a supplier is held, and that supplier itself
            // agrees.
            boolean result = sdkSupported && idSupplier != null && idSupplier.isSupported();
            SimpleLog.i(null, "Service: isSupported->%s", result);
            return result;
        }

        @Override
        public String getUDID() {
            // Answers null without waiting for init.
            SimpleLog.w(null, "UDID unsupported since msa sdk 1.0.10");
            return null;
        }

        @Override
        public String getOAID() throws RemoteException {
            awaitInit(QosService.this);
            String oaid = fetchId(QosService.this, IdFeature.OAID, new Callable<String>() {
                @Override
                public String call() {
                    // Runs inside fetchId after its gates, which found idSupplier non-null.
                    return idSupplier.getOAID();
                }
            });
            SimpleLog.i(null, "Service: getOAID->%s", oaid);
            return oaid;
        }

        @Override
        public String getVAID() throws RemoteException {
            awaitInit(QosService.this);
            String vaid = fetchId(QosService.this, IdFeature.VAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getVAID();
                }
            });
            SimpleLog.i(null, "Service: getVAID->%s", vaid);
            return vaid;
        }

        @Override
        public String getAAID() throws RemoteException {
            awaitInit(QosService.this);
            String aaid = fetchId(QosService.this, IdFeature.AAID, new Callable<String>() {
                @Override
                public String call() {
                    return idSupplier.getAAID();
                }
            });
            SimpleLog.i(null, "Service: getAAID->%s", aaid);
            return aaid;
        }

        @Override
        public boolean isServiceReady() {
            awaitInit(QosService.this);
            // Ready means providers are usable and a factory was found; it does not mean init
            // finished, which isSupported and the ID calls reflect.
            boolean ready = QosService.this.providers.isProvidersReady() && providersFactory != null;
            SimpleLog.i(null, "Service: isServiceReady->%s", ready);
            return ready;
        }
    };
}
