package io.vallarel.loading.azure.auth;

/**
 * Reads the connection string from the environment variable {@value #CONNECTION_STRING_VARIABLE}.
 */
public class EnvironmentVariableCredentialsProvider extends AAzureCredentialsProvider {

	/** Name of the environment variable holding the connection string. */
	public static final String CONNECTION_STRING_VARIABLE = "AZURE_STORAGE_CONNECTION_STRING";

	@Override
	String getConnectionString() {
		return System.getenv(CONNECTION_STRING_VARIABLE);
	}

	@Override
	public String toString() {
		return "environment variable " + CONNECTION_STRING_VARIABLE;
	}

}
