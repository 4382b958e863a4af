/*
 * Holds the description of one result field (name, numeric type code, length, fractional digits,
 * in/out length and buffer position) and translates the type code into a java.sql.Types value or a
 * type-name string. An instance is built either from explicit values or by copying a
 * ShortFieldInfo and adding a name. Both translations throw SQLException for any code without a
 * case, including UNKNOWN.
 */
package de.brirotra.jdbc.adabasd.server;

import java.sql.SQLException;

/**
 * FieldInfo is a small structure to hold all information about a field
 * returned by external Adabas.
 */
public class FieldInfo {
	
	String name;
	/**
	 * Holds one of the type-code constants below; getSqlTypeName switches on it, while getSqlType
	 * takes a code as a parameter.
	 */
	byte type;
	
	public static final byte FIXED_NUMBER   =  0;
	public static final byte FLOAT_NUMBER   =  1;
	public static final byte CHAR           =  2;
	public static final byte BYTE           =  3;
	public static final byte DATE           =  4;
	public static final byte TIME           =  5;
	public static final byte BUFFER         =  6;
	public static final byte VIRT_FLOAT     =  7;
	public static final byte TIMESTAMP      =  8;
	public static final byte LONG           = 11;
	public static final byte LONGBYTE       = 12;
	public static final byte SMALLINT       = 15;
	public static final byte INTEGER        = 16;
	public static final byte VARCHAR        = 17;
	public static final byte BOOLEAN        = 23;
	/**
	 * UNKNOWN has no case in either switch, so a field with this code makes both mapping methods
	 * throw.
	 */
	public static final byte UNKNOWN        = 24;
	
	short length;
	byte frac;
	short inOutLength;
	short bufpos;
	
	/** Size of a fieldinfo structure in null result buffer */
	static final int SIZE = 24;
	
	public FieldInfo( String name,
					  byte type,
					  short length,
					  byte frac,
					  short inOutLength,
					  short bufpos ) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.frac = frac;
		this.inOutLength = inOutLength;
		this.bufpos = bufpos;
	}
	
	/**
	 * Copies every ShortFieldInfo attribute except mode, inOutType and longpos, which this class
	 * does not hold.
	 */
	public FieldInfo( String name, ShortFieldInfo sfi ) {
		this.name = name;
		this.type = sfi.type;
		this.length = sfi.length;
		this.frac = sfi.frac;
		this.inOutLength = sfi.inOutLength;
		this.bufpos = sfi.bufpos;
	}
	
	/**
	 * Several codes share a result: FLOAT_NUMBER and VIRT_FLOAT both give DOUBLE, and BUFFER, LONG
	 * and LONGBYTE all give LONGVARBINARY, so the original code cannot be recovered from the
	 * return value.
	 */
	public static int getSqlType( byte fieldtype ) throws SQLException {
		switch( fieldtype ) {
			case FIXED_NUMBER: return java.sql.Types.NUMERIC;
			case FLOAT_NUMBER: return java.sql.Types.DOUBLE;
			case VIRT_FLOAT:   return java.sql.Types.DOUBLE;
			case CHAR    : return java.sql.Types.CHAR;
			case VARCHAR : return java.sql.Types.VARCHAR;
			case BYTE    : return java.sql.Types.VARBINARY;
			case BUFFER  : return java.sql.Types.LONGVARBINARY;
			case LONG    : return java.sql.Types.LONGVARBINARY;
			case LONGBYTE: return java.sql.Types.LONGVARBINARY;
			case DATE : return java.sql.Types.DATE;
			case TIME : return java.sql.Types.TIME;
			case TIMESTAMP : return java.sql.Types.TIMESTAMP;
			case SMALLINT   : return java.sql.Types.SMALLINT;
			case INTEGER   : return java.sql.Types.INTEGER;
			// Code 23 maps to BIT, not BOOLEAN.
			case BOOLEAN   : return java.sql.Types.BIT;
			default:
				// Reached for UNKNOWN (24) and for codes with no constant, such as 9 or 10.
				throw new SQLException( "Internal Error: Unknown Adabas-D Fieldtype" );
		}
	}
	
	public String getSqlTypeName() throws SQLException {
		switch( type ) {
			case FIXED_NUMBER: return "FIXED";
			case FLOAT_NUMBER: return "FLOAT";
			case VIRT_FLOAT  : return "FLOAT";
			case CHAR    : return "CHAR";
			case VARCHAR : return "VARCHAR";
			// BYTE is named CHAR here, while getSqlType reports it as VARBINARY.
			case BYTE    : return "CHAR";
			case BUFFER  : return "LONG";
			case LONG    : return "LONG";
			case LONGBYTE: return "LONG";
			case DATE : return "DATE";
			case TIME : return "TIME";
			case TIMESTAMP : return "TIMESTAMP";
			case SMALLINT   : return "SMALLINT";
			case INTEGER   : return "INTEGER";
			case BOOLEAN   : return "BOOLEAN";
			default:
				throw new SQLException( "Internal Error: Unknown Adabas-D Fieldtype" );
		}
	}
	
	/**
	 * Prints type as its raw number, for example type=16 for INTEGER.
	 */
	public String toString() {
		return "FieldInfo [ " +
				"name='" + name + "' " +
				"type=" + type + " " +
				"length=" + length + " " +
				"frac=" + frac + " " +
				"inOutLength=" + inOutLength + " " +
				"bufpos=" + bufpos + " " +
				"]";
	}
}
