package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IMessage;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParserResult;
import com.selsaren.util.ICompletion;
import com.selsaren.util.ILatch;
import com.syvirel.fwk.Registry;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for submitting parser tasks to the thread pool and send the results in order on 
 * a message channel using a {@link IMessage messages}.
 * 
 */
public class ChannelTask<I,F extends IFileInfo<I>> {

	/** Logger */
	private static final Logger logger = Logger.getLogger(ChannelTask.class.getName());
	
	
	/** Parent task */
	public final FileTask<I> parent;
	
	/** Information about the channel to parse */
	public final F channelInfo;

	/** Channel to parse */
	public final ReadableByteChannel channel;

	/** Parser  */
	public final Parser parser;

	/** Queue where parsed data are published */
	public final PublicationQueue<I> publicationQueue;
	
	/** Thread pool */
	public final ParserThreadPool threadPool;

	/** Job count latch */
	protected final ILatch latch;
	
	/** End of channel indicator */
	protected final AtomicBoolean endOfChannel = new AtomicBoolean(false);
	
	/**
	 * Null until start runs. done() passes it on failure.
	 */
	protected IMessage<F,ILineReader> message;
	
	/**
	 * Constructor
	 * @param parent
	 * @param channelInfo 
	 * @param channel
	 * @param parser
	 * @param queue
	 * @param threadPool
	 */
	public ChannelTask(
			FileTask<I> parent,
			F channelInfo,
			ReadableByteChannel channel,
			Parser parser,
			PublicationQueue<I> queue,
			ParserThreadPool threadPool) {
		super();
		
		this.parent = parent;
		this.channelInfo = channelInfo;
		this.channel = channel;
		this.parser = parser;
		this.publicationQueue = queue;
		this.threadPool = threadPool;
		
		// Create the latch which count pending task on this channel
		this.latch = Registry.create(ILatch.class);
	}
	
	public void start(final ICompletion completion) {
		// Create the message to publish on the channel
		this.message = this.getParserContext().getMessageChannel().newMessage(channelInfo);
		
		// The message is created before any task is submitted, because task completion reports
		// failures against it.
		message.onStarted();
		
		// Register this channel task on the parent
		parent.registerChannelTask();
		
		// Sets the completion
		latch.setCompletion(completion);
		
		final ParserTask<I> initialTask = new ParserTask<>(this);
		// Submit initial parser task  
		submit(initialTask);
	}
	
	protected ParserContext<I> getParserContext() {
		return parent.context;
	}

	/**
	 * Method called when the end of channel is reached.<br/>
	 * Close channel, shut down latch and publication queue.
	 */
	public void reportEndOfChannel() {
		// Report end of channel only once
		if (endOfChannel.compareAndSet(false, true)) {
			try {
				channel.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Error when closing channel " + channelInfo, e);
			}

			latch.shutdown();
			publicationQueue.shutdown();
		}
	}
	
	/**
	 * Submit the given parser task to the thread pool, unless the latch is shut down.
	 * @param task
	 * @return the future wrapping the task
	 */
	public FutureTask<IParserResult<I>> submit(final ParserTask<I> task) {
		final FutureTask<IParserResult<I>> future = new FutureTask<IParserResult<I>>(task) {
			@Override
			protected void done() {
				// Runs for success, failure and cancellation alike. Any failure notifies the queue
				// and ends the channel. Only a non-null result is published.
				IParserResult<I> result = null;
				try {
					result = get();
				} catch (InterruptedException e) {
					publicationQueue.notifyParserFailure(e, message);
					reportEndOfChannel();
				} catch (CancellationException e) {
					publicationQueue.notifyParserFailure(e, message);
					reportEndOfChannel();
				} catch (ExecutionException e) {
					publicationQueue.notifyParserFailure(e.getCause(), message);
					reportEndOfChannel();
				} catch(final Throwable t) {
					publicationQueue.notifyParserFailure(t, message);
					reportEndOfChannel();
				} finally {
					try {
						if(result!=null){								
							publicationQueue.notifyParserResult(result);
						}
					} catch(final Throwable t) {
						logger.log(Level.SEVERE, 
								     "Publication failure" +
								     "Parser task #"+task.taskIndex + " failed on " +channelInfo.getIdentifier(), t);
					} finally {
						// Always decremented, even if publishing throws, so awaitCompletion cannot
						// hang on a finished task.
						latch.decrement();
					}
				}
			}
		};

		// The count rises before execution, so the latch cannot complete before this task's done()
		// decrements it. After shutdown the task is never run, and the returned future never
		// completes.
		if (!latch.isShutdown()) {
			latch.increment();
			this.publicationQueue.registerParserTask();
			
			this.threadPool.execute(future);
		}
		return future;
	}

	protected IMessage<F,ILineReader> getMessage() {
		return message;
	}
	
	public void awaitCompletion() {
		latch.awaitCompletion();
	}

	
}
