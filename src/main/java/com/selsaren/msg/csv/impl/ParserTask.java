package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.IParserResource;
import com.selsaren.msg.csv.IParserTask;
import com.selsaren.msg.csv.policy.impl.CsvParserReadingInfo;
import com.selsaren.util.impl.FutureValue;
import com.syvirel.fwk.util.MessageUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of an {@link IParserTask}.
 */
public class ParserTask<I> implements IParserTask<I> {

	/** logger */
	protected static final Logger logger = Logger
			.getLogger(ParserTask.class.getName());

	/** the parent channel task */
	protected final ChannelTask<I, ? extends IFileInfo<I>> parent;
	/** the initial bytes of this task in the channel */
	protected final byte[] initialBytes;
	/** the index of this task in the parent channel */
	public final long taskIndex;

	/** the time spent reading bytes from the file */
	protected long readingTime = 0L;
	/** the time spent decoding the bytes into characters */
	protected long decodingTime = 0L;
	/** the time spent splitting the characters in lines */
	protected long splittingTime = 0L;
	/** the time spent waiting for another thread */
	protected long waitingTime = 0L;

	/** future of the state after parsing (until channel end) */
	protected final FutureValue<ParserTaskInitialState> parserInitialState;

	/**
	 * the only %ParserTask% getting <code>null</code> intial state is the initial one
	 * of each channel
	 * @param parent
	 */
	public ParserTask(ChannelTask<I, ? extends IFileInfo<I>> parent) {
		// First task of a channel: it starts with no carried-over bytes and index 0.
		this.parent = parent;
		this.initialBytes = null;
		// first task in array => 0
		this.taskIndex = 0L;
		// Initial state is the beginning of file
		this.parserInitialState = new FutureValue<>();
		// The state is completed at construction, so the first task never blocks in call(). It
		// starts at line 0 with no leftover characters.
		this.parserInitialState.set(new ParserTaskInitialState(0L,null));
	}

	/**
	 * Constructor
	 * @param parent parent channel task that created this parser task
	 * @param taskIndex the task index in the channel task
	 * @param parserInitialState future of the state after parsing (until channel end)
	 * @param initialBytes an array of bytes at the beginning of the channel
	 */
	public ParserTask(ChannelTask<I, ? extends IFileInfo<I>> parent, long taskIndex, FutureValue<ParserTaskInitialState> parserInitialState,
			byte[] initialBytes) {
		this.parent = parent;
		this.taskIndex = taskIndex;
		this.parserInitialState = parserInitialState;
		this.initialBytes = initialBytes;
	}

	@Override
	public ParserResult<I> call() throws IOException, ExecutionException, InterruptedException {
		
		// Stays null until a successor is about to be submitted. The catch blocks use it to cancel
		// the successor's state so that task does not block forever in get().
		FutureValue<ParserTaskInitialState> nextTaskInitialState = null;
		try {
			
			// first, read data from channel
			long start = System.nanoTime();
			
			// call() must run on a ParserThread, since the per-thread resource comes from it; any
			// other thread fails with ClassCastException.
			ParserThread thread = (ParserThread)Thread.currentThread();
			
			// get objects used for reading and parsing
			ReadableByteChannel channel = parent.channel;

			final ParserContext<I> parserContext = parent.getParserContext();

			Charset charset = parserContext.getCharset();
			
			EndOfLineManagement eol = parserContext.getEndOfLineManagement();

			ParserResource resource = (ParserResource)thread.getResource();
			
			resource.setSeparator(parserContext.getSeparator());
			boolean processQuotes = parserContext.cfg.getProcessQuotes();

			if (parserContext.getParserPolicy().isInterrupted()) {
				parent.reportEndOfChannel();
				return endWithEmptyResult();
			}
			
			resource.initialize(initialBytes, processQuotes);
			if (!channel.isOpen()) {
				throw new IOException(MessageUtil.formMessage("The parsing of {0} stopped because channel is closed. This is most probably due to an earlier error in the parsing pipeline.", parent.channelInfo.getFullName()));
			}

			// fill byte buffer
			ByteBuffer bbuf = resource.getByteBuffer();
			// A single read may return fewer bytes than requested, so reading loops until the
			// buffer is full or the channel ends. nbRead stays -1 only when the very first read
			// hits end of channel; a later -1 is not added. Example: reads of 100, 50, then -1
			// give nbRead 150 with eof true.
			long nbRead = channel.read(bbuf);
			boolean eof = nbRead == -1L;
			while(!eof && bbuf.hasRemaining()) {
				int read = channel.read(bbuf);
				if (read == -1) {
					eof = true;
				} else {
					nbRead += read;
				}
			}
			long startDecoding =  System.nanoTime();
			readingTime += (startDecoding - start);

			// decoding
			bbuf.flip();
			if (nbRead > 0L && logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, "Parser task #" + taskIndex + "Fetched " + nbRead + " bytes from channel: " + parent.channelInfo);

			CharBuffer cbuf = resource.clearCharBuffer();

			if (eof) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "Reached end of channel: " + parent.channelInfo);
				}
				
				if (parserContext.getParserPolicy().isInterrupted()) {
					parent.reportEndOfChannel();
					return endWithEmptyResult();
				}
				
				decode(charset, bbuf, cbuf);
				
				// End of channel is reported only after the last bytes have been read and decoded.
				parent.reportEndOfChannel();

				long stopDecoding = System.nanoTime();
				decodingTime += (stopDecoding - startDecoding);

				// EOF of channel
				if (processQuotes) {
					long startWaiting = System.nanoTime();
					// Blocks until the previous task publishes this task's state. Its characters
					// are an unfinished quoted part left over from the previous chunk and must
					// come before this chunk.
					char[] leftoverChars = parserInitialState.get().getAdditionalInitialChars();
					waitingTime += System.nanoTime() - startWaiting;
					resource.prependCharacters(leftoverChars);
				}
				
				if (parserContext.getParserPolicy().isInterrupted()) {
					parent.reportEndOfChannel();
					return endWithEmptyResult();
				}
				
				// true because no task follows, so nothing is handed on.
				resource.stripCharBuffer(true);
				resource.flipCharBuffer();

				splittingTime += (System.nanoTime() - stopDecoding);

				// single parsing operation for the rest of the file
				CsvParserReadingInfo readInfo = parserContext.getParserPolicy().getInfo(resource.getLineCount(), parserInitialState.get().getFirstLine(), parserContext.getNumberSkippedLines());

				ParserResult<I> result = parseIteration(resource, readInfo);

				// set EOF and byte count
				result.setEndOfFile(true);
				// nbRead is -1 when the first read already hit end of channel; the result then
				// keeps its default byte count.
				if (nbRead != -1) {
					result.setByteCount(nbRead);
				}

				return enrichResult(result);
				
			} else {

				// Created before the successor exists, so the successor waits on it for its first
				// line and leftover characters.
				nextTaskInitialState =  new FutureValue<>();

				byte[] truncatedBytes = eol.truncateBuffer(bbuf);

				// submit next parser task
				ParserTask<I> next = next(nextTaskInitialState, truncatedBytes);
				// The next task is submitted right after reading, before decoding and parsing.
				// Channel reads stay sequential while parsing of chunks overlaps.
				parent.submit(next);

				if (parserContext.getParserPolicy().isInterrupted()) {
					parent.reportEndOfChannel();
					// Cancelling makes the successor's get() throw CancellationException instead
					// of blocking; it then ends with an empty result.
					nextTaskInitialState.cancel();
					return endWithEmptyResult();
				}
				
				decode(charset, bbuf, cbuf);
				decodingTime += (System.nanoTime() - startDecoding);

				// fill chars that were read in current task but not processed
				// (quotes not finished)
				if (processQuotes) {
					long startWaiting = System.nanoTime();
					char[] leftoverChars = parserInitialState.get().getAdditionalInitialChars();
					waitingTime += System.nanoTime() - startWaiting;
					resource.prependCharacters(leftoverChars);
				}
				
				if (parserContext.getParserPolicy().isInterrupted()) {
					parent.reportEndOfChannel();
					nextTaskInitialState.cancel();
					return endWithEmptyResult();
				}
				
				long startSplitting = System.nanoTime();

				// false: characters of a line not yet complete are returned and passed to the next
				// task.
				char[] additionalInitialChars = resource.stripCharBuffer(false);
				
				splittingTime += (System.nanoTime() - startSplitting);

				long startWaiting = System.nanoTime();
				ParserTaskInitialState initialState = parserInitialState.get();
				waitingTime += System.nanoTime() - startWaiting;

				final long firstLine = initialState.getFirstLine();
				final int lineCount = resource.getLineCount();


				// Finish parsing iteration and 
				// Build parser reading information
				CsvParserReadingInfo readInfo = parserContext.getParserPolicy().getInfo(lineCount, firstLine, parserContext.getNumberSkippedLines());

				// The successor's state is published before this chunk is parsed, so the successor
				// is not held up by this task's parsing.
				if (parserContext.getParserPolicy().isInterrupted()) {
					nextTaskInitialState.cancel();
				} else {
					// Example: firstLine 1000 and lineCount 250 give a next first line of 1250.
					final int nextLineToRead = (int) (firstLine + lineCount);
					nextTaskInitialState.set(new ParserTaskInitialState(nextLineToRead, additionalInitialChars));
				}

				// Prepare character buffer for parsing
				resource.flipCharBuffer();

				// parse data and publish messages
				ParserResult<I> result = parseIteration(resource, readInfo);

				// Update result with byte count
				result.setByteCount(nbRead);

				// Enrich result and return.
				return enrichResult(result);
			}

		} catch (CancellationException cancel) {
			// task was not processed
			if (nextTaskInitialState != null) {
				// Thrown by parserInitialState.get() when the predecessor cancelled it. The cancel
				// is passed down the chain so every later task ends empty.
				nextTaskInitialState.cancel();
			}
			return endWithEmptyResult();
		} catch (Throwable t) {
			// On any failure the successor is cancelled too, then the error is rethrown.
			if (nextTaskInitialState != null) {
				nextTaskInitialState.cancel();
			}
			throw t;
		}
	}

	/**
	 * Empty result, can be used to notify end of parse.
	 */
	protected ParserResult<I> endWithEmptyResult() {
		// Zero counts, but the timings gathered so far are still attached.
		ParserResult<I> result = new ParserResult<>(parent.channelInfo, 0, 0, 0L, 0L, 0L);
		return enrichResult(result);
	}

	/**
	 * Decode input bytes into chars using the given charset
	 * @param charset the charset to be used
	 * @param bbuf byte buffer to decode
	 * @param cbuf char buffer to put bytes in
	 * @throws CharacterCodingException when the operation fails.
	 */
	protected void decode(Charset charset, ByteBuffer bbuf, CharBuffer cbuf) throws CharacterCodingException {
		// A fresh decoder on each call, since a CharsetDecoder keeps state between calls.
		// endOfInput is true, so incomplete trailing bytes are an error.
		CharsetDecoder decoder = charset.newDecoder();
		CoderResult res = decoder.decode(bbuf, cbuf, /* endOfInput = */ true);
		if (res.isError()) {
			res.throwException();
		}
		else if (CoderResult.OVERFLOW == res) {
			throw new IllegalStateException("Insufficient space in the character buffer to hold the content decoded from byte buffer");
		}
		// flush emits any characters the decoder still holds; this is required after decode with
		// endOfInput true.
		res = decoder.flush(cbuf);
		if (res.isError()) {
			res.throwException();
		}
		else if (CoderResult.OVERFLOW == res) {
			throw new IllegalStateException("Insufficient space in the character buffer to hold the content decoded from byte buffer");
		}
	}

	/**
	 * Parse iteration, can be override to change stripping/parsing policy or
	 * add statistics
	 * @param parserResource 
	 * @param readInfo 
	 * @return A new parser result
	 */
	protected ParserResult<I> parseIteration(IParserResource parserResource, CsvParserReadingInfo readInfo) {
		return parent.parser.parse(this, parserResource, readInfo);
	}

	/**
	 * Enrich the result with task statistics
	 * @param result the result to update
	 * @return the updated result
	 */
	protected ParserResult<I> enrichResult(ParserResult<I> result) {
		result.setReadingTime(readingTime);
		result.setDecodingTime(decodingTime);
		result.setWaitingTime(waitingTime);
		result.setStrippingTime(splittingTime);
		return result;
	}

	/**
	 * Generates the next parser task.
	 * 
	 * @param parserInitialState future state after parsing
	 * @param initialBytes bytes left over by the current task
	 * @return the next parser task for the parent channel
	 */
	protected ParserTask<I> next(FutureValue<ParserTaskInitialState> parserInitialState, byte[] initialBytes) {
		return new ParserTask<I>(parent, taskIndex + 1L, parserInitialState, initialBytes);
	}

}
