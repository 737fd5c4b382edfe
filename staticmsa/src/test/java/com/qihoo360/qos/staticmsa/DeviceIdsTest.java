/*
 * Tests the full getDeviceIdsAsync path in the staticmsa module. deviceHolds sets the msa.oaid,
 * msa.vaid and msa.aaid system properties that MdidSdkHelper.InitSdk reads; it reports supported
 * when any one of them is set. Most tests call ServiceBinding.fetch, which binds a new service,
 * runs the request and waits for the client's pool to terminate. Others cover a bind that fails or
 * throws, a callback that throws, the binder proxy, disableMsaSdk and the client pool setting.
 * reset before each test clears the properties and QosService's statics, so no device IDs carry
 * over between tests.
 */
package com.qihoo360.qos.staticmsa;

import static com.qihoo360.qos.ServiceBinding.captureLog;
import static com.qihoo360.qos.ServiceBinding.deviceHolds;
import static com.qihoo360.qos.ServiceBinding.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import com.qihoo360.qos.DeviceIdInfo;
import com.qihoo360.qos.IQosService;
import com.qihoo360.qos.IdFeature;
import com.qihoo360.qos.QosSdk;
import com.qihoo360.qos.QosService;
import com.qihoo360.qos.ServiceBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    @Before
    public void setUp() {
        ServiceBinding.reset();
    }

    @Test
    public void getsTheDeviceIdsThroughTheStaticMsaProviders() throws Exception {
        deviceHolds("oaid-1", "vaid-1", "aaid-1");
        DeviceIdInfo info = fetch(IdFeature.ALL_OPTS);
        assertTrue(info.isServiceReady());
        assertTrue(info.isSupported());
        assertEquals("oaid-1", info.getOAID());
        assertEquals("vaid-1", info.getVAID());
        assertEquals("aaid-1", info.getAAID());
    }

    @Test
    public void fetchesOnlyTheFeaturesAskedFor() throws Exception {
        deviceHolds("oaid-1", "vaid-1", "aaid-1");
        // Only OAID is asked for. VAID and AAID come back null even though the device holds both.
        DeviceIdInfo info = fetch(EnumSet.of(IdFeature.OAID));
        assertEquals("oaid-1", info.getOAID());
        assertNull(info.getVAID());
        assertNull(info.getAAID());
    }

    @Test
    public void aDeviceWithNoIdsIsNotSupported() throws Exception {
        // No msa.* property is set, so InitSdk reports unsupported. The service still binds and
        // reports ready.
        DeviceIdInfo info = fetch(IdFeature.ALL_OPTS);
        assertTrue(info.isServiceReady());
        assertFalse(info.isSupported());
        assertNull(info.getOAID());
        assertNull(info.getVAID());
        assertNull(info.getAAID());
    }

    @Test
    public void aBindThatFailsOrThrowsCallsBackNull() throws Exception {
        // A component declared unbindable makes Robolectric's bindService return false. No
        // createService is needed, because no binder is ever handed over.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), QosService.class));
        final List<DeviceIdInfo> got = new ArrayList<>();
        fetch(IdFeature.ALL_OPTS, got::add);
        // getApplicationContext returns the wrapper itself, so a bind made through the application
        // context still reaches the throwing bindService.
        Context refusing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                throw new SecurityException("not allowed");
            }
        };
        QosSdk.getDeviceIdsAsync(refusing, IdFeature.ALL_OPTS, got::add);
        // There are two nulls, one from the refused bind and one from the SecurityException, which
        // shows that both failures still call back.
        assertEquals(Arrays.asList(null, null), got);
    }

    @Test
    public void aCallbackThatThrowsIsLoggedAndTheClientStillUnbinds() throws Exception {
        List<String> log = captureLog();
        ServiceBinding.createService();
        // A service is created first, so the bind succeeds and the callback that throws is really
        // invoked.
        fetch(IdFeature.ALL_OPTS, value -> {
            throw new IllegalStateException("app failure");
        });
        assertTrue(log.toString(), log.stream().anyMatch(m -> m.startsWith("execute DeviceIdCallback.onValue error.")));
        // Exactly one unbound connection shows that the client unbinds after the callback fails,
        // not only on success.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void theProxyAnswersAsTheServiceOverTransactions() throws Exception {
        deviceHolds("oaid-1", "vaid-1", "aaid-1");
        // The proxy wraps the service's own binder, so each call is marshalled through a
        // transaction and answered by the service's onTransact.
        IQosService service = (IQosService) ServiceBinding.createService().binder;
        IQosService proxy = new IQosService.Stub.Proxy(service.asBinder());
        assertTrue(proxy.isServiceReady());
        // The direct calls give the expected values, so the proxy must match the service itself
        // rather than fixed strings.
        assertEquals(service.isSupported(), proxy.isSupported());
        assertEquals(service.getOAID(), proxy.getOAID());
        assertEquals(service.getVAID(), proxy.getVAID());
        assertEquals("aaid-1", proxy.getAAID());
        assertNull(proxy.getUDID());
    }

    @Test
    public void servicesCreatedAfterDisableMsaSdkUseTheDefaultProviders() throws Exception {
        deviceHolds("oaid-1", "vaid-1", "aaid-1");
        // disableMsaSdk runs before fetch creates the service. So although the device holds all
        // three IDs, the service is ready but unsupported, with null IDs.
        QosSdk.disableMsaSdk();
        DeviceIdInfo info = fetch(IdFeature.ALL_OPTS);
        assertTrue(info.isServiceReady());
        assertFalse(info.isSupported());
        assertNull(info.getOAID());
        assertNull(info.getAAID());
    }

    @Test
    public void callsBackOnThePoolSetAndRefusesNull() throws Exception {
        QosSdk.setClientThreadPool(Executors.newSingleThreadExecutor(r -> new Thread(r, "app-pool")));
        // The null is refused, so the "app-pool" executor set on the line before stays in place.
        QosSdk.setClientThreadPool(null);
        ServiceBinding.createService();
        final List<String> threads = new ArrayList<>();
        // fetch shuts down and awaits QosSdk.executor, which here is the app-pool executor, so the
        // callback has finished before the asserts run.
        fetch(IdFeature.ALL_OPTS, value -> threads.add(Thread.currentThread().getName()));
        assertEquals(1, threads.size());
        assertEquals("app-pool", threads.get(0));
    }
}
