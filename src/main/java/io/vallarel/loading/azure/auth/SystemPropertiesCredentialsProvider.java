package io.vallarel.loading.azure.auth;

/**
 * Reads the connection string from the system property {@value #CONNECTION_STRING_PROPERTY}.
 */
public class SystemPropertiesCredentialsProvider extends AAzureCredentialsProvider {

	/** Name of the system property holding the connection string. */
	public static final String CONNECTION_STRING_PROPERTY = "azure.storage.connectionString";

	@Override
	String getConnectionString() {
		return System.getProperty(CONNECTION_STRING_PROPERTY);
	}

	@Override
	public String toString() {
		return "system property " + CONNECTION_STRING_PROPERTY;
	}

}
