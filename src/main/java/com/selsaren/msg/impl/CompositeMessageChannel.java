package com.selsaren.msg.impl;

import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Several channels on one topic, seen as one: each message is sent on all of them.
 *
 * @param <H> the header type
 * @param <B> the type of the body pieces
 */
public class CompositeMessageChannel<H, B> implements IMessageChannel<H, B> {

	/** the channels, all on the same topic */
	protected final List<? extends IMessageChannel<H, B>> channels;

	/**
	 * Constructor
	 * @param channels the channels, all on the same topic
	 */
	public CompositeMessageChannel(List<? extends IMessageChannel<H, B>> channels) {
		this.channels = channels;
	}

	@Override
	public String getTopic() {
		return channels.get(0).getTopic();
	}

	@Override
	public <T extends H> IMessage<T, B> newMessage(T header) {
		final List<IMessage<T, B>> messages = new ArrayList<>(channels.size());
		for (IMessageChannel<H, B> channel : channels) {
			messages.add(channel.newMessage(header));
		}
		return new CompositeMessage<>(messages);
	}

	/**
	 * A message forwarding each call to several messages.
	 */
	protected static class CompositeMessage<H, B> implements IMessage<H, B> {

		/** the messages */
		protected final List<IMessage<H, B>> messages;

		/**
		 * Constructor
		 * @param messages the messages
		 */
		protected CompositeMessage(List<IMessage<H, B>> messages) {
			this.messages = messages;
		}

		@Override
		public void onStarted() {
			for (IMessage<H, B> message : messages) {
				message.onStarted();
			}
		}

		@Override
		public void append(B content) {
			for (IMessage<H, B> message : messages) {
				message.append(content);
			}
		}

		@Override
		public void onError(Throwable t) {
			for (IMessage<H, B> message : messages) {
				message.onError(t);
			}
		}

		@Override
		public void onCompleted() {
			for (IMessage<H, B> message : messages) {
				message.onCompleted();
			}
		}

	}

}
