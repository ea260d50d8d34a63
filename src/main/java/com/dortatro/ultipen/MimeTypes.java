/*
 * Maps a file name to a MIME type by its extension, using Android's shared MimeTypeMap.
 */
package com.dortatro.ultipen;

import android.webkit.MimeTypeMap;

public class MimeTypes {

	/** The MIME type that the file name's extension stands for, or null. */
	public String getMimeType(String fileName) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
	}
}
