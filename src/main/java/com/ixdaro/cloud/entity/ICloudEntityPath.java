package com.ixdaro.cloud.entity;

import java.time.Instant;

/**
 * The path of one entity (object) in a cloud storage service.
 *
 * @param <E> The type of the entity in the client library of the service.
 */
public interface ICloudEntityPath<E> {

	/**
	 * @return the entity in the client library of the service
	 */
	E getUnderlying();

	/**
	 * @return the bucket (container) of the entity
	 */
	String getBucket();

	/**
	 * @return the key of the entity in its bucket
	 */
	String getKey();

	/**
	 * @return whether the entity exists
	 */
	boolean exists();

	/**
	 * @return the number of bytes of the content of the entity, as read
	 */
	long getLength();

	/**
	 * @return the last modification time of the entity
	 */
	Instant getLastModified();

}
