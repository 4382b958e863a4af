/*
 * Builds the input data part of a request packet for a statement's parameters. Each setter looks
 * up the parameter's ShortFieldInfo, checks that its type fits, writes an indicator byte at
 * bufpos-1 and writes the value from bufpos on into the shared inValues packet. Long values (LONG,
 * LONGBYTE, BUFFER) get a descriptor in that buffer, with as much data as fits appended after the
 * fixed fields; the rest, or the whole value, is queued in blobsToSend. After the packet from
 * getAsPacket is sent, the caller passes each server reply to getNextBlobPacket while
 * isMoreBlobDataAvailable is true, and each call returns one follow-up packet carrying the next
 * chunk of the first queued blob. blobPacketsSent and blobDescriptors carry state between those
 * calls, and getAsPacket and clearParameters reset it.
 */
package de.brirotra.jdbc.adabasd.server;

import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class AInputServer  {
	/**
	 * One ShortFieldInfo per input parameter, in parameter order; the setters reach an entry with
	 * id-1.
	 */
	Vector				shortFieldInfos;
	Packet				inValues;
	/**
	 * Blob values still to be sent after the statement packet; getNextBlobPacket always works on
	 * the first element.
	 */
	Vector				blobsToSend; 
	/**
	 * Copy of the 33-byte long descriptors from the first reply; the entry at the front belongs to
	 * the first queued blob.
	 */
	private Packet				blobDescriptors;
	/**
	 * Calls to getNextBlobPacket since the last reset; the value 1 selects reply offset 11, and
	 * later calls use offset 0.
	 */
	int					blobPacketsSent;
	public static boolean 		DEBUG = false;
	
	public AInputServer( Vector shortFieldInfos ) {
		this.shortFieldInfos = shortFieldInfos;
		// The size of the data part is the end of the field that reaches furthest into the buffer.
		int		datapartLength = 0;
		boolean unicodeUsed    = false;
		for( Enumeration e = this.shortFieldInfos.elements(); e.hasMoreElements(); ) {
			ShortFieldInfo 	sfi = (ShortFieldInfo) e.nextElement();
			// A LONG or LONGBYTE field anywhere selects the setString-built packet below instead
			// of the sized constructor.
			if( sfi.type == FieldInfo.LONG || sfi.type == FieldInfo.LONGBYTE )
				unicodeUsed = true;
			// fieldLen counts the indicator byte: it is inOutLength when that is given, else
			// length plus one.
			int		fieldLen = 0;
			if( sfi.inOutLength > 0 )
				fieldLen = sfi.inOutLength;
			else
				fieldLen = sfi.length + 1;
			// With bufpos 1, length 10 and inOutLength 0, fieldLen is 11 and the data part is 11
			// bytes: the indicator at 0 and the data at 1..10.
			if( datapartLength < sfi.bufpos + fieldLen - 1 )
				datapartLength = sfi.bufpos + fieldLen - 1;
		}
		if( DEBUG )
			Debug.println(this, "Data part length = " + datapartLength);
		// Both paths size the buffer to datapartLength and fill it with 0xff, the byte setNull
		// writes as NULL indicator, so a parameter never set starts out marked NULL.
		if( unicodeUsed ) {
			inValues = new Packet();
			inValues.setString( 0, "",  (char) 0xff, datapartLength );
		} else
			inValues  = new Packet( datapartLength, (byte)0xff );
		blobsToSend = new Vector( );
	}
	
	public Packet getAsPacket() {
		blobPacketsSent = 0; // each execution takes the long descriptors from its own reply
		return inValues;
	}
	
	public void setNull( int id, int sqltype ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		// id is 1-based; only the upper bound is checked before indexing at id-1.
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt( id-1 );
		int 			len = 0;
		switch( sfi.type ) {
		// 32 bytes covers the whole long descriptor that setBlob writes at bufpos..bufpos+31.
		case FieldInfo.LONG: case FieldInfo.LONGBYTE:	
			len = 32;
			break;
		default:
			// inOutLength includes the indicator byte, hence the minus one; otherwise length is
			// the value size.
			if( sfi.inOutLength != 0 )
				len = sfi.inOutLength - 1;
			else
				len = sfi.length;
			break;
		}
		inValues.setByte( sfi.bufpos-1, (byte)(0xff)); // indicate NULL-Value
		for( int i=0; i<len; i++ ) {
			inValues.setByte( sfi.bufpos+i, (byte) 0);
		}
	}
	
	public void setBoolean( int id, boolean x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Boolean", id, sfi.type == FieldInfo.BOOLEAN );
 		inValues.setByte( sfi.bufpos-1, (byte)0); 		// indicate NOT NULL-Value;
 		// bufpos-1+1 is bufpos, the single value byte right after the indicator.
 		inValues.setByte( sfi.bufpos-1+1, (byte) (x? 1: 0) );
	}
	
	public void setByte( int id, byte x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Byte", id, 
				(sfi.type == FieldInfo.FIXED_NUMBER ||
				sfi.type == FieldInfo.FLOAT_NUMBER ||
				sfi.type == FieldInfo.INTEGER ||
				sfi.type == FieldInfo.SMALLINT ||
				sfi.type == FieldInfo.BOOLEAN)
				&& sfi.frac == 0);							// but not fractional digits
 		inValues.setByte( sfi.bufpos-1, (byte)0); 		// indicate NOT NULL-Value;
 		// setVDN returns 2 when the integer digits do not fit; it then writes nothing.
 		if( inValues.setVDN( sfi.bufpos-1+1, x, sfi.length, sfi.frac ) == 2 )
 			throw new SQLException( "Value does not fit into inputfield " + id );
	}
	
	public void setLong( int id, long x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Long", id, 
				(sfi.type == FieldInfo.FIXED_NUMBER ||
				sfi.type == FieldInfo.FLOAT_NUMBER ||
				sfi.type == FieldInfo.INTEGER ||
				sfi.type == FieldInfo.SMALLINT ||
				sfi.type == FieldInfo.BOOLEAN)
				&& sfi.frac == 0);							// but not fractional digits
 		inValues.setByte( sfi.bufpos-1, (byte)0); // indicate NOT NULL-Value;
 		// The fraction argument is fixed at 0, because the check above rejects fields with
 		// fractional digits.
 		if( inValues.setVDN( sfi.bufpos-1+1, x, sfi.length, 0 ) == 2 )
 			throw new SQLException( "Value does not fit into inputfield " + id );
	}
	
	public void setDouble( int id, double x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Double", id, sfi.type == FieldInfo.FIXED_NUMBER || sfi.type == FieldInfo.FLOAT_NUMBER );
 		inValues.setByte( sfi.bufpos-1, (byte)0); // indicate NOT NULL-Value;
 		int state;
 		// FIXED fields are encoded with their declared fraction digits, while FLOAT fields pass -1
 		// in its place.
 		if( sfi.type == FieldInfo.FIXED_NUMBER )
 			state = inValues.setVDN( sfi.bufpos-1+1, x, sfi.length, sfi.frac );
 		else
 			state = inValues.setVDN( sfi.bufpos-1+1, x, sfi.length, -1 ); // Float value
 		if( state == 2 )
 			throw new SQLException( "Value does not fit into inputfield " + id );
	}
	
	public void setBigDecimal( int id, BigDecimal x) throws SQLException {
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		// Goes through doubleValue, so the type check and fit test of setDouble apply.
		setDouble( id, x.doubleValue() );
	}
	
	public void setString(int id, String x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		switch( sfi.type ) {
		case FieldInfo.CHAR:	case FieldInfo.VARCHAR:  // CHAR ASCII
 			// Character fields mark NOT NULL with 32, while numeric and byte fields use 0; both
 			// differ from the 0xff NULL mark.
 			inValues.setByte( sfi.bufpos-1, (byte)32); 		// indicate NOT NULL-Value;
 			// The text is written from bufpos, padded with spaces up to the declared length.
 			inValues.setString( sfi.bufpos-1+1, x, (char)32, sfi.length );
			break;
		case FieldInfo.BYTE:	// CHAR BYTE
 			if( DEBUG )
 				Debug.println(this, "sfi.bufpos = " + sfi.bufpos);
 			if( DEBUG )
 				Debug.println(this, "sfi.length = " + sfi.length);
 			if( DEBUG )
 				Debug.println(this, "x          = <" + x + ">");
 			if( DEBUG )
 				Debug.println(this, "x.length() = " + x.length() );
 			inValues.setByte( sfi.bufpos-1, (byte)0); 		// indicate NOT NULL-Value;
 			// the string holds two hex digits per byte
 			int len = x.length()/2;
 			// len counts whole digit pairs, so an odd trailing digit is ignored: '0A1' gives len
 			// 1.
 			if( len > sfi.length )
 				throw new SQLException( "String is too long" );
 			if( DEBUG )
 				Debug.println(this, "len        = " + len);
 			
 			byte[] buf = new byte[len];
 			for( int i=0; i<len; i++ ) {
 				// Each pair yields 0..255, which is folded into signed byte range: 'FF' gives 255
 				// and is stored as -1, while '1A' gives 26.
 				int b = 16*getHex(x.charAt(2*i)) + getHex(x.charAt(2*i+1));
 				buf[i] = (byte)(b > 127 ?  b-256 : b ); 				
 			}
 			if( DEBUG ) 
 				for( int i=0; i<len; i++ ) 
 					Debug.println(this, "buf["+i+"]  = " + buf[i] );
 			// The decoded bytes are written from bufpos, padded with 0 up to the field length.
 			inValues.setByteArray( sfi.bufpos, buf, (byte)0, sfi.length);
			break;
		case FieldInfo.BUFFER:  // LONG
		case FieldInfo.LONG: case FieldInfo.LONGBYTE: // Unicode LONG
 			// getBytes uses the platform default charset; the length passed on is the byte count.
 			byte[] xb = (x.getBytes());
			// String data for long columns takes the same blob path as setBytes.
			setBlob( sfi, xb.length, xb, null );
			break;
		default:
			checkType( "String", id, false );
		}
	}
	
	/**
	 * Maps one hexadecimal digit in either case to 0..15; any other character raises SQLException.
	 */
	private short getHex(char x) throws SQLException {
		short n = 0;
		switch( x ) {
			case '0': n =  0; break;
			case '1': n =  1; break;
			case '2': n =  2; break;
			case '3': n =  3; break;
			case '4': n =  4; break;
			case '5': n =  5; break;
			case '6': n =  6; break;
			case '7': n =  7; break;
			case '8': n =  8; break;
			case '9': n =  9; break;
			case 'A': case 'a': n =  10; break;
			case 'B': case 'b': n =  11; break;
			case 'C': case 'c': n =  12; break;
			case 'D': case 'd': n =  13; break;
			case 'E': case 'e': n =  14; break;
			case 'F': case 'f': n =  15; break;
			default:
				throw new SQLException( "Hex string expected");
		}
		return n;
	}
	
	
	public void setBytes( int id, byte[] x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		switch( sfi.type ) {
		case FieldInfo.CHAR:	case FieldInfo.VARCHAR:  // CHAR ASCII
 			inValues.setByte( sfi.bufpos-1, (byte)32); 		// indicate NOT NULL-Value;
 			// new String(x) decodes the bytes with the platform default charset before the
 			// space-padded write.
 			inValues.setString( sfi.bufpos-1+1, new String(x), (char)32, sfi.length );
			break;
		case FieldInfo.BYTE:	// CHAR BYTE
 			inValues.setByte( sfi.bufpos-1, (byte)0); 		// indicate NOT NULL-Value; 			
 			// Raw bytes go in unchanged, padded with 0 up to the field length.
 			inValues.setByteArray( sfi.bufpos, x, (byte)0, sfi.length);
			break;
		case FieldInfo.BUFFER:  // LONG
		case FieldInfo.LONG: case FieldInfo.LONGBYTE: // Unicode LONG
			setBlob( sfi, x.length, x, null );
			break;
		default:
			checkType( "Bytes", id, false );
		}
	}

	/**
	 * Writes the long descriptor for sfi into inValues, appends inline data at the current packet
	 * end when there is room, and queues a Blob for anything left over; callers pass either x or
	 * is, with the other null.
	 */
	private void setBlob( ShortFieldInfo sfi, int len, byte[] x, InputStream is ) throws SQLException {
		short vallen = 0;
		// Inline data starts where the packet currently ends, after the fixed fields and any
		// inline data of earlier blobs.
		int blobpos = inValues.getLength();
		if( DEBUG )
			Debug.println( this, "blobpos              = " + blobpos );
		byte valmode = 0;
		// With blobpos 1000, a 5000-byte value gives 6012 < 8240 and goes fully inline (0x02),
		// while a 10000-byte value gives 11012 and is split (0x00); if blobpos+12 already reaches
		// 8240, nothing goes inline (0x03).
		if( blobpos+12 < 8240 ) {
			if( blobpos+len+12 < 8240 ) {
				// Data fit into this packet
				valmode = 0x02; 
				vallen  = (short) len;
			} else {
				// 	Data does not fit into this packet:
				// 	the bytes that fit are written immediately,
				// 	the rest has to be written in separate packets
				valmode = 0x00;
				// The queued Blob receives vallen, the number of bytes placed inline; in the 0x03
				// case it receives 0.
				vallen  = (short) (Packet.MAXSIZE-blobpos-12-40); // Hopefully fits all...
				// Queue the blob data for the following packets
				if( x != null)
					blobsToSend.addElement( new Blob( x, vallen, sfi ) );
				else
					blobsToSend.addElement( new Blob( is, len, vallen, sfi ) );
			}
		} else {
		// 	Data does not fit into this packet:
		// 	all bytes have to be written in separate packets
			valmode = 0x03;
			// Queue the blob data for the following packets
			if( x != null)
				blobsToSend.addElement( new Blob( x, (short)0, sfi ) );
			else
				blobsToSend.addElement( new Blob( is, len, (short)0, sfi ) );
		}
		if( DEBUG ) {
			String st = "AInputServer.setBlob(" + ( x != null ? "String/Bytes" : "InputStream") + "): ";
			Debug.println( this, st +  "valmode = " + valmode );
			Debug.println( this, st +  "vallen  = " + vallen );
			Debug.println( this, st +  "blobpos = " + blobpos );
		}
		try {
			// NULL indicator
			inValues.setByte( sfi.bufpos-1, (byte)0);
			// Clear the descriptor
			for( int i=0; i<28; i++ ) {
				inValues.setByte( sfi.bufpos+i, (byte)0 );
			}
			// Position of the immediate data
			inValues.setShort( sfi.bufpos+28, (short)(blobpos+1+12) );
			// Byte 27 of descriptor
			inValues.setByte(  sfi.bufpos+27, valmode);		
			// Length of the immediate data
			inValues.setShort( sfi.bufpos+30, vallen );
			// Write immediate data (if any) into the packet
			if( blobpos>0 ) {
				// In the 0x03 case vallen is 0, so no data goes inline.
				if( x != null )
					inValues.setByteArray( blobpos, x, vallen );
				else {
					try {
						byte buf[] = new byte[vallen];
						// Reads until vallen bytes are in; a stream that ends before that ends in
						// the SQLException below.
						int  len2  = 0;
						for( int n; len2 < vallen && (n = is.read( buf, len2, vallen - len2 )) > 0; len2 += n );
						if( len2 != vallen )
							throw new SQLException( "Could only read " + len2 + " Bytes from " + is.toString() + "instead of " + vallen + " Bytes!" );
						inValues.setByteArray( blobpos, buf, vallen );
					} catch( IOException e) {
						e.printStackTrace();
						throw new SQLException( "IOException while reading from" + is.toString() );
					}
				}
			}
		} catch( RTEException e ) {
			// Packet write failures are turned into SQLException, so callers only deal with one
			// exception type.
			throw new SQLException( "Internal error: RTEException while constructing blob-packet" );
		}
	}
	
	public void setDate(int id, Date x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Date", id, 
				sfi.type == FieldInfo.DATE ||
				sfi.type == FieldInfo.CHAR /* CHAR(ASCII) */ ||
				sfi.type == FieldInfo.VARCHAR /* VARCHAR(ASCII) */ ||
				sfi.type == FieldInfo.TIMESTAMP );
 		inValues.setByte( sfi.bufpos-1, (byte)32); // indicate NOT NULL-Value;
 		// A TIMESTAMP field gets the yyyy-mm-dd text with a midnight time of six fractional digits
 		// appended; other fields get the date text alone.
 		if( sfi.type == FieldInfo.TIMESTAMP ) {
 			String y = x.toString() + " 00:00:00.000000";
 			inValues.setString( sfi.bufpos, y, (char)32, sfi.length );
 		} else
 			inValues.setString( sfi.bufpos, x.toString(), (char)32, sfi.length );
	}
	
	public void setTime(int id, Time x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Time", id, 
				sfi.type == FieldInfo.TIME ||
				sfi.type == FieldInfo.CHAR /* CHAR(ASCII) */ ||
				sfi.type == FieldInfo.VARCHAR /* VARCHAR(ASCII) */ ||
				sfi.type == FieldInfo.TIMESTAMP );
 		inValues.setByte( sfi.bufpos-1, (byte)32); // indicate NOT NULL-Value;
 		if( sfi.type == FieldInfo.TIMESTAMP ) {
 			// The stored value depends on the moment of the call as well as on x.
 			Calendar cal = new GregorianCalendar();
 			// The date part is the current year and month with day 01. Calendar months are
 			// zero-based, hence +1; the month is padded to two digits.
 			String y = cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) < 9 ? "-0" : "-") + (cal.get(Calendar.MONTH) + 1) + "-01 " + x.toString();
 			inValues.setString( sfi.bufpos, y, (char)32, sfi.length );
 		} else
 			inValues.setString( sfi.bufpos, x.toString(), (char)32, sfi.length );
	}

	public void setTimestamp(int id, Timestamp x ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		checkType( "Timestamp", id, 
				sfi.type == FieldInfo.TIMESTAMP ||
				sfi.type == FieldInfo.DATE ||
				sfi.type == FieldInfo.TIME ||
				sfi.type == FieldInfo.CHAR /* CHAR(ASCII) */ ||
				sfi.type == FieldInfo.VARCHAR /* VARCHAR(ASCII) */ );
 		inValues.setByte( sfi.bufpos-1, (byte)32); // indicate NOT NULL-Value;
 		// Timestamp.toString() has the form yyyy-mm-dd hh:mm:ss.f..., so characters 11 to 18 are
 		// the hh:mm:ss part kept for a TIME field.
 		if( sfi.type != FieldInfo.TIME )
 			inValues.setString( sfi.bufpos, x.toString(), (char)32, sfi.length );
 		else
 			inValues.setString( sfi.bufpos, x.toString().substring(11,19), (char)32, sfi.length );
	}
	
	public void setStream(int id, InputStream x, int length ) throws SQLException {
		if( id > shortFieldInfos.size())
			throw new SQLException( "No inputfield with index " + id);
		if( x == null ) {
			setNull( id, 0 );
			return;
		}
		ShortFieldInfo sfi = (ShortFieldInfo) shortFieldInfos.elementAt(id-1);
		switch( sfi.type ) {
		case FieldInfo.CHAR:	case FieldInfo.VARCHAR:  // CHAR/VARCHAR ASCII
			// The read is clipped to the field length and repeated until that many bytes are in or
			// the stream ends; only the bytes read are stored.
			if( length > sfi.length )
				length = sfi.length;
			byte buf[] = new byte[length];
			int  read  = 0;
			try {
				for( int n; read < length && (n = x.read( buf, read, length - read )) > 0; read += n );
			} catch( IOException e) {
				e.printStackTrace();
				throw new SQLException( "IOException while reading from" + x.toString() );
			}
 			inValues.setByte( sfi.bufpos-1, (byte)32); 		// indicate NOT NULL-Value;
 			// The bytes are decoded with the platform charset; a stream that ends early leaves a
 			// shorter, space-padded value.
 			inValues.setString( sfi.bufpos-1+1, new String(buf, 0, read), (char)32, sfi.length );
			break;
		case FieldInfo.BUFFER:  // LONG 
		case FieldInfo.LONG: case FieldInfo.LONGBYTE: // Unicode LONG
 			// Only the inline part is read now, and getNextBlobPacket reads the rest through the
 			// queued Blob, so the stream has to stay open until all blob packets are built.
 			setBlob( sfi, length, null, x );
			break;
		default:
			checkType( "Stream", id, false );
		}	
	}
	
	/**
	 * Hands the value on to the setter for its Java class; a null value goes to setNull.
	 */
	public void setObject(int id, Object x, int targetSqlType, int scale ) throws SQLException {		
		// Short, Integer and Long share setLong, and Float and Double share setDouble.
		if( x == null )
			setNull( id, targetSqlType );
		else if( x instanceof Boolean )
			setBoolean( id, ((Boolean) x).booleanValue() );
		else if( x instanceof Byte )
			setByte( id, ((Byte) x).byteValue() );
		else if( x instanceof Short || x instanceof Integer || x instanceof Long )
			setLong( id, ((Number) x).longValue() );
		else if( x instanceof Float || x instanceof Double )
			setDouble( id, ((Number) x).doubleValue() );
		else if( x instanceof BigDecimal )
			setBigDecimal( id, (BigDecimal) x );
		else if( x instanceof String )
			setString( id, (String) x );
		else if( x instanceof byte[] )
			setBytes( id, (byte[]) x );
		else if( x instanceof Date )
			setDate( id, (Date) x );
		else if( x instanceof Time )
			setTime( id, (Time) x );
		else if( x instanceof Timestamp )
			setTimestamp( id, (Timestamp) x );
		else
			throw new SQLException( "Not yet implemented ");
	}

	/**
	 * Sets every parameter back to NULL, as a new AInputServer starts; the field descriptions stay.
	 */
	public void clearParameters() throws SQLException {		
		// A throwaway AInputServer reuses the constructor's sizing and 0xff fill, which also drops
		// inline blob data appended past the fixed fields.
		inValues           = new AInputServer( shortFieldInfos ).inValues;
		// Queued blobs and the packet counter are reset as well, so no blob from the previous
		// parameter set is sent again.
		blobsToSend        = new Vector( );
		blobPacketsSent    = 0;
	}
	
	/** Indicates if at least one blob is pending to be written
	 * 
	 */
	public boolean isMoreBlobDataAvailable() {
		if( DEBUG )
			Debug.println( this,"AInputServer.isMoreBlobDataAvailable(): blobsToSend.size()==" + blobsToSend.size() );
		if( blobsToSend.size() <= 0 )
			return false;
		else
			return true;
	}
	
	/** Returns the next packet with blob data as a Packet (constructed to be sent to the server)
	 * 
	 */
	public Packet getNextBlobPacket( Packet outp ) throws SQLException {
		Packet p;
		if( !isMoreBlobDataAvailable() ) 
			return null;
		try {
			int answerpos;
			// Offset 11 holds the descriptor count in the reply to the statement packet, and
			// offset 0 holds it in replies to blob packets.
			blobPacketsSent++;
			if( blobPacketsSent > 1 )
				answerpos = 0;
			else 
				answerpos = 11;
			short pcount     = 0;
			short blobAnswerCount = 0;
			// A reply too short to hold the count leaves blobAnswerCount at 0.
			if( outp.getLength() >= answerpos+2 )
				blobAnswerCount = outp.getShort( answerpos );
			if( DEBUG ) {
				Debug.println( this,"AInputServer: blobAnswerCount = " + blobAnswerCount );
			}
			// Only the first reply supplies the full set of 33-byte descriptors, and an empty set
			// there is reported as an internal error.
			if( blobPacketsSent == 1 ) {
				if( blobAnswerCount == 0 )
					throw new RTEException( "No long descriptor returned???");
				blobDescriptors = new Packet(blobAnswerCount*33);
				blobDescriptors.setByteArray( 0, outp.getByteArray( answerpos+2, blobAnswerCount*33 ) );
			}
			p = new Packet();
			// Offset 0 is reserved for the count written at the end; the descriptors of all
			// still-queued blobs follow from offset 2, so 2 queued blobs take 66 bytes.
			p.setByteArray( 2, blobDescriptors.getByteArray( 0, blobsToSend.size()*33  ) );
			// In later rounds a reply carrying exactly one descriptor replaces the first slot,
			// which belongs to the blob being continued.
			if( blobPacketsSent > 1 ) {
				if( blobAnswerCount == 1 )
					p.setByteArray( 2, outp.getByteArray( answerpos+2, 33 ));
			}
			// The blob data follows right after the descriptors.
			int blobpos = 2 + blobsToSend.size()*33;
			// Chunks are capped so the packet stays within 8200 bytes: if p holds 68 bytes, at
			// most 8132 more go in, and a shorter remainder is sent whole and flagged as the last
			// part.
			if( p.getLength() < 8200
			   && isMoreBlobDataAvailable() ) {
				Blob  b  = (Blob) blobsToSend.firstElement();
				short len;
				byte  valmode;
				if( b.len-b.bytesWritten > 8200-p.getLength() ) {
					if( DEBUG ) {
						Debug.println( this, "MAX_BLOB_PACKET_SIZE = " + 8200 );
						Debug.println( this, "p.getLength = " + p.getLength() );
					}
					len = (short) (8200-p.getLength() );
					valmode	= 0x00; // more data follows
				} else {
					if( DEBUG ) {
						Debug.println( this, "b.len = " + b.len );
						Debug.println( this, "b.bytesWritten = " + b.bytesWritten);
					}
					len  = (short) (b.len-b.bytesWritten);
					valmode	= 0x02; // last part of the blob
				}
				// Only the first queued blob is served per call, so pcount ends as 0 or 1, pos is
				// always 2 (the first descriptor slot) and a count of 0 means no chunk fit.
				pcount++;
				if( DEBUG )
					Debug.println( this,"AInputServer: pcount = " + pcount );
				int pos = 2+33*(pcount-1);
				// Offsets 28, 29 and 31 in the 33-byte descriptor match those setBlob uses when
				// counted from the indicator byte at bufpos-1.
				p.setByte( pos+28, valmode );		
				p.setShort( pos+29, (short)(blobpos+1) );
				p.setShort( pos+31, len );
				if( DEBUG ) {
					Debug.println( this, "***** AInputServer.getNextBlobPkt: currentPos   = " + pos );
					Debug.println( this, "***** AInputServer.getNextBlobPkt: blobpos      = " + blobpos );
					Debug.println( this, "***** AInputServer.getNextBlobPkt: bytesWritten = " + b.bytesWritten );
					Debug.println( this, "***** AInputServer.getNextBlobPkt: len          = " + len );
				}
				if( b.isStreamData() )
					p.setByteArray(  blobpos, b.getDataFromStream( len ) );
				else
					p.setByteArray(  blobpos, b.buffer, b.bytesWritten, len );
				// When the blob is complete it leaves the queue, and its descriptor is cut from
				// the front of blobDescriptors so that the next blob's descriptor lines up with
				// slot 0.
				b.bytesWritten += len;
				if( b.bytesWritten >= b.len ) {
					blobsToSend.removeElement( b );
					if( isMoreBlobDataAvailable() ) {
						int len1 = blobDescriptors.getLength()-33;
						blobDescriptors.setByteArray( 0, blobDescriptors.getByteArray( 33, len1) );
					}
				}
			}
			// Number of affected blobs
			p.setShort( 0, pcount );
		} catch( RTEException e ) {
			e.printStackTrace();
			throw new SQLException( "Internal Error (RTEException)");
		} catch( IOException e ) {
			e.printStackTrace();
			throw new SQLException( "IOException while reading from Inputstream");
		}
		return p;
	}
	
	/**
	 * Same scan as the constructor but without the minus one, so the result is one byte larger:
	 * bufpos 1 and length 10 give 12, where the constructor sizes 11.
	 */
	public int getStaticInputSize() {
		int datapartLength = 0;
		for( Enumeration e = shortFieldInfos.elements(); e.hasMoreElements(); ) {
			ShortFieldInfo 	sfi = (ShortFieldInfo) e.nextElement();
			int		fieldLen = 0;
			if( sfi.inOutLength > 0 )
				fieldLen = sfi.inOutLength;
			else
				fieldLen = sfi.length + 1;
			if( datapartLength < sfi.bufpos + fieldLen )
				datapartLength = sfi.bufpos + fieldLen;
		}
		return datapartLength;
	}
	
	/**
	 * Turns a failed compatibility test into an SQLException naming the setter, e.g. 'setDate() is
	 * wrong Method to set inputparameter 3'.
	 */
	private final void checkType( String metName, int id, boolean b ) throws SQLException {
		if( !b )
			throw new SQLException( "set" + metName + "() is wrong Method to set" + " inputparameter " + id );
	}
	
}
