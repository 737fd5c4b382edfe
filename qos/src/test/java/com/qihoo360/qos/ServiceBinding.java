package com.qihoo360.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.qihoo360.qos.library.SimpleLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Does Android's part of QosSdk's bind under Robolectric, which creates no service on bindService.
 */
public class ServiceBinding {
    /**
     * Restores every static field the tests touch. The new single-thread pool replaces one shut
     * down by an earlier fetch.
     */
    public static void reset() {
        QosService.providersFactory = null;
        QosService.idSupplier = null;
        QosService.initLatch = null;
        QosService.sdkSupported = false;
        QosService.sdkDisabled = false;
        QosSdk.setClientThreadPool(Executors.newSingleThreadExecutor());
        SimpleLog.setEnabled(false);
        // Drops any capture callback left by a previous test.
        SimpleLog.logCallback = new SimpleLog.DefaultLogCallback();
        // Clears the IDs set by deviceHolds.
        System.clearProperty("msa.oaid");
        System.clearProperty("msa.vaid");
        System.clearProperty("msa.aaid");
    }

    /** The device's IDs, as the MSA SDK stand-in reads them. */
    public static void deviceHolds(String oaid, String vaid, String aaid) {
        System.setProperty("msa.oaid", oaid);
        System.setProperty("msa.vaid", vaid);
        System.setProperty("msa.aaid", aaid);
    }

    /** Turns the log on and returns the messages it gets from now on. */
    public static List<String> captureLog() {
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        QosSdk.enableLog(true);
        SimpleLog.setLogCallback((priority, message, e) -> messages.add(message));
        return messages;
    }

    /** Creates the service and hands its binder to the bind that QosSdk makes. */
    public static QosService createService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, QosService.class))
                .setAction(QosService.class.getName());
        QosService service = Robolectric.buildService(QosService.class, intent).create().get();
        // onBind runs here, before the client binds, so SDK init has started by the time the
        // client's calls arrive.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Calls getDeviceIdsAsync and waits until the client's pool has called back and unbound. */
    public static void fetch(EnumSet<IdFeature> features, DeviceIdCallback callback) throws InterruptedException {
        QosSdk.getDeviceIdsAsync(RuntimeEnvironment.getApplication(), features, callback);
        // Delivers the queued onServiceConnected; the client then works on its pool.
        shadowOf(Looper.getMainLooper()).idle();
        // shutdown lets queued work finish, and awaitTermination waits up to five seconds for the
        // callback and unbind. The pool cannot be used again, so only one fetch works per reset.
        QosSdk.executor.shutdown();
        assertTrue(QosSdk.executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    /** Binds a new service and returns the one value that the callback got. */
    public static DeviceIdInfo fetch(EnumSet<IdFeature> features) throws InterruptedException {
        // Each call creates and wires a new service instance.
        createService();
        final List<DeviceIdInfo> got = new ArrayList<>();
        fetch(features, got::add);
        // Exactly one callback per request is expected.
        assertEquals(1, got.size());
        return got.get(0);
    }
}
