package com.selsaren.util.impl;

/**
 * Tiny class to help building {@link Object#toString()} method.<br>
 * <br>
 * Create an instance as follows:<br>
 *
 * <pre>
 * public String toString() {
 * 	return new QfsToStringBuilder(this).append("age", 42).append("name", name).toString();
 * }
 * </pre>
 * <p>
 * This will produce a result like: "MyClass [age=42, name=value2]". Fields with a {@code null} value are omitted. If
 * you don't want to have one of the fields to appear just remove it from the {@link #append(String, Object)} calls.
 */
public class QfsToStringBuilder {
  protected static final String KEY_VALUE_SEPARATOR = "=";
  protected static final String SEPARATOR = ", ";

  protected final StringBuilder sb;
  protected boolean hasValue = false;

  public QfsToStringBuilder(final Object o) {
    sb = new StringBuilder().append(o.getClass().getSimpleName()).append(" [");
  }

  public QfsToStringBuilder append(final String key, final Object value) {
    if (value != null) {
      hasValue = true;
      // Null values are skipped entirely. Each pair is followed by a separator, and toString trims
      // the trailing one.
      sb.append(key).append(KEY_VALUE_SEPARATOR).append(value).append(SEPARATOR);
    }

    return this;
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString() {
    String toStringValue = sb.toString();

    if (hasValue) {
      // Trimmed only when something was appended: "MyClass [age=42, " becomes "MyClass [age=42]",
      // and with no values the result is "MyClass []". sb itself is not modified, so further
      // appends remain possible.
      toStringValue = toStringValue.substring(0, toStringValue.length() - SEPARATOR.length());
    }

    toStringValue += "]";

    return toStringValue;
  }

}
