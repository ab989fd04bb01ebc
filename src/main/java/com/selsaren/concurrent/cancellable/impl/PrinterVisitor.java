package com.selsaren.concurrent.cancellable.impl;

import static com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren.NEWLINE;
import static com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleterWithChildren.indent;

import java.util.Collection;

/**
 * {@link CompleterVisitor} writing the remaining work of a completer tree as text, one indented
 * line per completer followed by its {@link CancellableCountedCompleterWithChildren#describe
 * description}. A completer met again is only referred to by its id.
 */
class PrinterVisitor implements CompleterVisitor {

	/** The text being written */
	protected final StringBuilder sb = new StringBuilder();

	/** The text, once the visit is complete */
	protected String output;

	@Override
	public Collection<CancellableCountedCompleterWithChildren<?>> visitNewChild(CancellableCountedCompleterWithChildren<?> completer, int completerId, int depth) {
		indent(sb, depth).append('#').append(completerId).append(' ').append(completer).append(NEWLINE);
		completer.describe(sb, depth);
		return completer.getActiveChildren();
	}

	@Override
	public Collection<CancellableCountedCompleterWithChildren<?>> visitSeenChild(CancellableCountedCompleterWithChildren<?> completer, int completerId, int depth) {
		indent(sb, depth).append("(see #").append(completerId).append(')').append(NEWLINE);
		return null;
	}

	/**
	 * Ends the visit.
	 */
	public void completeVisit() {
		output = sb.toString();
	}

	/**
	 * @return the text written by the visit, once it is complete
	 */
	public String getOutput() {
		return output;
	}

}
