/*
 * Stand-in for Android's device test base class (android.test.AndroidTestCase), which the device
 * test host provides and android-all does not hold: a JUnit 3 TestCase whose context the runner
 * sets, so the device tests can run under Robolectric.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
