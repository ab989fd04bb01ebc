package com.selsaren.store;

/**
 * This is a class used to encode and decode type information
 * The content type is encoded on bits 12 to 15
 * Bit 8 is the array flag, bit 9 the primitive flag
 * and bit 17 the nullable flag
 *
 */
public class AttributeTypes {

	private static final int		ZONE_ATTRIBUTES			= 0x0001_0000;
	/**
	 * Factor in createType and divisor in getContentType. It equals MASK_ARRAY by value but serves
	 * only to shift the content by 8 bits.
	 */
	private static final int		ZONE_JAVATYPE			= 0x0000_0100;
	/**
	 * createType never sets this bit, so callers must OR it into a type themselves for isNullable
	 * to report true.
	 */
	private static final int		MASK_NULLABLE			= 0x00020000;
	private static final int		MASK_ARRAY				= 0x00000100;
	private static final int		MASK_PRIMITIVE			= 0x00000200;
	private static final int		MASK_CONTENT			= 0x0000F000;

	/**
	 * @param nativeType
	 *            One of the CONTENT_XXX values
	 * @param isArray
	 *            Is the attribute type an array
	 * @param isPrimitive
	 *            If the attribute type is a primitive type
	 * @return The type identifier
	 */
	public static int createType(final int nativeType,
			final boolean isArray,
			final boolean isPrimitive) {
		int type = 0;

		if (isArray) {
			type |= AttributeTypes.MASK_ARRAY;
		}

		if (isPrimitive) {
			type |= AttributeTypes.MASK_PRIMITIVE;
		}

		// nativeType is shifted up 8 bits, so a CONTENT_XXX value must keep its low nibble zero
		// and stay at or below 0xF0 to land only in bits 12 to 15. Example: CONTENT_INT 0x30
		// becomes 0x3000, and the primitive flag makes TYPE_INT 0x3200.
		type |= nativeType * AttributeTypes.ZONE_JAVATYPE;

		return type;
	}

	/**
	 * Zero content means boolean types are told apart only by their flags: TYPE_BOOLEAN is 0x200,
	 * TYPE_BOOLEAN_ARRAY is 0x100, and a bare 0 decodes to Boolean.
	 */
	public final static int CONTENT_BOOLEAN = 0x0000;

	public final static int CONTENT_INT = 0x0030;
	public final static int CONTENT_LONG = 0x0040;
	public final static int CONTENT_FLOAT = 0x0050;
	public final static int CONTENT_DOUBLE = 0x0060;
	public final static int CONTENT_STRING = 0x0090;

	public final static int TYPE_STRING = createType(CONTENT_STRING, false, false);

	public final static int TYPE_BOOLEAN = createType(CONTENT_BOOLEAN, false, true);

	public final static int TYPE_INT = createType(CONTENT_INT, false, true);
	public final static int TYPE_LONG = createType(CONTENT_LONG, false, true);
	public final static int TYPE_FLOAT = createType(CONTENT_FLOAT, false, true);
	public final static int TYPE_DOUBLE = createType(CONTENT_DOUBLE, false, true);

	public final static int TYPE_DOUBLE_ARRAY = createType(CONTENT_DOUBLE, true, false);
	public final static int TYPE_FLOAT_ARRAY = createType(CONTENT_FLOAT, true, false);
	public final static int TYPE_LONG_ARRAY = createType(CONTENT_LONG, true, false);
	public final static int TYPE_INT_ARRAY = createType(CONTENT_INT, true, false);
	public final static int TYPE_STRING_ARRAY = createType(CONTENT_STRING, true, false);
	public final static int TYPE_BOOLEAN_ARRAY = createType(CONTENT_BOOLEAN, true, false);

	/**
	 * @param type An encoded type
	 * @return The content type encoded in the type
	 */
	final public static int getContentType(final int type) {
		// Flag bits are dropped and the content moved back down. Example: TYPE_DOUBLE_ARRAY 0x6100
		// masks to 0x6000 and divides to 0x60, CONTENT_DOUBLE.
		return (type & AttributeTypes.MASK_CONTENT) / AttributeTypes.ZONE_JAVATYPE;
	}

	/**
	 * @param type
	 *            An encoded type
	 * @return Is the type a primitive type ?
	 */
	final public static boolean isPrimitive(final int type) {
		return (type & AttributeTypes.MASK_PRIMITIVE) != 0;
	}

	/**
	 * @param type An encoded type
	 * @return Is the type nullable?
	 */
	final public static boolean isNullable(final int type) {
		return (type & AttributeTypes.MASK_NULLABLE) != 0;
	}

	/**************************************/
	/** Field type utility functions **/
	/**************************************/

	/**
	 * @param type
	 *            An encoded type
	 * @return Is the type an array type ?
	 */
	final public static boolean isArray(final int type) {
		return (type & AttributeTypes.MASK_ARRAY) != 0;
	}

	/**
	 * @param type according to AttributeTypes.TYPE_XXX
	 * @return a string with the type name
	 */
	final public static String getTypeString(final int type) {
		return getTypeClass(type).getSimpleName();
	}

	public final static String getContentTypeString(final int type) {
		final String typeStr = AttributeTypes.getTypeString(type);
		if (AttributeTypes.isArray(type)) {
			// Array simple names end in "[]", so "double[]" becomes "double".
			return typeStr.substring(0, typeStr.length() - 2);
		} else {
			return typeStr;
		}
	}

	/**
	 * @param type according to AttributeTypes.TYPE_XXX
	 * @return the class of the type
	 */
	final public static Class<?> getTypeClass(final int type) {
		final int contentType = getContentType(type);

		// Arrays ignore the primitive flag. Every array type maps to a primitive array class
		// except String[].
		if (AttributeTypes.isArray(type)) {
			switch (contentType) {
			case CONTENT_DOUBLE:
				return double[].class;
			case CONTENT_FLOAT:
				return float[].class;
			case CONTENT_LONG:
				return long[].class;
			case CONTENT_INT:
				return int[].class;
			case CONTENT_STRING:
				return String[].class;
			case CONTENT_BOOLEAN:
				return boolean[].class;
			default:
				throw new IllegalArgumentException("Unknown content type: " + contentType + ".");
			}
		}

		switch (contentType) {
		case CONTENT_DOUBLE:
			return AttributeTypes.isPrimitive(type) ? double.class : Double.class;
		case CONTENT_FLOAT:
			return AttributeTypes.isPrimitive(type) ? float.class : Float.class;
		case CONTENT_LONG:
			return AttributeTypes.isPrimitive(type) ? long.class : Long.class;
		case CONTENT_INT:
			return AttributeTypes.isPrimitive(type) ? int.class : Integer.class;
		case CONTENT_BOOLEAN:
			return AttributeTypes.isPrimitive(type) ? boolean.class : Boolean.class;
		case CONTENT_STRING:
			// String has no primitive form, so the primitive flag makes no difference here.
			return String.class;
		// Any content nibble other than the six CONTENT_XXX values is rejected.
		default:
			throw new IllegalArgumentException("Unknown content type: " + contentType + ".");
		}
	}

	public static String toString(final int type) {
		final String content = AttributeTypes.getContentTypeString(type);
		final String arraySuffix = AttributeTypes.isArray(type) ? "[]" : "";
		final String nullable = AttributeTypes.isNullable(type) ? "Nullable " : "";
		// Example: TYPE_INT with the nullable bit gives "Nullable int", and TYPE_STRING_ARRAY
		// gives "String[]".
		return nullable + content + arraySuffix;
	}

	public static String toString(final int[] types) {
		final StringBuilder builder = new StringBuilder();
		// A null array yields an empty string. Entries are numbered and separated by newlines,
		// e.g. "0: String\n1: int".
		if (types != null) {
			for (int i = 0; i < types.length; ++i) {
				if (i > 0) {
					builder.append('\n');
				}
				builder.append(i).append(": ").append(AttributeTypes.toString(types[i]));
			}
		}
		return builder.toString();
	}
}
