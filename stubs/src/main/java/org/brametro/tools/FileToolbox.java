/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.tools.zip.AutoDecompress;

/**
 * Static helpers on files.
 */
public final class FileToolbox {

	/** Read buffer size of {@link #open(File)} */
	private static final int BUFFER_SIZE = 65536;

	private FileToolbox() {
	}

	/**
	 * Opens a file for reading; a gzip compressed file is decompressed on the fly. The caller
	 * closes the stream.
	 */
	public static InputStream open(File file) throws IOException {
		return AutoDecompress.fromFile(file, BUFFER_SIZE).getInputStream();
	}

	/**
	 * Lists the files under a folder and all its sub-folders, sorted by path. Folders themselves
	 * are not listed.
	 *
	 * @return the files, or an empty set if the folder cannot be listed
	 */
	public static Set<File> listDirectoryFilesRecursively(File directory) {
		final Set<File> result = new TreeSet<File>();
		addFilesRecursively(directory, result);
		return result;
	}

	private static void addFilesRecursively(File directory, Set<File> result) {
		final File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				addFilesRecursively(child, result);
			} else {
				result.add(child);
			}
		}
	}
}
