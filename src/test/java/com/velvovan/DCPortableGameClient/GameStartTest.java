/*
 * Launches the manifest's launcher activity as a user would, and prints its view tree to standard
 * output for the start command to show. It then checks that this is the resumed game activity and
 * that main_layout's two children are an edit text followed by the GL surface view. It also checks
 * that native code heard of the window focus.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game's start: README's start command runs this and shows what it prints. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void launcherStartsTheGameDemoScreen() throws Exception {
		Activity game = GameRun.launch().get();
		View main = game.findViewById(game.getResources().getIdentifier("main_layout", "id", game.getPackageName()));
		System.out.println("Resumed " + game.getClass().getName() + (game.isResumed() ? "" : " (not resumed)") + ", showing:");
		print(main, "  ");
		// Read after printing, so the returned text also holds the printed tree; the focus assert
		// only needs it to contain the line.
		String lines = GameRun.nativeLines();

		assertTrue(game instanceof DCPortableGameClient);
		assertTrue(game.isResumed());
		ViewGroup layout = (ViewGroup) main;
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof Cocos2dxEditText);
		assertTrue(layout.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
		assertTrue(lines, lines.contains("main: nativeOnWindowFocusChanged(false)"));
	}

	private static void print(View view, String indent) {
		// A view without an id prints just its class name.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
