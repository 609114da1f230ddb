/*
 * The activity that shows AlertDialogFragment alerts on the main thread.
 */
package com.velvovan.DCPortableGameClient.utility;

public interface AlertDialogFragmentHost {
	public void showAlertDialog(AlertDialogFragment alert);
}
