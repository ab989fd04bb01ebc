package io.vallarel.loading.cloud;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Key pair and key identifier used to read client-side encrypted cloud objects.
 */
public class CloudEncryption {

	/** Public key. */
	protected final PublicKey publicKey;

	/** Private key. */
	protected final PrivateKey privateKey;

	/** Identifier of the key, as stored with the encrypted objects. */
	protected final String keyIdentifier;

	/**
	 * Constructor.
	 *
	 * @param publicKey Public key.
	 * @param privateKey Private key.
	 * @param keyIdentifier Identifier of the key.
	 */
	public CloudEncryption(final PublicKey publicKey, final PrivateKey privateKey, final String keyIdentifier) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		this.keyIdentifier = keyIdentifier;
	}

	public PublicKey getPublicKey() {
		return this.publicKey;
	}

	public PrivateKey getPrivateKey() {
		return this.privateKey;
	}

	public String getKeyIdentifer() {
		return this.keyIdentifier;
	}

}
