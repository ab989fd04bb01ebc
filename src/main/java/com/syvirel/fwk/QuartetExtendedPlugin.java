package com.syvirel.fwk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an extended plugin and names the interface of its values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QuartetExtendedPlugin {

	/**
	 * @return the interface of the values of the plugin
	 */
	Class<?> intf();

	/**
	 * @return a description of the plugin
	 */
	String description() default "";

}
