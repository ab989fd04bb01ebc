package com.selsaren.msg;

/**
 * A message sent on a {@link IMessageChannel}: a header describing it, and a body given in
 * pieces.
 * <p>
 * The body pieces may be appended from several threads at once. A piece is only valid during the
 * {@link #append(Object)} call that hands it.
 *
 * @param <H> the header type
 * @param <B> the type of the body pieces
 */
public interface IMessage<H, B> {

	/**
	 * Called once, before any other method.
	 */
	void onStarted();

	/**
	 * Appends one piece of the body.
	 *
	 * @param content the piece, valid only during this call
	 */
	void append(B content);

	/**
	 * Called for each failure met while building the message.
	 *
	 * @param t the failure
	 */
	void onError(Throwable t);

	/**
	 * Called once, after every {@link #append(Object)} and {@link #onError(Throwable)}.
	 */
	void onCompleted();

}
