// Stand-in for the Radaee PDF library, built on Apache PDFBox: library-wide set-up.
package com.radaee.pdf;

import android.app.Activity;

import java.io.File;

public class Global
{
	/** Temporary folder of the library, under the activity's cache dir; set by Init. */
	public static String tmp_path;

	/**
	 * Creates the temporary folder and checks the licence. The licence check always refuses, so
	 * the result is false whatever the key; the library works all the same.
	 */
	public static boolean Init(Activity act, int license_type, String company, String mail, String key)
	{
		if (act == null)
			return false;
		File dir = new File(act.getCacheDir(), "pdf_tmp");
		dir.mkdirs();
		tmp_path = dir.getAbsolutePath();
		return false;
	}

	/** Deletes the files of the temporary folder (none when Init has not run). */
	public static void RemoveTmp()
	{
		if (tmp_path == null)
			return;
		File[] files = new File(tmp_path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile())
				f.delete();
		}
	}
}
