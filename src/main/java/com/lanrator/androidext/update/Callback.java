/*
 * Callbacks an update check uses to report its result or a download error.
 */
package com.lanrator.androidext.update;

public interface Callback {
	public void onCheckResult(boolean isUpdate, boolean success) ;
	public void onDownloadErro() ;
}
