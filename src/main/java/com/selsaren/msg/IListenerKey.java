package com.selsaren.msg;

/**
 * Handle of a listener registered on a source of messages, returned when listening starts.
 */
public interface IListenerKey {

}
