/*
 * Tests how QosService gets its MSA providers through QosSdk.setMsaProvidersFactory: with no
 * factory set, with a factory whose init hands over a supplier, and with a factory whose native
 * init throws. It also tests that null arguments to getDeviceIdsAsync are refused. Each test
 * starts from ServiceBinding.reset, which clears QosService's static factory, supplier and flags,
 * installs a fresh single-thread pool and turns the log off. ServiceBinding.fetch(features) binds
 * a new service, waits for the pool to finish, and returns the single value the callback got.
 */
package com.qihoo360.qos;

import static com.qihoo360.qos.ServiceBinding.captureLog;
import static com.qihoo360.qos.ServiceBinding.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.qihoo360.qos.library.DefaultMsaProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QosSdkTest {
    @Before
    public void setUp() {
        // This is needed because fetch shuts down QosSdk.executor. Without the new pool installed
        // by reset, a later test would submit to a terminated executor.
        ServiceBinding.reset();
    }

    @Test
    public void withNoProvidersFactoryTheServiceIsNotReadyAndNoIdIsAskedFor() throws Exception {
        // The log is captured before fetch so that the warning logged during the bind is recorded.
        List<String> log = captureLog();
        DeviceIdInfo info = fetch(IdFeature.ALL_OPTS);
        assertFalse(info.isServiceReady());
        assertFalse(info.isSupported());
        assertNull(info.getOAID());
        // This is the message that reports the missing factory. It is checked verbatim, so
        // rewording it breaks this test.
        assertTrue(log.contains("you must call QosSdk.setMsaProvidersFactory before use this service."));
        // No message starts with "Service: get", which shows that no ID getter on the service was
        // reached.
        assertFalse(log.toString(), log.stream().anyMatch(m -> m.startsWith("Service: get")));
    }

    @Test
    public void servicesTakeTheirProvidersFromTheFactorySet() throws Exception {
        // The factory returns a DefaultMsaProviders subclass, so only InitSdk is replaced and the
        // other provider calls keep their default behaviour.
        QosSdk.setMsaProvidersFactory(() -> new DefaultMsaProviders() {
            @Override
            public int MdidSdkHelper_InitSdk(Context ctx, boolean enableLog, IIdentifierListener listener) {
                // The listener is told synchronously, before InitSdk returns, so the supplier is
                // in place when the service reads the IDs.
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public boolean isSupported() {
                        return true;
                    }

                    @Override
                    public String getOAID() {
                        return "app-oaid";
                    }

                    @Override
                    public String getVAID() {
                        return "app-vaid";
                    }

                    @Override
                    public String getAAID() {
                        return "app-aaid";
                    }

                    @Override
                    public void shutDown() {
                    }
                });
                // A return of 0 reports the init as successful.
                return 0;
            }
        });
        // reset cleared the msa.* properties, so these IDs can only have come from the supplier
        // given above.
        DeviceIdInfo info = fetch(IdFeature.ALL_OPTS);
        assertTrue(info.isSupported());
        assertEquals("app-oaid", info.getOAID());
        assertEquals("app-vaid", info.getVAID());
        assertEquals("app-aaid", info.getAAID());
    }

    @Test
    public void aFactoryWhoseNativeInitThrowsGivesNullIds() throws Exception {
        // Only JLibrary_InitEntry is overridden, and it throws the error that a missing native
        // library raises.
        QosSdk.setMsaProvidersFactory(() -> new DefaultMsaProviders() {
            @Override
            public void JLibrary_InitEntry(Context ctx) {
                throw new UnsatisfiedLinkError("no native library");
            }
        });
        // The asserts below show that the error is absorbed: the service still reports ready, but
        // unsupported and with null IDs.
        DeviceIdInfo info = fetch(IdFeature.ALL_OPTS);
        assertTrue(info.isServiceReady());
        assertFalse(info.isSupported());
        assertNull(info.getOAID());
    }

    @Test
    public void nullArgumentsAreLoggedAndNothingIsCalledBack() {
        List<String> log = captureLog();
        final List<DeviceIdInfo> got = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        // Each of these three calls leaves exactly one argument null.
        QosSdk.getDeviceIdsAsync(null, IdFeature.ALL_OPTS, got::add);
        QosSdk.getDeviceIdsAsync(context, null, got::add);
        QosSdk.getDeviceIdsAsync(context, IdFeature.ALL_OPTS, null);
        assertTrue(got.isEmpty());
        // No connection was bound, so none of the null-argument calls got as far as bindService.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // containsAll ignores order and any other messages in the log.
        assertTrue(log.containsAll(Arrays.asList("context is null.", "ids is null.", "callback is null.")));
    }
}
