package com.beltetra.mp3.downloader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.beltetra.mp3.downloader.activity.SplashActivity;
import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.service.PlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher SplashActivity starts and binds PlayService, then
 * opens VideoActivity. Creating the service and handing its binder to the bind call is the host's
 * part, done here as the system would.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static VideoActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.onBind(null));
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, next).setup().get();
    }

    /** Runs the main looper's tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work from background threads lands there), for at most 10 s. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }
}
