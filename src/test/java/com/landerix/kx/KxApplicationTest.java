/*
 * Checks that Robolectric starts the app as KxApplication and that startup gives UserSession's
 * static state the application Context.
 */
package com.landerix.kx;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.rd.user.UserSession;

@RunWith(RobolectricTestRunner.class)
public class KxApplicationTest {

	@Test
	public void startGivesTheStaticsTheirContext() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof KxApplication);
		// The same instance, not merely an equal context.
		assertSame(RuntimeEnvironment.getApplication(), UserSession.getContext());
	}
}
