/*
 * The activity that shows and dismisses LoadingDialogFragment spinners for native code.
 */
package com.velvovan.DCPortableGameClient.utility;

public interface LoadingDialogFragmentHost {
	public void showLoadingDialog(LoadingDialogFragment dialog);
	public void dismissLoadingDialog();
}
