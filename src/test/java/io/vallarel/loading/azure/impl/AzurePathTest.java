/*
 * Tests AzurePath against an Azurite container. It covers listing with glob filters, existence
 * checks, and reading plain and gzipped blobs directly or through a ranged fetching channel. It
 * also covers the local copy cache, which is downloaded again only after the blob changes. Each
 * test creates its own container through AzuriteFixture and parses paths of the form
 * container/blob.
 */
package io.vallarel.loading.azure.impl;

import static io.vallarel.loading.azure.AzuriteFixture.ACCOUNT_URL;
import static io.vallarel.loading.azure.AzuriteFixture.parse;
import static io.vallarel.loading.azure.AzuriteFixture.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.azure.storage.blob.BlobContainerClient;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;

import io.vallarel.loading.azure.AzuriteFixture;
import io.vallarel.loading.cloud.ACloudPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AzurePathTest {

	/**
	 * Listed paths are full blob URLs under the browse container, so expected values are built
	 * from this prefix.
	 */
	private static final String URL = ACCOUNT_URL + "browse/";

	private static List<String> paths(final List<? extends ACloudPath<?, ?>> paths) {
		return paths.stream().map(ACloudPath::getPath).toList();
	}

	@Test
	void browsing() {
		AzuriteFixture.container("browse", "data/a.csv", "a", "data/b.csv", "b", "data/b.txt", "t", "data/sub/c.csv", "c");
		final AzurePath data = parse("browse/data/", "glob:*.csv");

		// A non-recursive listing keeps files matching *.csv, drops b.txt and returns sub/ as a
		// directory entry.
		assertEquals(List.of(URL + "data/a.csv", URL + "data/b.csv", URL + "data/sub/"), paths(data.listFiles()));
		// A single * does not cross '/', so the recursive listing skips sub/c.csv until ** is
		// used.
		assertEquals(List.of(URL + "data/a.csv", URL + "data/b.csv"), paths(data.listFilesRecursively()));
		assertEquals(
				List.of(URL + "data/a.csv", URL + "data/b.csv", URL + "data/sub/c.csv"),
				paths(data.filter("glob:**.csv").listFilesRecursively()));
		assertEquals(List.of(URL + "data/b.csv", URL + "data/b.txt"), paths(data.filter("glob:b.{csv,txt}").listFilesRecursively()));
		assertTrue(data.isDirectory());
		assertFalse(data.isEmpty());
		// A prefix with no blobs counts as empty, while the container root itself exists.
		assertTrue(parse("browse/nothing/", null).isEmpty());
		assertTrue(parse("browse/data/a.csv", null).exist());
		assertFalse(parse("browse/data/nope.csv", null).exist());
		assertTrue(parse("browse/", null).exist());
		assertEquals("https://a.blob.core.windows.net/c/", AzurePath.toParsablePath("a", "c", null));
	}

	@Test
	void readingThroughOpenAndTheFetchingChannel() throws Exception {
		final String text = "id,name\n1,first\n2,second\n3,third\n";
		final BlobContainerClient container = AzuriteFixture.container("read", "single.csv", text);
		AzuriteFixture.upload(container, "single.csv.gz", AzuriteFixture.gzip(text));

		assertEquals(text, read(parse("read/single.csv", null).open()));
		// The .gz blob reads back as the original text, so open decompresses it; the 33-byte text
		// splits into six 5-byte ranges and a last one of 3 bytes.
		assertEquals(text, read(parse("read/single.csv.gz", null).open()));
		// Ranges of 5 bytes, 3 fetched ahead, the last one shorter.
		assertEquals(text, read(parse("read/single.csv", null).toFetchingChannel(new CloudFetchingConfig(3, 5))));
	}

	@Test
	void localCopyIsDownloadedOnceAndAgainAfterTheBlobChanges(@TempDir final File cache) throws Exception {
		final BlobContainerClient container = AzuriteFixture.container("cache", "dir/a.csv", "first");
		final AzurePath path = parse("cache/dir/a.csv", null);

		final File copy = path.getLocalCopy(cache);
		// The copy sits under the cache in Azure/, followed by the Azurite account, the container
		// and the blob path.
		assertEquals(new File(cache, "Azure/devstoreaccount1/cache/dir/a.csv"), copy);
		assertEquals("first", Files.readString(copy.toPath()));
		// A copy written after the blob's last change is kept.
		Files.writeString(copy.toPath(), "kept");
		assertEquals("kept", Files.readString(path.getLocalCopy(cache).toPath()));

		// A later second makes the new upload newer than the cached copy, which forces a fresh
		// download.
		AzuriteFixture.nextSecond();
		AzuriteFixture.upload(container, "dir/a.csv", "second".getBytes(StandardCharsets.UTF_8));
		assertEquals("second", Files.readString(path.getLocalCopy(cache).toPath()));
	}

}
