/*
 * After every Robolectric test, closes the screens ActivityStackManager still holds, removes any
 * window root left in WindowManagerGlobal and resets the EventBus default instance; beforeTest and
 * prepareTest do nothing. Screens go through pause, stop and destroy first, and only then are
 * leftover windows and the bus discarded.
 */
package cn.com.teldadex.voice.application;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.WindowManagerGlobal;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import cn.com.teldadex.voice.manager.ActivityStackManager;

/**
 * The application as the tests run it (robolectric.properties): BookanVoiceApplication itself, and
 * after each test the screens and windows that are still open are closed and the process-wide
 * EventBus is dropped, so that no screen of one test answers a request or an event of the next one.
 */
public class TestBookanVoiceApplication extends BookanVoiceApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // The loop runs over a copy, so a screen that leaves the stack while being destroyed does
        // not disturb the iteration.
        for (Activity activity : new ArrayList<>(ActivityStackManager.getInstance().getActivityStack())) {
            try {
                // Screens already destroyed are skipped, and a screen whose lifecycle call throws
                // is left as it is.
                if (!activity.isDestroyed()) {
                    instrumentation.callActivityOnPause(activity);
                    instrumentation.callActivityOnStop(activity);
                    instrumentation.callActivityOnDestroy(activity);
                }
            } catch (RuntimeException closedAlready) {
            }
        }
        // The stack is emptied regardless, so the next test starts with no screens even if some
        // were skipped above.
        ActivityStackManager.getInstance().getActivityStack().clear();
        // A window still open (a screen or dialog) would be laid out by a late answer while
        // Robolectric sets up the next test, before there is an application.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // The true argument removes the root at once instead of posting the removal.
            windows.removeView(windows.getRootView(name), true);
        }
        dropEventBus();
    }

    /** Drops the default EventBus; the application installs a new one at its next start. */
    public static void dropEventBus() {
        try {
            // defaultInstance is the private static field behind EventBus.getDefault(); once it is
            // null, the next getDefault() builds a new bus.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or set, the test fails at once instead of going on with
            // the shared bus.
            throw new IllegalStateException(e);
        }
    }
}
