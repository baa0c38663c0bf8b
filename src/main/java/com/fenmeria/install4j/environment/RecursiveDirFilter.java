/*
 * Applies a permission mode to each subdirectory met while a directory is being listed, as a side
 * effect of filtering, and rejects every entry so the listing itself comes back empty.
 */
package com.fenmeria.install4j.environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Filename filter that processes every subdirectory it visits and accepts no entry.
 */
final class RecursiveDirFilter implements FilenameFilter {

	private String mode;

	RecursiveDirFilter(String mode) {
		this.mode = mode;
	}

	@Override
	public final boolean accept(File current, String name) {
		File file = new File(current, name);
		if (file.isDirectory()) {
			System.out.println(file);
			try {
				FilePermissions.setPermissions(mode, file, false);
				FilePermissions.setPermissionsRecursive(mode, file);
			} catch (IOException e) {
				// accept cannot declare checked exceptions, so the IOException is wrapped.
				throw new RuntimeException(e);
			}
		}
		return false;
	}

}
