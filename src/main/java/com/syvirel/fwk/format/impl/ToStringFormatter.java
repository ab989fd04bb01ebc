package com.syvirel.fwk.format.impl;

import com.syvirel.fwk.format.IFormatter;

/**
 * Formatter giving the {@link String#valueOf(Object) string form} of an object.
 */
public class ToStringFormatter implements IFormatter {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	@Override
	public String getType() {
		return "TO_STRING";
	}

	@Override
	public String format(Object object) {
		return String.valueOf(object);
	}

}
