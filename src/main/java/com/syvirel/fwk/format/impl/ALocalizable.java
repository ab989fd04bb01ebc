package com.syvirel.fwk.format.impl;

import java.io.Serializable;
import java.util.Locale;

/**
 * Abstract class holding a {@link #locale} object used to perform locale-sensitive operations.
 * 
 **/
public abstract class ALocalizable implements Serializable {
	
	/**
	 * SerialVersionUID
	 **/
	private static final long serialVersionUID = 1804298340305345941L;

	/**
	 * The Locale 
	 **/
	protected final Locale locale;
	
	/**
	 * Create a new Localizable object
	 * 
	 * @param locale The Locale
	 **/
	public ALocalizable(Locale locale) {
		// The locale is stored as given, with no null check, and subclasses read it directly
		// through this final field.
		this.locale=locale;
	}
	
	/**
	 * @return The Locale
	 **/
	public Locale getLocale(){
		return locale;
	}
	
}
