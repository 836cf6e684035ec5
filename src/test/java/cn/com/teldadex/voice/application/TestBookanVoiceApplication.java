package cn.com.teldadex.voice.application;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import cn.com.teldadex.voice.manager.ActivityStackManager;

/**
 * The application as the tests run it (robolectric.properties): BookanVoiceApplication itself, and
 * after each test the screens that are still open are closed and the process-wide EventBus is
 * dropped, so that no screen of one test answers a request or an event of the next one.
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
        for (Activity activity : new ArrayList<>(ActivityStackManager.getInstance().getActivityStack())) {
            try {
                if (!activity.isDestroyed()) {
                    ActivityController.of(activity).pause().stop().destroy();
                }
            } catch (RuntimeException closedAlready) {
            }
        }
        ActivityStackManager.getInstance().getActivityStack().clear();
        dropEventBus();
    }

    /** Drops the default EventBus; the application installs a new one at its next start. */
    public static void dropEventBus() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
