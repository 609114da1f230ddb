package com.velvovan.DCPortableGameClient.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

/**
 * A spinner with a message that native code shows while it waits, through showLoading and
 * dismissLoading.
 */
public class LoadingDialogFragment extends DialogFragment {
	private static LoadingDialogFragmentHost s_host = null;
	private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

	public static void setHost(LoadingDialogFragmentHost host) {
		s_host = host;
	}

	/**
	 * Called by native code from any thread; the host replaces any loading dialog already shown.
	 */
	public static void showLoading(String message) {
		final LoadingDialogFragment dialog = new LoadingDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);
		// s_host is read when the post runs, so setHost must come before that.
		s_mainHandler.post(new Runnable() {
			public void run() {
				s_host.showLoadingDialog(dialog);
			}
		});
	}

	public static void dismissLoading() {
		// This is posted to the same handler as showLoading, so a dismiss called after a show
		// always runs after it.
		s_mainHandler.post(new Runnable() {
			public void run() {
				s_host.dismissLoadingDialog();
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Indeterminate, because native code reports no progress, only the message.
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}
}
