package com.ntsshop.gouyouhui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.ShopBackend;
import baselibrary.karision.com.baselibrary.http.HttpUtils;

/**
 * The backend stand-in for each test, and ways to let its replies arrive on the main looper.
 */
public final class Backend extends ExternalResource {
    public ShopBackend server;

    @Override
    protected void before() throws Throwable {
        server = ShopBackend.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Waits until every request sent so far, and every one that handling its reply sent, has had
     * its reply handled: requests run one at a time, so once a task queued behind them has run and
     * the main looper has nothing left to do, none is pending.
     */
    public static void settle() throws Exception {
        while (true) {
            CountDownLatch done = new CountDownLatch(1);
            HttpUtils.execute(done::countDown);
            assertTrue(done.await(15, TimeUnit.SECONDS));
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
