package de.brirotra.jdbc.adabasd.server;

import de.brirotra.jdbc.adabasd.debug.Debug;

/**
 * ShortFieldInfo is a small structure to hold all information about a field
 * returned by external Adabas.
 */
public class ShortFieldInfo {
	
	byte mode, inOutType, type;
	short length;
	byte frac;
	short inOutLength;
	short bufpos;
	short longpos;
	
	/**
	 * The flag is static, so switching it traces isOutField calls for every instance at once.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Constructor for instance that is NOT LongByte. Attribute <code>longpos</code> is
	 * set to 0.
	 * @param mode
	 * @param inOutType 0 = IN field
	 * @param type
	 * @param length
	 * @param frac
	 * @param inOutLength if a byte contains a negative value add 256 to make it positive
	 * @param bufpos
	 */
	public ShortFieldInfo( byte mode,
						   byte inOutType,
						   byte type,
						   short length,
						   byte frac,
						   byte inOutLength,
						   short bufpos ) {
		this.mode = mode;
		this.inOutType = inOutType;
		this.type = type;
		this.length = length;
		this.frac = frac;
		// The length arrives as a signed byte, and adding 256 to negatives reads it as unsigned 0
		// to 255. For example, -1 becomes 255 and -128 becomes 128.
		this.inOutLength = (inOutLength<0) ? (short)(inOutLength+256) : (short)inOutLength;
		this.bufpos = bufpos;
		this.longpos = 0;
	}
	
	/**
	 * Constructor for instance that IS LongByte. Attribute <code>longpos</code> is
	 * set according to LongByte.
	 * @param mode
	 * @param inOutType 0 = IN field
	 * @param type
	 * @param length
	 * @param frac
	 * @param inOutLength if a byte contains a negative value add 256 to make it positive
	 * @param bufpos
	 * @param longpos
	 */
	public ShortFieldInfo( byte mode,
						   byte inOutType,
						   byte type,
						   short length,
						   byte frac,
						   byte inOutLength,
						   short bufpos,
						   short longpos ) {
		this.mode = mode;
		this.inOutType = inOutType;
		this.type = type;
		this.length = length;
		this.frac = frac;
		// Same unsigned widening as the other constructor, so both produce inOutLength in 0 to
		// 255.
		this.inOutLength = (inOutLength<0) ? (short)(inOutLength+256) : (short)inOutLength;
		this.bufpos = bufpos;
		this.longpos = longpos;
	}
	
	public byte getType() {
		return this.type;
	}
	
	public byte getFrac() {
		return this.frac;
	}
	
	/**
	 * Any positive inOutType counts as an out field. Zero and negative values count as in fields.
	 */
	public boolean isOutField() {
		if ( DEBUG ) Debug.println( this, "isOutField(): inOutType = " + inOutType );
		if ( inOutType > 0 ) return true;
		else return false;
	}
	
	public String toString() {
		return "ShortFieldInfo [ " +
				"mode=" + mode + " " +
				"inOutType=" + inOutType +
				" type=" + type + " " +
				"length=" + length + " " +
				"frac=" + frac + " " +
				"inOutLength=" + inOutLength + " " +
				"bufpos=" + bufpos + " " +
				"longpos=" + longpos +
				"]";
	}
}
