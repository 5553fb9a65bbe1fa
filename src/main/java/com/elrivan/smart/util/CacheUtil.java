/*
 * clear walks each cache folder depth first, deleting the children of a folder before the folder
 * itself, because File.delete does not remove a folder that still has entries. The two cache roots
 * themselves are kept. Only their contents go.
 */
package com.elrivan.smart.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external), where the web views and the image
 * loader keep their files.
 */
public final class CacheUtil {

	private final Context context;

	public CacheUtil(Context context) {
		this.context = context;
	}

	/** Deletes what it can and never throws. */
	public void clear() {
		try {
			deleteContents(context.getCacheDir());
			deleteContents(context.getExternalCacheDir());
		} catch (RuntimeException e) {
		}
	}

	private static void deleteContents(File dir) {
		// A null folder, such as missing external storage, or a plain file, for which listFiles
		// returns null, ends the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			// The result of delete is ignored, so an entry that cannot be removed simply stays.
			file.delete();
		}
	}
}
