package com.selsaren.msg.csv;

import java.util.concurrent.Callable;

/**
 * Parses one chunk of a file.
 *
 * @param <I> the type of the file identifier
 */
public interface IParserTask<I> extends Callable<IParserResult<I>> {

}
