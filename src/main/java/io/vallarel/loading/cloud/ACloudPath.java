package io.vallarel.loading.cloud;

import com.ixdaro.cloud.entity.ICloudDirectory;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A path in a cloud storage service: a single object, or a directory of objects filtered by a
 * pattern.
 *
 * @param <E> The type of the entities (objects) of the service.
 * @param <C> The type of the client of the service.
 */
public abstract class ACloudPath<E, C> {

	/** Bucket (container) of the path. */
	protected final String bucket;

	/** Key of the path in its bucket. */
	protected final String key;

	/** Filter of the files of a directory, as given. */
	protected final String pattern;

	/** The filter compiled against the key, null when no filter applies. */
	protected final Pattern matcher;

	/** Client of the service. */
	protected final C client;

	/**
	 * Constructor.
	 *
	 * @param bucket Bucket.
	 * @param key Key.
	 * @param pattern Filter.
	 * @param matcher Regex matcher for the filter.
	 * @param client Client of the service.
	 */
	protected ACloudPath(final String bucket, final String key, final String pattern, final Pattern matcher, final C client) {
		this.bucket = bucket;
		this.key = key;
		this.pattern = pattern;
		this.matcher = matcher;
		this.client = client;
	}

	public String getBucket() {
		return this.bucket;
	}

	/**
	 * @return the full path, which the plugin of this path can parse
	 */
	public abstract String getPath();

	/**
	 * @return the files matching the filter and the sub-directories, one level down
	 */
	public abstract List<? extends ACloudPath<E, C>> listFiles();

	/**
	 * @return the files matching the filter, at every level down
	 */
	public abstract List<? extends ACloudPath<E, C>> listFilesRecursively();

	/**
	 * @param pattern the new filter
	 * @return this path with another filter
	 */
	public abstract ACloudPath<E, C> filter(String pattern);

	/**
	 * @param lastModified the time of the local copy, null when there is none
	 * @return the object to download into the cache, or null when the local copy can be used
	 */
	protected abstract CloudDownloadableObject getObjectToCache(Instant lastModified);

	/**
	 * @return the content of the object
	 * @throws IOException on a read failure
	 */
	public abstract InputStream open() throws IOException;

	public abstract boolean isDirectory();

	public abstract boolean isEmpty();

	public abstract boolean exist();

	/**
	 * @return the entity of this path
	 */
	public abstract ICloudEntityPath<E> toEntityPath();

	/**
	 * @return the directory of this path
	 */
	public abstract ICloudDirectory<E> toCloudDirectory();

	/**
	 * @param cloudConfig the fetching configuration
	 * @return a channel fetching the content of the object concurrently
	 */
	public abstract AConcurrentlyFetchingChannel<E> toFetchingChannel(CloudFetchingConfig cloudConfig);

	/**
	 * @return the key of the plugin this path comes from
	 */
	public abstract String getPluginKey();

	/**
	 * @return the segments of the local cache path of the object
	 */
	protected abstract List<String> getCacheKey();

	/**
	 * Gives a local copy of the object, kept under a cache directory. The object is downloaded
	 * when there is no copy yet, and again when {@link #getObjectToCache(Instant)} finds the copy
	 * outdated, judging by the time the copy was written.
	 *
	 * @param cacheDirectory the root of the cache
	 * @return the local copy
	 * @throws IOException if an outdated copy cannot be replaced
	 */
	public File getLocalCopy(final File cacheDirectory) throws IOException {
		File localCopy = cacheDirectory;
		for (final String segment : this.getCacheKey()) {
			localCopy = new File(localCopy, segment);
		}
		final CloudDownloadableObject toDownload =
				this.getObjectToCache(localCopy.exists() ? Instant.ofEpochMilli(localCopy.lastModified()) : null);
		if (toDownload != null) {
			Files.createDirectories(localCopy.getParentFile().toPath());
			Files.deleteIfExists(localCopy.toPath());
			toDownload.download(localCopy);
		}
		return localCopy;
	}

}
