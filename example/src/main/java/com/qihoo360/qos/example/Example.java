/*
 * Runs the Robolectric test below from a command line, printing the device IDs that QosSdk
 * reports. main turns the arguments into a system property, runs the test with JUnitCore, prints
 * each failure's trace and exits with the result. The test first does Android's part: it creates
 * QosService and registers its binder for the bind intent. It then does the app's part: it parses
 * the feature names, calls getDeviceIdsAsync, drains the main looper and waits on a latch that the
 * callback releases.
 */
package com.qihoo360.qos.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.qihoo360.qos.DeviceIdCallback;
import com.qihoo360.qos.DeviceIdInfo;
import com.qihoo360.qos.IdFeature;
import com.qihoo360.qos.QosSdk;
import com.qihoo360.qos.QosService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets the device's IDs under Robolectric: Android's part, then the app's call.
 * Arguments: the features to fetch (OAID, VAID, AAID), all when none are named.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        // Robolectric loads this class again in its own sandbox, so the features travel as a property.
        System.setProperty("example.features", String.join(" ", args));
        // runClasses collects failures into the Result rather than throwing, so they are printed
        // below.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void getDeviceIds() throws InterruptedException {
        // Android's part: create QosService and hand its binder to the bind that QosSdk makes.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, QosService.class))
                .setAction(QosService.class.getName());
        // create() runs the service's onCreate before onBind is called on the next line.
        QosService service = Robolectric.buildService(QosService.class, intent).create().get();
        // The binder is registered before getDeviceIdsAsync runs, so a bind for this intent
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));

        // The app's call.
        EnumSet<IdFeature> features = EnumSet.noneOf(IdFeature.class);
        // For example, the arguments "OAID AAID" give {OAID, AAID}. With no arguments the property
        // is "", which splits into [""], so the isEmpty check is what leaves the set empty. An
        // unknown name makes valueOf throw IllegalArgumentException and fails the test.
        for (String name : System.getProperty("example.features", "").trim().split("\\s+")) {
            if (!name.isEmpty()) {
                features.add(IdFeature.valueOf(name));
            }
        }
        // The latch is released once, by the callback, whether or not it got a value.
        final CountDownLatch done = new CountDownLatch(1);
        // An empty set means that no feature was named, so every feature is asked for.
        QosSdk.getDeviceIdsAsync(app, features.isEmpty() ? IdFeature.ALL_OPTS : features, new DeviceIdCallback() {
            @Override
            public void onValue(DeviceIdInfo value) {
                // A failed or refused bind calls back with null, as DeviceIdsTest shows.
                if (value == null) {
                    System.out.println("callback got null");
                } else {
                    System.out.printf("serviceReady=%s supported=%s OAID=%s VAID=%s AAID=%s%n", value.isServiceReady(),
                            value.isSupported(), value.getOAID(), value.getVAID(), value.getAAID());
                }
                done.countDown();
            }
        });
        // Robolectric posts the bind's connection callbacks to the main looper, so nothing reaches
        // the service until the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // await returns false if no callback arrived within 5 seconds, which fails the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
