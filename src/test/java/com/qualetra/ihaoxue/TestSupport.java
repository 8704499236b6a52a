package com.qualetra.ihaoxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qualetra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs each test against the stand-in server, and waits for the app's background work.
 */
public abstract class TestSupport {
	protected StandInServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = server();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The stand-in server with the tests' data, the app's settings pointed at it.
	 */
	public static StandInServer server() throws Exception {
		return server("src/test/resources/server.json");
	}

	public static StandInServer server(String dataFile) throws Exception {
		StandInServer server = new StandInServer(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
		server.pointAppAtThis();
		return server;
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds. Its clock runs ahead
	 * of real time, so that timed work (the download service's 400 ms tick) keeps up.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
