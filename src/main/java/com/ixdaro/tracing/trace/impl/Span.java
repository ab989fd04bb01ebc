package com.ixdaro.tracing.trace.impl;

import com.ixdaro.tracing.trace.ISpan;

/**
 * The {@link ISpan} that traces nothing: tasks are started and stopped without any record.
 */
public class Span implements ISpan {

}
