/*
 * Builds and parses the connect packet. Its fixed layout puts the Header first, then the message
 * code, connect length, service and OS type, maximum packet size and two 8-byte database names,
 * and from offset 44 a list of variable-part elements placed back to back. The three-argument
 * constructor fills every field for sending, write serializes the fields into a reused Packet and
 * sends it, and read parses a received buffer into the same fields. write needs header and
 * mess_code set, which that constructor or an earlier read provides.
 */
package de.brirotra.jdbc.adabasd.packet;

import de.brirotra.jdbc.adabasd.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ConnectPkt {

	public Header header;

	public static final byte ASCII     = (byte) 0x00;
	public static final byte EBCDIC    = (byte) 0x01;
	public static final byte NOSWAP    = (byte) 0x01;
	public static final byte FULLSWAP  = (byte) 0x02;
	public static final byte HALFSWAP  = (byte) 0x03;

	// messages_code 0x00 0x01
	public byte[] mess_code;
	public short connect_length;

	public static final byte SQL_USER          = (byte) 0x00;
	public static final byte SQL_ASYNC_USER    = (byte) 0x01;
	public static final byte SQL_UTILITY       = (byte) 0x02;
	public static final byte SQL_DISTRIBUTION  = (byte) 0x03;

	public byte  service_type;    // SQLUSER
	public byte  os_type;         // operating system type
	public short max_packet_size; // 8280
	public String receiver_db;    // name of the receiving database
	public String sender_db;      // name of the sending database
	public Vector varPart;

    public static boolean DEBUG = false;

    public ConnectPkt() {
		varPart = new Vector();
    }

    public ConnectPkt(Header header) {
		this.header = header;
		varPart = new Vector();
    }
    
    public ConnectPkt(Header header, String serverdb, String userInfo) {
		this.header = header;
		mess_code = new byte[2];
		mess_code[0] = ASCII;
		mess_code[1] = NOSWAP;
		// For a 10-character userInfo this gives 44-17+10 = 37.
		connect_length = (short) (44-17+userInfo.length());
		service_type = SQL_USER;
		os_type = 11;
		max_packet_size = Packet.MAXSIZE;
		receiver_db = serverdb;
		sender_db = "";
		varPart = new Vector();
		VarPartElement vpx = new VarPartElement(userInfo);
		varPart.addElement(vpx);
    }

    synchronized void AddVarPart(VarPartElement vpx) throws RTEException {
		varPart.addElement(vpx);
    }

    public synchronized void write(OutputStream os, Packet packet) throws RTEException {
		try {
			packet.resetLength();
			// The byte order comes from the second message-code byte and is set before any
			// multi-byte field is written, so every short is stored in that order.
			packet.setSwappingMode(mess_code[1]);
	
			// write header...
			header.put(packet);
		    packet.setByteArray(20, mess_code);
			packet.setShort(22,connect_length);
			packet.setByte(24, service_type);
			packet.setByte(25,os_type);
			packet.setShort(26,max_packet_size);
			// Both database names are blank-padded to 8 bytes, at offsets 28 and 36, which is why
			// the variable part starts at 44.
			packet.setString(28, receiver_db, ' ', 8);
			packet.setString(36, sender_db, ' ', 8);
	
			// write varPart...  (which has only 1 element but nevertheless...)
			int offset = 0;
			for (Enumeration e = this.varPart.elements() ; e.hasMoreElements() ;) {
				VarPartElement vpx = (VarPartElement) e.nextElement();
				// Each element goes right after the previous one, and the offset advances by its
				// len.
				vpx.putToPacket(packet, 44+offset);
				offset += vpx.len;
			}
	
			if (DEBUG) Debug.println(this, packet.getBuffer(), packet.getLength());
			
	        os.write(packet.getBuffer(), 0, packet.getLength());
		} catch(IOException e) {
			e.printStackTrace();
			throw new RTEException("Error while writing Connect-Paket");
		}
    }

    public synchronized void read(InputStream r, byte[] buf) throws RTEException, IOException {
		int offset = 0;
		int len;
		VarPartElement vpx;
		
		// Only one read call is made, so parsing works on whatever that call returned, and len
		// then limits the variable-part loop.
		if ((len = r.read(buf)) < 0) {
			throw new IOException("No data available"); // avoid endless packet receiving if interrupted.
		}
		Packet packet = new Packet(buf, len);
		if (DEBUG) {
			Debug.println(this, "ConnectPkt.read(): Empfangenes Datenpaket (len = " + len + ")");
			Debug.println(this, packet.getBuffer(), packet.getLength());
		}
		
		mess_code = packet.getByteArray(20,2);
		// The byte order is taken from the received message code and applied to both the packet
		// and Header before header.get, so the header is decoded with the same mode as the body.
		packet.setSwappingMode(mess_code[1]);
		Header.setSwappingMode(mess_code[1]);
		header.get(packet);

	connect_length = packet.getShort(22);
    service_type = packet.getByte(24);
    os_type = packet.getByte(25);
    max_packet_size = packet.getShort(26);	
	receiver_db = packet.getString(28, 8);
	sender_db = packet.getString(36, 8);

	// read varPart ...  (which has only 1 element but nevertheless...)
	while ((len-(offset+44)) > 0) {
	    // Elements are parsed until the received length is used up; they are appended to varPart,
	    // so reading into an object that already holds elements keeps the old ones.
	    vpx = new VarPartElement(packet, 44+offset);
	    varPart.addElement(vpx);
	    offset += vpx.len;
	}
    }

    public String toString() {
	String s;
	
	s = "rte.ConnectPkt [mc0=" + mess_code[0] + " mc1=" + mess_code[1] + " cl=" + connect_length + " st=" + service_type + " os=" + os_type + " mps=" + max_packet_size + " rdb='" + receiver_db + "' sdb='" + sender_db + "'";
	int i = 0;
	for (Enumeration e = this.varPart.elements() ; e.hasMoreElements() ;) {
	    VarPartElement vpx = (VarPartElement) e.nextElement();
	    s += " vp"+ ++i + " [len=" + vpx.len + " typ=" + vpx.type + " value=" + vpx.value + "]";
	}
	s += "]";
	return s;
    }

    public int getLength() {
	VarPartElement vpx;
	
	if (DEBUG) Debug.println(this, "*** ConnectPkt.getLength()");
	
	// The fixed part is 44 bytes, so one 20-byte element gives 64.
	int len = 44;
	for (Enumeration e = this.varPart.elements() ; e.hasMoreElements() ;) {
	    vpx = (VarPartElement) e.nextElement();
	    len += vpx.len;
	    if (DEBUG) Debug.println(this, vpx.toString());
	}
	
	return len;
    }
    
}
