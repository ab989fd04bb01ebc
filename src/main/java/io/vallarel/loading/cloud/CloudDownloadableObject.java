package io.vallarel.loading.cloud;

import java.io.File;
import java.time.Instant;

/**
 * A cloud object that can be downloaded to a local file.
 */
public interface CloudDownloadableObject {

	/**
	 * Downloads the object.
	 *
	 * @param target the local file to write, which must not exist
	 */
	void download(File target);

	/**
	 * @return the last modification time of the object in the cloud
	 */
	Instant getLastModifiedTime();

}
