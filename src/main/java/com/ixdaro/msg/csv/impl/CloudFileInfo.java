package com.ixdaro.msg.csv.impl;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.selsaren.msg.csv.IFileInfo;

import java.util.Locale;

/**
 * Information on a file stored in a cloud storage service. Its type is told by its extension.
 *
 * @param <E> The type of the entity.
 */
public class CloudFileInfo<E> implements IFileInfo<ICloudEntityPath<E>> {

	/** The path of the file. */
	protected final ICloudEntityPath<E> path;

	/**
	 * Constructor.
	 *
	 * @param path The path of the file.
	 */
	public CloudFileInfo(final ICloudEntityPath<E> path) {
		this.path = path;
	}

	@Override
	public ICloudEntityPath<E> getIdentifier() {
		return this.path;
	}

	/**
	 * @return the bucket and the key of the file
	 */
	@Override
	public String getFullName() {
		return this.path.getBucket() + "/" + this.path.getKey();
	}

	@Override
	public FileType getFileType() {
		final String name = this.path.getKey().toLowerCase(Locale.ROOT);
		if (name.endsWith(".zip")) {
			return FileType.ZIP;
		} else if (name.endsWith(".tgz") || name.endsWith(".tar.gz")) {
			return FileType.TGZ;
		} else if (name.endsWith(".gz")) {
			return FileType.GZIP;
		}
		return FileType.FLAT;
	}

	@Override
	public String toString() {
		return this.getFullName();
	}

}
