package cn.dornerix.android.e3531710;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.dornerix.android.e3531710.util.CommonUtil;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * Starts the stand-in server for each test and refuses the app's System.exit (but not Surefire's).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** How many times the app asked to exit. */
	public static volatile int exitCalls;
	protected StubServer server;

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					if (e.getClassName().startsWith("org.apache.maven.surefire")) {
						return;
					}
				}
				exitCalls++;
				throw new SecurityException("exit refused in tests");
			}
		});
	}

	/** A phone with an IMEI, and the stand-in server up. */
	@Before
	public void startServer() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		server = StubServer.start();
		// no click of an earlier test counts as the first half of a double click
		CommonUtil.isFastDoubleClick();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background threads talk to the server. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Moves the paused clock on 1 s, so that the next click is not a double click. */
	protected static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
