/*
 * Models a data request or reply: a Header, then a 40-byte fixed part, then two variable parts
 * laid end to end. The fixed part holds the message code, message type, version tag, both part
 * lengths, SQL code and error code. Each sending constructor fills the two parts from a different
 * kind of input and prepares a Header with the connection id and total length. write checks the
 * lengths against the arrays, writes the body and then the header, and sends the packet; read
 * gathers one reply from a stream into the fields, and getWarnings turns error-code bits into an
 * SQLWarning chain.
 */
package de.brirotra.jdbc.adabasd.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLWarning;

public class DataPkt {
    Header header;
    /**
     * These two bytes are written at offset 20; init sets ASCII and no swapping, and the second
     * byte also sets the byte order for both write and read.
     */
    public byte[] messageCode;
    public short messageType;

    public static final short ADBS = 0x0000;

    //  Message Types (output)
    public static final short ADBSPARSE            = 0x0001;
    public static final short ADBSEXECUTE          = 0x0002;
    public static final short ADBSINFO             = 0x0003;
    public static final short AUTILITY     = 0x0004;
    public static final short AINCOPY              = 0x0005;
    public static final short AENDINCOPY   = 0x0006;
    public static final short AOUTCOPY             = 0x0007;
    public static final short AENDOUTCOPY  = 0x0008;
    public static final short AHELLO               = 0x0009;
    public static final short ADBSSYNTAX   = 0x000B;
    public static final short ADBSCOMMIT   = 0x000C;
    public static final short ADBSINFOCOMMIT	= 0x000D;
    public static final short ADBSGETPARSE			= 0x0012;
    public static final short ADBSGETEXECUTE           = 0x0013;
    public static final short ADBSANSI         = 0x0014;
    public static final short ADBSDB2 = 0x0015;
    public static final short ADBSORACLE = 0x0016;
    public static final short ADBSSQL_DB = 0x0017;
    public static final short APARSEANSI = 0x0018;
    public static final short APARSEDB2 = 0x0019;
    public static final short APARSEORACLE = 0x001A;
    public static final short APARSESQL_DB = 0x001B;
    public static final short APUTVAL     = 0x001C;
    public static final short AGETVAL     = 0x001D;

    public short  part1_length;
    public short  part2_length;
    public short  sql_code;
    public short  error_code;
	public byte[] varPart1;
	public byte[] varPart2;

	static final String empty = "                  ";  // a bit clumsy, but we need exactly 18 characters.
	/**
	 * These eight bytes, in the platform default charset, are written at offsets 24 to 31 of every
	 * outgoing packet.
	 */
	static final byte[] versionNo = "61015ODB".getBytes();

	/**
	 * The entries are indexed by warning number 0 to 15; getWarnings never adds entry 0, because
	 * its bit is the one that gates all the others.
	 */
	static String warningText[] = {
				"at least one Warning exists",
				"value of string column was truncated when assigned to a host variable",
				"NULL-values were eliminated from the argument of a function",
				"the number of output columns and the number of host variables is not equal",
				"an UPDATE or DELETE statement does not include a WHERE clause",
				"(NOT used)",
				"an adjustment was made to a DATE or TIMESTAMP value to correct an invalid date resulting from an arithmetic operation",
				"(NOT used)",
				"one of two time consuming functions was used: a sequential search was performed or an ordering was performed during physical building of an (internal) result table",
				"(NOT used)",
				"the SHOW result is not complete because some SERVERDBs are not available in the distributed environment",
				"a TIME value was greater than 99 (or 23 in USA format). The value is corrected modulo 100 (24)",
				"because of the ROWNO specification no more SELECT result rows are searched for, although possibly available",
				"in an ordered select statement INDEX is specified for an optional column",
				"in an ordered select statement INDEX(NAME) is specified and at least one indexcolumn of the found row has another value than the specified one",
				"the used SERVERDB does not belong to the majority. The description or data of the used table may have been changed in the majority without being changed on the current SERVERDB."
			};
				

	static final boolean DEBUG = false;
	static final boolean PKT_DEBUG = false;

	void init() {
		messageCode = new byte[2];
		messageCode[0] = ConnectPkt.ASCII;   
		messageCode[1] = ConnectPkt.NOSWAP;
	}

    public DataPkt() {
		init();
	}

	public DataPkt(short messageType, String partPData, int[] partSqldaInfo, int connID, int totalPacketLength) throws RTEException {
		init();
		this.messageType = messageType;

		// The string is converted with the platform default charset, so part1_length is a byte
		// count, which can differ from the character count.
		this.varPart1 = partPData.getBytes();
		this.part1_length = (short)this.varPart1.length;

		// This second part holds a zero byte, the int array from offset 1, a zero at 25 and the
		// 18-character tag at 26, which reaches the 44-byte end.
		Packet packet = new Packet(8+32+4);
		packet.setSwappingMode(messageCode[1]);
		packet.setByte(0,(byte)0x00);	// must be zero
		packet.setIntArray(1, partSqldaInfo);
		packet.setByte(25,(byte)0);
		packet.setString(26,"JDBC0ODB          ");
		this.varPart2 = packet.getBuffer();
		this.part2_length = (short)packet.getLength();

		sql_code = 0;
		error_code = 0;

        this.header = new Header((short)0,(short)0,Header.REQUEST_USER, (byte)0, connID, totalPacketLength, (short)0);
	}

	public DataPkt(short messageType, String partPData, byte[] partSData, int connID, int totalPacketLength) throws RTEException {
		init();
		this.messageType = messageType;

		this.varPart1 = partPData.getBytes();
		this.part1_length = (short)this.varPart1.length;

		this.varPart2 = partSData; 
		this.part2_length = (short)this.varPart2.length; 

		sql_code = 0;
		error_code = 0;

        this.header = new Header((short)0,(short)0,Header.REQUEST_USER, (byte)0, connID, totalPacketLength, (short)0);
	}

	public DataPkt(short messageType, byte[] partPData, int connID, int totalPacketLength, boolean withSubsequentPackets, short totalSubsequentPacketsLength) throws RTEException {
		init();
		this.messageType = messageType;

		this.varPart1 = partPData;
		this.part1_length = (short)this.varPart1.length;

		// When the flag is set, the second part is only the two-byte total length of the packets
		// that follow; otherwise varPart2 stays null with length 0, which write accepts.
		if (withSubsequentPackets) {               //   following-packet-flag is set
			Packet packet = new Packet(2);
			packet.setSwappingMode(messageCode[1]);
			packet.setShort(0, totalSubsequentPacketsLength);
			this.varPart2 = packet.getBuffer();
			this.part2_length = (short)packet.getLength();
		}
		else
			this.part2_length = 0;

		sql_code = 0;
		error_code = 0;

        this.header = new Header((short)0,(short)0,Header.REQUEST_USER, (byte)0, connID, totalPacketLength, (short)0);
	}

	public DataPkt(short messageType, byte[] partPData, byte[] partSData, Packet partHData, int connID, int totalPacketLength) throws RTEException {
		init();
		this.messageType = messageType;

		// partSData is appended to partPData and padded with blanks to 18 extra bytes
		if(partSData != null) {
			// partSData must be at most 18 bytes, or the second arraycopy runs past varPart1; for
			// example, 30 and 6 bytes give part1_length 48, with bytes 36 to 47 set to blanks.
			this.part1_length = (short)(partPData.length + empty.length());
			
			this.varPart1 = new byte[this.part1_length];
			System.arraycopy(partPData, 0, this.varPart1, 0, partPData.length);
			System.arraycopy(partSData, 0, this.varPart1, partPData.length, partSData.length);
			int k = partPData.length + partSData.length;
			while (k < this.part1_length)
				this.varPart1[k++] = (byte) 0x20;
		}
		else {
			this.varPart1 = partPData;
			this.part1_length = (short)this.varPart1.length;
		}

		// Only the used length of partHData's buffer is copied into a new array, so later reuse of
		// that Packet does not change this part.
		this.part2_length = (short)partHData.getLength();
		this.varPart2 = new byte[this.part2_length];
		System.arraycopy(partHData.getBuffer(), 0, this.varPart2, 0, part2_length);

		sql_code = 0;
		error_code = 0;

        this.header = new Header((short)0,(short)0,Header.REQUEST_USER, (byte)0, connID, totalPacketLength, (short)0);
	}

	public DataPkt(short messageType, Packet partHData, int connID, int totalPacketLength) throws RTEException {
		init();
		this.messageType = messageType;

		this.varPart1 = null;
		this.part1_length = (short)0;

		this.part2_length = (short)partHData.getLength();
		this.varPart2 = new byte[this.part2_length];
		System.arraycopy(partHData.getBuffer(), 0, this.varPart2, 0, part2_length);

		sql_code = 0;
		error_code = 0;

        this.header = new Header((short)0,(short)0,Header.REQUEST_USER, (byte)0, connID, totalPacketLength, (short)0);
	}

	public synchronized void write(OutputStream os, Packet tmp) throws RTEException {
		try {
			tmp.resetLength();
			tmp.setSwappingMode(messageCode[1]);

		// A part may be null only when its length is 0, and a present part must be exactly as long
		// as its length field; anything else is rejected before any field is written.
		if((this.varPart1 == null && this.part1_length != 0) || (this.varPart1 != null && this.varPart1.length != this.part1_length))
			throw new RTEException("Internal Error: Inkonsistenter Inhalt eines DataPkt (varPart)");
		if(this.varPart2 == null && this.part2_length != 0 || (this.varPart2 != null && this.varPart2.length != this.part2_length))
			throw new RTEException("Internal Error: Inkonsistenter Inhalt eines DataPkt (varPart)");
	
			tmp.setByteArray(20, messageCode);
			// The message type is written with setUndecodedShort, unlike the other numeric fields,
			// which use setShort.
			tmp.setUndecodedShort(22, messageType);
			tmp.setByteArray(24, versionNo);
		
			tmp.setShort(32, this.part1_length);
			tmp.setShort(34, this.part2_length);
			tmp.setShort(36, sql_code);
			tmp.setShort(38, error_code);
		
			tmp.setByteArray(40, this.varPart1);
			// The second part starts right after the first, so read can find it only when
			// part1_length is exact.
			tmp.setByteArray((40+this.part1_length), this.varPart2);
			
			// The total length is known only after the body is written, so the header is filled in
			// and put last; a length over 32767 would wrap when cast to short.
			this.header.act_send_len=(short) tmp.getLength();
			this.header.max_send_len=(short) tmp.getLength();
		
			this.header.put(tmp);
		
			os.write(tmp.getBuffer(), 0, tmp.getLength());
		
		} catch (IOException e) {
			throw new RTEException("Error while writing Data-Packet");
		}
	}

    public synchronized void read(InputStream is, byte[] buf) throws RTEException {
		try {
			Packet tmp;
			int counter = 0;

			// Each read appends at counter and never goes past Packet.MAXSIZE; the loop ends once
			// the header is parsed and counter has reached act_send_len, so a reply split over
			// several reads is put back together.
			do {
			/* Einlesen der Daten */
				int len = is.read(buf, counter, Packet.MAXSIZE-counter);

				if(len > -1) {
					counter += len;
				} else
					throw new RTEException("Inputstream is unexpectedly empty");

				// try reading the header as soon as possible. In case of db-errors no second part of the message will follow.....
				if (counter >= Header.SIZE && this.header == null) {
					// The header is parsed only while this.header is null, as the no-argument
					// constructor leaves it; a header set before read is never reparsed or checked
					// against the buffer.
					tmp = new Packet(buf, counter);  // continue to work on it
					this.header = new Header();
					this.header.get(tmp); /* Header wird gelesen */
					// Rejecting a length beyond the buffer or MAXSIZE stops the loop from waiting
					// for bytes that could never fit.
					if (this.header.act_send_len > Math.min(buf.length, Packet.MAXSIZE))
						throw new RTEException("Invalid packet length in Data-Reply");
				}
			} while(this.header == null || this.header.act_send_len > counter); /* weiterlesen, bis das ganze Paket da ist */

			// Any nonzero return code is reported as the same TIMEOUT error, whatever its value.
			if(this.header.rte_return_code != 0) { /* 0 bedeutet: kein error */
				throw new RTEException("TIMEOUT");
			}

			if (this.header.act_send_len < 40)
				throw new RTEException("Invalid packet length in Data-Reply");

			// Parsing uses the byte order from the message code set by init, not the message code
			// received at offset 20.
			tmp = new Packet(buf, this.header.act_send_len);

			tmp.setSwappingMode(messageCode[1]);
		
			this.messageType = tmp.getShort(22);
			this.part1_length = tmp.getShort(32);
			this.part2_length = tmp.getShort(34);
			this.sql_code = tmp.getShort(36);
			this.error_code = tmp.getShort(38);
			// For example, with act_send_len 100, parts of 40 and 30 bytes need 110 bytes and are
			// rejected.
			if (part1_length < 0 || part2_length < 0 || 40 + part1_length + part2_length > this.header.act_send_len)
				throw new RTEException("Invalid part length in Data-Reply");
			this.varPart1 = tmp.getByteArray(40, part1_length);
			this.varPart2 = tmp.getByteArray((40+part1_length), part2_length);

		} catch (IOException e) {
			throw new RTEException("Error while reading Data-Reply");
		}
	}

	public SQLWarning getWarnings() {
		java.sql.SQLWarning chain = null;
		java.sql.SQLWarning tmp = null;

		if ((byte) (error_code >> 8 & 1) != 1)  // warnings are only present if this bit is set
			return null;

		// Warnings are linked in the order found, and the first one becomes the returned head.
		// Warnings 1..7 are bits 9..15.
		for (int i = 1; i < 8; i++)
			if ((error_code & (1 << (i + 8))) != 0) { 
				java.sql.SQLWarning w = new java.sql.SQLWarning(warningText[i], "SQLWARN" + i, error_code);
				if (tmp != null)
					tmp.setNextWarning(w);
				tmp = w;
				if (chain == null)
					chain = w;
			}
		
		// Bits 0 to 7 map to SQLWARN8 to SQLWARN15 and are linked after the first loop's entries;
		// for example, 0x0301 yields SQLWARN1 (truncation) and then SQLWARN8, each carrying the
		// whole error_code as vendor code.
		for (int i = 0; i < 8; i++)
			if ((error_code & (1 << i)) != 0) { 
				java.sql.SQLWarning w = new java.sql.SQLWarning(warningText[i+8], "SQLWARN" + (i + 8), error_code);
				if (tmp != null)
					tmp.setNextWarning(w);
				tmp = w;
				if (chain == null)
					chain = w;
			}

		return chain;
	}

	/**
	 * Gibt alle Eigenschaften als String zurück.
	 *
	 * @return the properties of the packet as one string
	 *
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
	    // The two byte arrays appear in their default Object string form, not as their contents.
	    return "rte.DataPkt [mc[0]=" + messageCode[0] + " mc[1]=" + messageCode[1] + " mt=" + messageType + " p1len=" + part1_length + " p2len=" + part2_length + " sqlcode=" + sql_code + " error_code=" + error_code + " vp1=" + varPart1 + " vp2=" + varPart2 + "]";
    }
}
