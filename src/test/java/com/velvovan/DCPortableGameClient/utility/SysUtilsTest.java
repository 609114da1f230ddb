/*
 * Checks SysUtils against the Robolectric package manager: the started game is unsigned, and the
 * signature check compares a package's certificate against an expected hex string.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.content.pm.Signature;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysUtilsTest {

	@Test
	public void unsignedGameFinishesButStillComesUp() throws Exception {
		DCPortableGameClient game = GameRun.start();
		assertFalse(SysUtils.getDebuggableFlag());
		// With no signature set the game is finishing, yet its main layout is still there.
		assertTrue(game.isFinishing());
		assertNotNull(game.findViewById(game.getResources().getIdentifier("main_layout", "id", game.getPackageName())));
	}

	@Test
	public void signatureMatchesOnlyTheCertificatesSha1() throws Exception {
		DCPortableGameClient game = GameRun.start();
		String pkg = game.getPackageName();
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		assertTrue(SysUtils.verifyAPKSignature(pkg, "7037807198c22a7d2b0807371d763779a84fdfcf"));
		// The same hex in upper case is rejected, so the match is case-sensitive and wants lower
		// case.
		assertFalse(SysUtils.verifyAPKSignature(pkg, "7037807198C22A7D2B0807371D763779A84FDFCF"));
		assertFalse(SysUtils.verifyAPKSignature(pkg, "c6bbf1c56840bf4771b454cd0f8c0a7ec38a10f2"));
	}
}
