package com.ixdaro.cloud.entity;

import java.util.List;

/**
 * A directory of entities in a cloud storage service: every entity whose key starts with a prefix.
 *
 * @param <E> The type of the entities in the client library of the service.
 */
public interface ICloudDirectory<E> {

	/**
	 * @return the entities of the directory, at every level down
	 */
	List<? extends ICloudEntityPath<E>> getEntities();

}
