package com.garvinex.gdyp.client;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the server stand-in on the port of R.string.server_address, and a bounded
 * wait that idles the main looper (where Volley delivers).
 */
public class TestSupport {

    public static void startServer() {
        String address = RuntimeEnvironment.getApplication().getString(R.string.server_address);
        StubServer.ensureStarted(URI.create(address).getPort());
        // each test has a new Application, so it needs a new RequestQueue
        for (Field field : GDYPApi.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == GDYPApi.class) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The manager that holds the main screen's tab fragments. */
    public static FragmentManager tabs(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getChildFragmentManager();
    }

    public static boolean waitUntil(BooleanSupplier cond) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
