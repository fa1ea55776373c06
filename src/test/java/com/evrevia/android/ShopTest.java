package com.evrevia.android;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app's tests: Robolectric from the manifest, against the replacement server started once a JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

	@Before
	public void startServer() {
		ShopServer.startOnce();
	}

	/** Runs the main looper until the condition holds (the server's reply has been handled), at most 20 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited 20 s in vain");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
