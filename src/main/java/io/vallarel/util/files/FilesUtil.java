package io.vallarel.util.files;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Utilities on files.
 */
public class FilesUtil {

	/** Extension of the gzip files. */
	public static final String GZIP_EXTENSION = ".gz";

	private FilesUtil() {}

	/**
	 * Gives the content of a file, decompressed when its name says it is compressed.
	 *
	 * @param in the raw content of the file
	 * @param path the path of the file
	 * @return the gzip-decompressed content for a {@value #GZIP_EXTENSION} path, the raw content otherwise
	 * @throws IOException if the gzip header cannot be read
	 */
	public static InputStream getInputStream(final InputStream in, final String path) throws IOException {
		if (path.endsWith(GZIP_EXTENSION)) {
			return new GZIPInputStream(in);
		}
		return in;
	}

}
