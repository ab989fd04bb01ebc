package com.selsaren.msg.csv.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.util.ICompletion;
import com.selsaren.util.ILatch;
import com.selsaren.util.impl.BackgroundInputStream;
import com.selsaren.util.impl.NamedThreadFactory;
import com.selsaren.util.tar.impl.TarEntry;
import com.selsaren.util.tar.impl.TarInputStream;
import com.syvirel.fwk.Registry;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Generic File Task which can handle ZIP, TGZ, GZIP and flat files
 */
public class FileTask<I> {

	/** Class logger */
	protected static final transient Logger logger = Logger.getLogger(FileTask.class.getName());

	/**
	 * 50 << 20 = 52,428,800 bytes, that is 50 MiB.
	 */
	protected static final long REPORTING_PERIOD = 50 << 20;

	/**
	 * Shared by every FileTask. A cached pool creates threads on demand, so concurrent archives
	 * each get their own decompressing thread.
	 */
	protected static final ExecutorService DECOMPRESSION_POOL =
			Executors.newCachedThreadPool(new NamedThreadFactory("decompressor"));

	/** CSV Parser context. */
	public final ParserContext<I> context;

	/** Channel Source which manages channel of I type and identified by I ids */
	protected final ICsvDataProvider<I> dataProvider;

	/** Synchronization for parsing tasks completion */
	protected final ILatch latch;

	/**
	 * Outermost stream or channel opened for the file, closed by onCompletion once all channel
	 * tasks have finished.
	 */
	protected Closeable closeable;

	/**
	 * Creates a task reading the file given by the data provider.
	 * 
	 * @param context the parser context
	 * @param dataProvider used to open channels on files and obtain input streams
	 */
	public FileTask(ParserContext<I> context, ICsvDataProvider<I> dataProvider) {
		this.context = context;
		this.dataProvider = dataProvider;
		this.latch = Registry.create(ILatch.class);
		this.closeable = null;
	}

	public ParserContext<I> getContext() {
		return context;
	}

	/**
	 * Each call must be matched by one unregisterChannelTask call so the latch can reach
	 * completion.
	 */
	public void registerChannelTask() {
		latch.increment();
	}

	public void unregisterChannelTask() {
		latch.decrement();
	}

	public void start() throws IOException {
		ReadableByteChannel readableByteChannel = dataProvider.openReadableByteChannel();
		IFileInfo<I> fileInfo = dataProvider.getFileInfo();

		IFileInfo.FileType fileType = fileInfo.getFileType();
		try {
			switch (fileType) {
			case ZIP:
				handleZipFile(fileInfo, readableByteChannel);
				break;
			case TGZ:
				handleTgzFile(fileInfo, readableByteChannel);
				break;
			case GZIP:
				handleGzipFile(fileInfo, readableByteChannel);
				break;
			// A flat file is parsed straight from the provider channel, which is also the resource to
			// close.
			case FLAT: {// return the original channel for a raw data file
				// input will be readableByteChannel
				closeable = readableByteChannel;
				context.processChannel(this, fileInfo, readableByteChannel);
			}
				break;
			default:
				// Unsupported types fail before any completion is installed, so nothing is closed by
				// this task.
				throw new IxdaRoRuntimeException("FileTask is not able to handle " + fileType + " types of files.");

			}
		} catch (IOException e) {
			// A file that fails while it is read, such as a truncated archive, closes its stream,
			// or the provider channel if no stream was opened over it yet.
			if (closeable == null) {
				closeable = readableByteChannel;
			}
			onCompletion();
			throw e;
		}

		// The completion is installed only after every entry has been dispatched to the context.
		latch.setCompletion(new ICompletion() {

			@Override
			public void onCompletion() {
				FileTask.this.onCompletion();
			}
		});

		latch.shutdown();
		// In synchronous mode the caller blocks here until all channel tasks have completed.
		if (context.parentSource.getConfiguration().getSynchronousMode()) {
			latch.awaitCompletion();
		}
	}

	protected void handleZipFile(final IFileInfo<I> zipFile, ReadableByteChannel readableByteChannel) throws IOException {
		InputStream is = Channels.newInputStream(readableByteChannel);

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		closeable = zis;

		ZipEntry currentEntry = null;
		// Each non-directory entry is handed over as a background stream over the shared archive
		// stream; directories are skipped.
		while (null != (currentEntry = zis.getNextEntry())) {
			if (!currentEntry.isDirectory()) {
				IFileInfo<I> channelInfo = new ZipEntryFileInfo<I>(zipFile, currentEntry);
				InputStream backgroundStream = new BackgroundInputStream(zis, DECOMPRESSION_POOL);
				context.processStream(this, channelInfo, backgroundStream);
			}
		}

	}

	protected void handleTgzFile(final IFileInfo<I> tgzFile, ReadableByteChannel readableByteChannel) throws IOException {
		InputStream is = Channels.newInputStream(readableByteChannel);

		GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(is));
		TarInputStream tis = new TarInputStream(zis);
		// Closing the tar stream is expected to close the gzip and channel streams beneath it.
		closeable = tis;

		TarEntry currentEntry = null;
		while (null != (currentEntry = tis.getNextEntry())) {
			if (!currentEntry.isDirectory()) {
				IFileInfo<I> localFileInfo = new TarEntryFileInfo<I>(tgzFile, currentEntry);
				InputStream backgroundStream = new BackgroundInputStream(tis, DECOMPRESSION_POOL);
				context.processStream(this, localFileInfo, backgroundStream);
			}
		}
	}

	protected void handleGzipFile(final IFileInfo<I> gzipFile, ReadableByteChannel readableByteChannel) throws IOException {
		InputStream is = Channels.newInputStream(readableByteChannel);

		GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(is));
		closeable = zis;

		InputStream backgroundStream = new BackgroundInputStream(zis, DECOMPRESSION_POOL);
		// A plain gzip holds a single file, so it is parsed as a channel over the decompressed
		// background stream.
		context.processChannel(this, gzipFile, Channels.newChannel(backgroundStream));
	}

	protected void onCompletion() {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// A failed close is only logged; completion does not propagate the error.
				logger.log(Level.WARNING, "Could not close input stream for " + dataProvider);
			}
		}
	}
}
