package com.selsaren.msg;

/**
 * A channel on a topic, creating the messages sent on it.
 *
 * @param <H> the header type
 * @param <B> the type of the body pieces
 */
public interface IMessageChannel<H, B> {

	/**
	 * @return the name of the topic of this channel
	 */
	String getTopic();

	/**
	 * Creates a new message on this channel.
	 *
	 * @param header the header of the message
	 * @return the new message
	 */
	<T extends H> IMessage<T, B> newMessage(T header);

}
