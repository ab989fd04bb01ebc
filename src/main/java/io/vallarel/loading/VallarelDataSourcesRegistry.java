package io.vallarel.loading;

import io.vallarel.loading.cloud.CloudPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the data sources plugins, each stored under its key.
 */
public class VallarelDataSourcesRegistry {

	/** Registered cloud plugins, by key. */
	private static final Map<String, CloudPlugin<?>> CLOUD_PLUGINS = new ConcurrentHashMap<>();

	private VallarelDataSourcesRegistry() {}

	/**
	 * Registers a cloud plugin under its key, replacing any plugin registered under that key.
	 *
	 * @param plugin the plugin
	 */
	public static void registerCloudPlugin(final CloudPlugin<?> plugin) {
		CLOUD_PLUGINS.put(plugin.getKey(), plugin);
	}

	/**
	 * @param key the key of the plugin
	 * @return the cloud plugin registered under the key, or null
	 */
	public static CloudPlugin<?> getCloudPlugin(final String key) {
		return CLOUD_PLUGINS.get(key);
	}

}
