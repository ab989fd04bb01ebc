package com.syvirel.fwk.format.impl;

import com.syvirel.fwk.QuartetExtendedPlugin;
import com.syvirel.fwk.format.IFormatter;
import com.syvirel.fwk.types.impl.ExtendedPlugin;
import com.syvirel.fwk.types.impl.FactoryValue;

/**
 * Default implementation of {@link IFormatter} Factory.
 */
@QuartetExtendedPlugin(
		intf=IFormatter.class,
		description=""
)
public class FormatterExtendedPlugin extends ExtendedPlugin<IFormatter> {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1385837229292090946L;

	/**
	 * Constructor
	 */
	@SuppressWarnings("unchecked")
	public FormatterExtendedPlugin() {
		// Each entry maps a type key to a formatter class. DATE, NUMBER, DOUBLE and INT come from
		// the TYPE constants that getType() also returns, so they stay in step. TO_STRING is a
		// literal.
		add(new FactoryValue(DateFormatter.TYPE, "Date formatter", DateFormatter.class));
		add(new FactoryValue(NumberFormatter.TYPE, "Number formatter", NumberFormatter.class));
		add(new FactoryValue(DoubleFormatter.TYPE, "Double formatter", DoubleFormatter.class));
		add(new FactoryValue(IntFormatter.TYPE, "Int formatter", IntFormatter.class));
		add(new FactoryValue("TO_STRING", "ToString formatter", ToStringFormatter.class));
	}
}
