/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Opens a file that may be gzip compressed or plain: the gzip magic bytes decide. Either close it
 * with {@link #closeInputStream()} or use it in a try-with-resources.
 */
public final class AutoDecompress implements AutoCloseable {

	/** First two bytes of a gzip stream */
	private static final int GZIP_MAGIC_1 = 0x1f;
	private static final int GZIP_MAGIC_2 = 0x8b;

	private final InputStream inputStream;

	private AutoDecompress(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Opens the file, decompressing it on the fly when it starts with the gzip magic bytes.
	 *
	 * @param file the file to read
	 * @param bufferSize size of the read buffer in bytes
	 */
	public static AutoDecompress fromFile(File file, int bufferSize) throws IOException {
		return new AutoDecompress(open(new FileInputStream(file), bufferSize));
	}

	/**
	 * Wraps the stream in a buffer, and in a gzip decompressor when its first bytes are the gzip
	 * magic bytes. The stream is closed if this fails.
	 */
	private static InputStream open(InputStream raw, int bufferSize) throws IOException {
		try {
			final BufferedInputStream bis = new BufferedInputStream(raw, bufferSize);
			bis.mark(2);
			final int b1 = bis.read();
			final int b2 = bis.read();
			bis.reset();
			if (b1 == GZIP_MAGIC_1 && b2 == GZIP_MAGIC_2) {
				return new BufferedInputStream(new GZIPInputStream(bis, bufferSize), bufferSize);
			}
			return bis;
		} catch (IOException | RuntimeException e) {
			raw.close();
			throw e;
		}
	}

	/**
	 * @return the stream of the decompressed (or plain) content
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Closes the stream and the file.
	 */
	public void closeInputStream() throws IOException {
		inputStream.close();
	}

	@Override
	public void close() throws IOException {
		closeInputStream();
	}
}
