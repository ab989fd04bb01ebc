package com.syvirel.fwk;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.logging.MessagesComposer;
import com.syvirel.fwk.format.IFormatter;
import com.syvirel.fwk.format.IParser;
import com.syvirel.fwk.format.impl.FormatterExtendedPlugin;
import com.syvirel.fwk.format.impl.ParserPlugin;
import com.syvirel.fwk.ordering.IComparator;
import com.syvirel.fwk.ordering.impl.ComparatorExtendedPlugin;
import com.syvirel.fwk.types.impl.ExtendedPlugin;
import com.syvirel.fwk.types.impl.Factory;
import com.syvirel.fwk.types.impl.VariablePlugin;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry of the framework: default implementations of its interfaces, plugins and
 * extended plugins.
 */
public final class Registry {

	/** Factories of the default implementations, by interface */
	private static final Map<Class<?>, Factory<?>> FACTORIES = new ConcurrentHashMap<>();

	/** Plugins, by interface of their values */
	private static final Map<Class<?>, VariablePlugin<?>> PLUGINS = new ConcurrentHashMap<>();

	/** Extended plugins, by interface of their values */
	private static final Map<Class<?>, ExtendedPlugin<?>> EXTENDED_PLUGINS = new ConcurrentHashMap<>();

	static {
		PLUGINS.put(IParser.class, new ParserPlugin());
		EXTENDED_PLUGINS.put(IFormatter.class, new FormatterExtendedPlugin());
		EXTENDED_PLUGINS.put(IComparator.class, new ComparatorExtendedPlugin());
	}

	private Registry() {
	}

	/**
	 * Creates a new instance of the default implementation of an interface, the class
	 * {@code <package of the interface>.impl.<simple name without the leading I>}.
	 *
	 * @param intf the interface
	 * @param args the constructor arguments (a null argument fits any reference parameter)
	 * @return the new instance
	 */
	@SuppressWarnings("unchecked")
	public static <I> I create(Class<I> intf, Object... args) {
		final Factory<?> factory = FACTORIES.computeIfAbsent(intf, Registry::implementationFactory);
		return (I) factory.create(args);
	}

	/**
	 * @return the factory of the default implementation of the interface
	 */
	private static Factory<?> implementationFactory(Class<?> intf) {
		final String simpleName = intf.getSimpleName();
		final String name = intf.getPackageName() + ".impl."
				+ (simpleName.startsWith("I") ? simpleName.substring(1) : simpleName);
		try {
			return new Factory<>(Class.forName(name, true, intf.getClassLoader()).asSubclass(intf));
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IxdaRoRuntimeException(MessageFormat.format(MessagesComposer.IMPL_CLASS_NOT_FOUND, intf.getName()), e);
		}
	}

	/**
	 * @param intf the interface of the plugin values
	 * @param key a key
	 * @return the plugin value serving the key, or null
	 */
	@SuppressWarnings("unchecked")
	public static <V> V getPluginValue(Class<V> intf, Object key) {
		final VariablePlugin<?> plugin = PLUGINS.get(intf);
		return plugin == null ? null : (V) plugin.valueOf(key);
	}

	/**
	 * @param intf the interface of the values
	 * @return the extended plugin of the interface; an empty one, kept for later additions, when
	 *         none was registered
	 */
	@SuppressWarnings("unchecked")
	public static <I> ExtendedPlugin<I> getExtendedPlugin(Class<I> intf) {
		return (ExtendedPlugin<I>) EXTENDED_PLUGINS.computeIfAbsent(intf, k -> new ExtendedPlugin<>());
	}

}
