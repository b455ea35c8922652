// Stand-in for the native bsdiff library (bspatch through JNI): hands on to jbsdiff, which
// applies standard BSDIFF40 patches such as Debian's bsdiff makes.
package com.lib.bsdiff;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

public class BsdiffJNI {

	/** Writes newFile from oldFile and patchFile; returns 0 on success, 1 on failure, as bspatch exits. */
	public int bspatch(String oldFile, String newFile, String patchFile) {
		try {
			FileUI.patch(new File(oldFile), new File(newFile), new File(patchFile));
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
}
