package com.sylatix.mp.checkout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sylatix.mp.checkout.stubs.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server for a test and drops the library's singleton around it; helpers to
 * initialize the library as a merchant app does and to wait for its callbacks.
 */
public class StandInTestRule extends ExternalResource {

    StandInServer server;
    final Application app = RuntimeEnvironment.getApplication();
    /** The merchant app's locale and express checkout setting for initialize(). */
    Locale locale = Locale.US;
    boolean expressCheckout = true;

    @Override
    protected void before() throws Throwable {
        // Spinners as on a device: a selection calls the listener once, after layout, and only when
        // it changes (Robolectric's default calls it at once on every setSelection, and the forms'
        // own listeners select again).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        dropSingleton();
        server = StandInServer.start(new File(System.getProperty("user.dir")));
    }

    @Override
    protected void after() {
        try {
            server.stop();
            dropSingleton();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void dropSingleton() throws Exception {
        Field instance = MasterpassCheckout.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The library keeps the preferences of the first application it saw in a static field;
        // each test has a new application with empty preferences.
        Field preferences = KeyValueStoreImpl.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Likewise its disk cache, built once in the first application's cache folder.
        StringCache.cache = null;
        // And the Custom Tabs browser it looks for once per process.
        CustomTabsUtils.packageNameToUse = null;
        // And the progress dialog it shows, kept in a static field.
        Field progress = ProgressDialogFragment.class.getDeclaredField("instance");
        progress.setAccessible(true);
        progress.set(null, null);
    }

    /** Initializes as a merchant app does and waits for the outcome; null means success. */
    MasterpassError initialize() {
        final MasterpassError[] result = new MasterpassError[1];
        final boolean[] done = new boolean[1];
        MasterpassMerchant.initialize(new MasterpassMerchantConfiguration.Builder().setContext(app).setEnvironment("STAGE")
                .setLocale(locale).setMerchantName("Example Shop").setExpressCheckoutEnabled(expressCheckout).build(),
                new MasterpassInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onInitError(MasterpassError error) {
                        result[0] = error;
                        done[0] = true;
                    }
                });
        await(() -> done[0]);
        return result[0];
    }

    /** Runs the main looper until the condition holds (the library answers on it), 20 s at most. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
