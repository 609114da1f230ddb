package com.velvovan.DCPortableGameClient.utility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The game's alert: the popup layout with a title, a message and up to three buttons. Native code
 * opens one through showAlert and hears of the pressed button through nativeOnAlertButtonClicked.
 */
public class AlertDialogFragment extends DialogFragment {
	/**
	 * These are the codes nativeOnAlertButtonClicked receives, and each equals its index in
	 * BUTTON_IDS and BUTTON_LABELS.
	 */
	public static final int BUTTON_POSITIVE = 0;
	public static final int BUTTON_NEGATIVE = 1;
	public static final int BUTTON_NEUTRAL = 2;
	/**
	 * Entry i holds the layout id and the argument key of button i, so the two arrays must keep
	 * the order of the codes above.
	 */
	private static final String[] BUTTON_IDS = { "positive_btn", "negative_btn", "neutral_btn" };
	private static final String[] BUTTON_LABELS = { "positive", "negative", "neutral" };

	private static AlertDialogFragmentHost s_host = null;
	private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

	private static native void nativeOnAlertButtonClicked(int button);

	public static void setHost(AlertDialogFragmentHost host) {
		s_host = host;
	}

	/**
	 * Called by native code from any thread; the host shows the alert on the main thread. A button
	 * without a label is not shown.
	 */
	public static void showAlert(String title, String message, String positive, String negative, String neutral) {
		final AlertDialogFragment alert = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		args.putString("neutral", neutral);
		alert.setArguments(args);
		// s_host is read when the runnable runs on the main thread, not when showAlert is called,
		// so setHost must have run by then.
		s_mainHandler.post(new Runnable() {
			public void run() {
				s_host.showAlertDialog(alert);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup layout carries its own title text, so the dialog's title bar is removed.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View popup = inflater.inflate(resource("popup", "layout"), container, false);
		Bundle args = getArguments();
		((TextView) popup.findViewById(resource("title_text", "id"))).setText(args.getString("title"));
		((TextView) popup.findViewById(resource("content_text", "id"))).setText(args.getString("message"));
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			final int button = i;
			String label = args.getString(BUTTON_LABELS[i]);
			Button b = (Button) popup.findViewById(resource(BUTTON_IDS[i], "id"));
			// GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
			if (label == null || label.length() == 0) {
				b.setVisibility(View.GONE);
			} else {
				b.setText(label);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The alert closes first, and only then does native code get the code (0
						// positive, 1 negative, 2 neutral).
						dismiss();
						nativeOnAlertButtonClicked(button);
					}
				});
			}
		}
		return popup;
	}

	// Layouts and ids are looked up by name in the running package, as the game client does.
	private int resource(String name, String type) {
		// This needs the fragment to be attached to an activity, and a name the package lacks
		// gives 0.
		return getResources().getIdentifier(name, type, getActivity().getPackageName());
	}
}
