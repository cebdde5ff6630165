/*
 * Checks that a user saved in the UserSession singleton reads back with its third-party accounts,
 * that UserInfo survives Java serialization, and that clear() restores defaults. Also checks that
 * PushCounter keeps its three counts and resets one without touching the others.
 */
package com.rd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

	@Test
	public void savedUserReadsBackAndClearEmptiesIt() throws Exception {
		UserInfo user = new UserInfo();
		user.setUid("42");
		user.setUname("小明");
		user.setPhone("13800000000");
		user.setHaspwd(1);
		user.setToken("t1");
		ThirdPartyAccount qq = new ThirdPartyAccount();
		qq.setSelect(3);
		qq.setToken("qq-token");
		user.putAccount(3, qq);
		UserSession.getInstance().saveUserInfo(user);
		UserSession.getInstance().setAudioUrl("a.mp3");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeObject throws unless UserInfo and the ThirdPartyAccount it holds are serializable,
		// so this round trip covers both.
		new ObjectOutputStream(bytes).writeObject(user);
		user = (UserInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("qq-token", user.getAccount(3).getToken());

		UserInfo read = UserSession.getInstance().getUserInfo();
		assertTrue(UserSession.isLoggedIn());
		assertEquals("小明", read.getUname());
		assertEquals("13800000000", read.getPhone());
		assertEquals(1, read.getHaspwd());
		assertEquals("qq-token", read.getAccount(3).getToken());

		UserSession.getInstance().clear();
		assertFalse(UserSession.isLoggedIn());
		assertEquals("秀友", UserSession.getUname());
		// Concatenation proves both are empty strings after clear, since a null would print
		// "null".
		assertEquals("", UserSession.getToken() + UserSession.getInstance().getAudioUrl());
		// After clear an account is still returned for select 3, now with an empty token.
		assertEquals("", UserSession.getInstance().getUserInfo().getAccount(3).getToken());
	}

	@Test
	public void pushCountsPersistAndReset() {
		// Arguments are fans, likes and discussions in that order: 3, 5, 7.
		PushCounter.saveCounts(3, 5, 7);
		assertEquals(3, PushCounter.getFansCount());
		assertEquals(5, PushCounter.getLikeCount());
		assertEquals(7, PushCounter.getDiscussCount());
		PushCounter.resetLikeCount();
		assertEquals(0, PushCounter.getLikeCount());
		assertEquals(3, PushCounter.getFansCount());
	}
}
