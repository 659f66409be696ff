/*
 * Prepares the Robolectric host once per test application, before any app code runs, so that the
 * app's code meets what a device would give it. onCreate changes the VM name only around the
 * loading of Retrofit's platform class. It then starts Picasso's provider and turns butterknife's
 * tap flag back on.
 */
package com.brarotro.webrtc.demo;

import android.app.Application;

import butterknife.internal.DebouncingOnClickListener;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric starts for every test (robolectric.properties): it does what a
 * device does before the app's code runs and the JVM host does not.
 * <ul>
 * <li>Retrofit answers on the main thread on a device; off one it picks its JVM platform by the VM
 * name and answers on OkHttp's thread, where an attached view refuses changes. Its platform is
 * chosen once, so it is chosen here as on a device. OkHttp keeps its JVM platform (sockets).</li>
 * <li>A device starts the manifest's content providers; Robolectric does not.</li>
 * <li>A new process takes taps on butterknife's views; Robolectric keeps its static debounce flag
 * from the last test, which may have ended before the main thread let taps in again.</li>
 * </ul>
 */
public class DeviceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The JVM's real name is kept so that the finally block can put it back; everything that
        // reads it later, OkHttp included, sees the host VM again.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true initialises the class now, so its static platform choice runs while the
            // property reads Dalvik; a load without initialisation would put that choice off until
            // first use, after the name is restored.
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            // Without Retrofit on the test classpath none of the app's network code could run, so
            // the application fails at once rather than in a later test.
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The flag is static, so it survives from test to test in one JVM; setting it here gives
        // each test's first tap a chance to register.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }
}
