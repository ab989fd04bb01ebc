package com.syvirel.fwk.format.impl;

import com.syvirel.fwk.format.IFormatter;

import java.util.Map;

/**
 * Formatter which based on alias dictionary, an object is turned into
 * its corresponding alias.
 *
 */
public class AliasFormatter implements IFormatter {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 752969777873106058L;

	/**
	 * Alias dictionary
	 */
	protected final Map<String, String> aliases;

	/**
	 * Constructor
	 *
	 * @param aliases the alias dictionary, linking object strings to their
	 * corresponding aliases
	 */
	public AliasFormatter(Map<String, String> aliases) {
		if(null==aliases) throw new IllegalArgumentException("null");
		// The map is kept by reference, so later changes to it change what format returns.
		this.aliases=aliases;
	}

	@Override
	public String getType() {
		return "ALIAS";
	}

	@Override
	public String format(Object object) {
		// null becomes the text "null", which is looked up like any other key. Values with no
		// alias are returned unchanged.
		String str=String.valueOf(object);
		String alias=aliases.get(str);
		return alias==null?str:alias;
	}

}
