/*
 * Shows the alert and loading dialog fragments as native code would, and checks what is on screen.
 * A second show replaces the dialog already up, and the views carry the given texts. An alert
 * button press is reported to native code and closes the alert. Each show is followed by
 * GameRun.nativeLines() before any dialog is read, and the tests find the live dialog through its
 * fragment's tag.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

	/**
	 * Finds a view by its resource name in the game's package, so a wrong name gives id 0 and a
	 * null view.
	 */
	private static View view(Dialog dialog, DCPortableGameClient game, String id) {
		return dialog.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
	}

	@Test
	public void alertShowsItsButtonsReplacesTheLastAndReportsThePress() throws Exception {
		DCPortableGameClient game = GameRun.start();
		AlertDialogFragment.showAlert("Old", "First alert", "OK", null, null);
		GameRun.nativeLines();
		Dialog first = ShadowDialog.getLatestDialog();
		// An empty third label hides the neutral button, as the GONE check below expects.
		AlertDialogFragment.showAlert("Quit?", "Progress is saved.", "Yes", "No", "");
		GameRun.nativeLines();

		Dialog dialog = ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("DIALOG")).getDialog();
		assertFalse(first.isShowing());
		assertTrue(dialog.isShowing());
		assertEquals("Quit?", ((TextView) view(dialog, game, "title_text")).getText().toString());
		assertEquals("Progress is saved.", ((TextView) view(dialog, game, "content_text")).getText().toString());
		assertEquals("Yes", ((TextView) view(dialog, game, "positive_btn")).getText().toString());
		assertEquals("No", ((TextView) view(dialog, game, "negative_btn")).getText().toString());
		assertEquals(View.GONE, view(dialog, game, "neutral_btn").getVisibility());

		view(dialog, game, "negative_btn").performClick();
		// Pressing the negative button sends index 1 to native code and dismisses the dialog.
		assertEquals("main: nativeOnAlertButtonClicked(1)\n", GameRun.nativeLines());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadingDialogIsReplacedThenDismissed() throws Exception {
		DCPortableGameClient game = GameRun.start();
		LoadingDialogFragment.showLoading("Connecting");
		GameRun.nativeLines();
		Dialog first = ShadowDialog.getLatestDialog();
		LoadingDialogFragment.showLoading("Loading stage");
		GameRun.nativeLines();

		Dialog second = ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("LOADING")).getDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertEquals("Loading stage", shadowOf((ProgressDialog) second).getMessage().toString());

		LoadingDialogFragment.dismissLoading();
		GameRun.nativeLines();
		assertFalse(second.isShowing());
		// Dismissing also removes the LOADING fragment, not only its dialog.
		assertNull(game.getSupportFragmentManager().findFragmentByTag("LOADING"));
	}
}
