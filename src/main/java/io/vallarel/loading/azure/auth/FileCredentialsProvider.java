package io.vallarel.loading.azure.auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the connection string from the file {@value #CONNECTION_STRING_FILE} of the user's home
 * directory.
 */
public class FileCredentialsProvider extends AAzureCredentialsProvider {

	/** The file holding the connection string, in the user's home directory. */
	public static final String CONNECTION_STRING_FILE = ".azure/storage-connection-string";

	/**
	 * @return the trimmed content of the file, or null when it cannot be read
	 */
	@Override
	String getConnectionString() {
		try {
			return new String(
					Files.readAllBytes(Paths.get(System.getProperty("user.home"), CONNECTION_STRING_FILE)),
					StandardCharsets.UTF_8).trim();
		} catch (final IOException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "file ~/" + CONNECTION_STRING_FILE;
	}

}
