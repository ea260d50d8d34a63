/*
 * Turns a File into a file-scheme Uri with Uri.fromFile.
 */
package com.dortatro.ultipen;

import android.net.Uri;

import java.io.File;

public class FileUtils {

	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}
}
