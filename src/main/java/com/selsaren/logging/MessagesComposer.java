/*
 * Holds the message patterns for several subsystems as public string constants, along with one
 * helper that looks up a java.util.logging Logger by class name. The class keeps no state. Most
 * patterns mark their arguments with numbered placeholders such as {0} and {1}, which
 * java.text.MessageFormat and java.util.logging parameter formatting replace. Callers must
 * therefore pass arguments in the order the numbers give.
 */
package com.selsaren.logging;

import java.util.logging.Logger;

/**
 * There is the list of logging messages issued by the Composer package.
 * Messages could be localized here.
 * 
 */
public class MessagesComposer {

	// COMPOSER MESSAGES
	
	public static final String LOGGER_NAME = "syvirel.composer";
	/**
	 * Has no placeholder, so it can be logged as is without arguments.
	 */
	public static final String CONST_SETUP_ERR = "Could not setup factory constructors.";
	/**
	 * Takes two arguments: {0} is the type and {1} the parameters. For example, formatting with
	 * "Foo" and "[1, 2]" gives "An error occurred retrieving the default constructor for Foo,
	 * params=[1, 2]".
	 */
	public static final String DEF_CONST_ERR = "An error occurred retrieving the default constructor for {0}, params={1}";
	public static final String TYPE_INST_ERR = "Factory instantiation error for {0} with params {1}";	
	public static final String NO_CONST_MATCHING_PARAMS = "No constructor found for {0} with params {1}";
	public static final String CLASSPATH_PROVIDER_ERROR = "The classpath annotation provider failed to initialize scanning packages {0}" ;
	public static final String ANNOT_PARSE_ERROR = "Error parsing annotations on {0}";
	public static final String CLASS_NO_CONTRIBUTION = "The following class did not bring any contribution to the Registry: {0}";
	public static final String CLASS_INTROSPECT_ERROR = "Could not introspect classes from {0}";
	/**
	 * The class goes in {0} and its source in {1}. Swapping the two arguments would produce a
	 * misleading message.
	 */
	public static final String CLASS_JAR_INTROSPECT_ERROR = "Could not introspect class {0} from {1}.";
	public static final String PACKAGE_SCAN_ERROR = "Error scanning classes in package: {0}";
	public static final String FILE_SCAN_ERROR = "Error scanning file: {0}";
	/**
	 * {0} is the contribution being replaced and {1} the one replacing it.
	 */
	public static final String REPLACE_CONTRIB = "Replacing {0} with {1}";
	public static final String UNSUPPORTED_CONTRIB = "Unsupported contribution: {0}";
	public static final String IMPL_CLASS_NOT_FOUND = "Could not determine Quartet Type implementation class for {0}";
	public static final String PLUGIN_IMPL_CLASS_NOT_FOUND = "Could not determine Quartet Plugin implementation class for {0}";
	public static final String EXT_PLUGIN_IMPL_CLASS_NOT_FOUND = "Could not determine Quartet Extended Plugin implementation class for {0}";


	// CACHE MESSAGES
	
	public static final String EXC_PROP_EXPRESSION = "Illegal property expression: {0}.";
	/**
	 * The expression text that could not be read as an integer goes in {0}.
	 */
	public static final String EXC_INT_EXPRESSION = "Cannot parse integer expression: {0}.";
	public static final String RO_PROPERTY = "Property does not define a setter and is read-only: {0}.";
	/**
	 * Has no placeholder, so no argument is needed.
	 */
	public static final String EXC_RECOMPILE_PROP = "Compiled properties cannot be recompiled.";
	public static final String EXC_CACHE_PROPS = "Exception when loading cache properties from path: {0}.";
	public static final String EXC_CACHE_ITER = "This cache implementation does not support iterators.";
	/**
	 * {0} identifies the cache whose key set could not be read.
	 */
	public static final String EXC_CACHE_KEYSET = "Exception when retrieving the complete keySet for cache {0}.";
	public static final String EXC_CACHE_NODE = "Exception when creating a new cache node in cache {0}.";
	
	// QUERY MESSAGES
	
	public static final String EXC_QUERY = "ERROR: An exception was raised when processing the query of type {0}.\n Underlying exception: {1}.";
	/**
	 * The embedded \n splits the formatted message over two lines. The query type fills {0} and
	 * the underlying exception fills {1}.
	 */
	public static final String EXC_UNSUPPORTEDQUERY = "WRONG QUERY: The query of type {0} is unsupported. Queries supported are contained in: {1}.";
	public static final String EXC_CONTINUOUSQUERY_STOP = "An exception has been raised when stoping the continuous query {0}.";
	public static final String EXC_CONTINUOUS_QUERY = "ERROR: An exception was raised when processing the continuous query {0} of type {1}.";
	/**
	 * {1} names the interface whose extended plugin value must be registered to support the query
	 * type in {0}.
	 */
	public static final String EXC_UNSUPPORTED_ATTACHED_QUERY = "The attached query of type {0} is not supported. You must register the corresponding extended plugin value of interface: {1}.";
	public static final String EXC_UNSUPPORTED_CONTINUOUS_QUERY = "The continuous query of type {0} is not implemented. You must register the corresponding extended plugin value of interface: {1}.";
	/**
	 * Only the query name is substituted.
	 */
	public static final String EXC_CONTINUOUS_QUERY_SAME_NAME = "The continuous query with the name {0} is already registered.";
	public static final String EXC_CONTINUOUS_QUERY_REGISTRATION = "Unable to register the continuous query {0} because an exception was raised.";


	// MANAGEMENT MESSAGES
	
	public static final String UNKOWN_STATISTIC_ENABLE = "Cannot enable statistic, the following statistic is unknown: {0}.";
	/**
	 * Takes one argument, the name of the statistic that could not be found.
	 */
	public static final String UNKOWN_STATISTIC_DISABLE = "Cannot disable statistic, the following statistic is unkown: {0}.";
	public static final String UNKOWN_STATISTIC_RETRIEVAL = "Cannot retrieve statistic, the following statistic is unkown: {0}.";
	public static final String EXC_STATISTIC_RETRIEVAL = "An exception occurred when retrieving the following statistic: {0}.";
	/**
	 * {0} is the MBean name and {1} the server.
	 */
	public static final String SAME_NAME_EXC_JMX_REGISTER = "A MBean with the same name {0} already exist in server {1}";
	public static final String EXC_JMX_REGISTER = "Issue while registering MBean {0} in server {1}";
	public static final String EXC_JMX_UNREGISTER = "Issue while unregistering MBean {0} from server {1}";
	/**
	 * Needs three arguments in order: the invoked operation, its parameters, and the MBean.
	 */
	public static final String EXC_JMX_INVOKE = "An exception occurred when invoking {0} with parameters {1} on MBean {2}.";
	
	
	// COMPUTE MESSAGES
	
	public static final String EXC_EMPTY_PLUGIN = "The extended plugin associated with {0} does not exist or is empty.";
	/**
	 * {2} lists the known plugin types for the owner in {1}.
	 */
	public static final String EXC_NO_FACTORY_FOUND = "Unknown plugin type: {0}. The plugin types associated to {1} are: {2}.";
	/**
	 * {2} is a use count. MessageFormat formats a Number with locale grouping, so 1234 appears as
	 * "1,234" in an English locale.
	 */
	public static final String EXC_INJECT_EP_FACTORY_USED = "Extended plugin {0} for {1} is being injected with properties, but the underlying factory has already been used {2} times.";
	
	
	// FILTER MESSAGES
	
	public static final String EXC_FILTER_ACCESSOR_FAILED = "An error occurred when applying the accessor {0} to the input object {1}.";
	/**
	 * {0} is the condition and {1} the input object that is not Comparable.
	 */
	public static final String EXC_FILTER_NOT_COMPARABLE = "Cannot use comparison condition {0} with non comparable input object {1}.";
	public static final String EXC_FILTER_FAILED_COMPARISON = "Failed comparison of input {0} in condition {1}.";
	/**
	 * Has no placeholder.
	 */
	public static final String EXC_NOT_SINGLE_CONDITION = "A NOT condition must contain exactly one sub-condition.";
	
	
	// AGENT MESSAGES
	
	public static final String EXC_WRONG_STATE_AGENT = "Invalid agent state: expected {0} but actually is {1}.";
	public static final String EXC_AGENT_ILLEGAL_STATE = "Agent illegal state : {0}.";
	/**
	 * {2} receives the collection of allowed previous states, printed through its string form.
	 */
	public static final String EXC_AGENT_ILLEGAL_TRANSITION = "Agent illegal state transition detected: trying to change from {0} to {1} but the authorized previous states are {2}.";
	public static final String EXC_AGENT_TRANSITION = "State transition {0} => {1} failed because of an internal exception.";
	
	
	// PARSING MESSAGES
	
	public static final String EXC_FORMATTING = "Error formatting {0} with {1} on measure {2}";
	/**
	 * The failing character sequence goes in {0}.
	 */
	public static final String EXC_PARSING = "Parsing of char sequence failed: {0}";
	public static final String EXC_DATE_PARSING = "Date parsing of char sequence {0} failed. Date pattern was {1}.";
	public static final String EXC_NOT_EXPECTED_DATE = "Not expected date type ({0}). The value is {1}.";
	/**
	 * {0} is the expected length and {1} the actual one. For example, 3 and 4 give "Expected 3 but
	 * actually is 4".
	 */
	public static final String EXC_PARSE_VECTOR_LENGTH = "Parsing error: unexpected vector length. Expected {0} but actually is {1}";
	/**
	 * The escaped double quotes become literal quotes around the sequence. Double quotes have no
	 * special meaning to MessageFormat, unlike single quotes.
	 */
	public static final String EXC_PARSE_VECTOR_AT_INDEX = "Parsing error: the parsing of sequence \"{0}\" failed for vector index {1}.";
	
	
	// MAPPEDTUPLE MESSAGES
	
	public static final String MAPPEDTUPLE_NULL_TUPPLE = "The tuple in a mapped tuple cannot be null.";
	public static final String MAPPEDTUPLE_NULL_FACTORY = "The factory in a mapped tuple cannot be null.";
	/**
	 * {0} is the tuple size and {1} the property index size.
	 */
	public static final String MAPPEDTUPLE_SIZE = "The tuple ({0}) and the property index ({1}) of a mapped tuple must have the same size.";
	/**
	 * Has no placeholder.
	 */
	public static final String MAPPEDTUPPLE_NO_REMOVE = "Cannot remove an entry from a mapped tuple.";

	
	// QUERY MESSAGES

	public static final String EXC_COMPARE = "Cannot perform comparison" + " operation, a value does not implement Comparable: {0}";
	
	
	// HELPER
	
	/**
	 * Retrieve logger by class name
	 * @param cls the class to get the logger for
	 * @return a Logger
	 */
	public static Logger getLogger(Class<?> cls) {
		// Uses the fully qualified class name, so the dotted name places the logger under its
		// package's loggers in the logging hierarchy. Logger.getLogger returns the existing logger
		// for that name or creates one. A null class fails with NullPointerException at getName.
		return Logger.getLogger(cls.getName());
	}
	
}
