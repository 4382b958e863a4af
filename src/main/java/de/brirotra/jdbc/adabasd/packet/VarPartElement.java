/*
 * Holds one element of a variable message part: a length byte, a type character, then a value. For
 * type 'P' the value is a two-byte unswapped short, held as an Integer; for any other type it is a
 * string followed by a zero byte. Elements are either read from a Packet at an offset, or built
 * from a string as type 'I' and then written with putToPacket.
 */
package de.brirotra.jdbc.adabasd.packet;

public class VarPartElement {

    static final boolean DEBUG = false;
    
    public int len;
    public char type;
    public Object value;
    
    public VarPartElement(Packet p, int or) throws RTEException {
        getFromPacket(p,or);
    }
  
    public VarPartElement(String ts) {
        // length byte + type char, the text and a terminating zero byte
        len = ts.length() + 1 + 2;
        // For example, "abc" gives len 6: 1 length byte, 1 type character, 3 text characters and 1
        // zero byte.
        type = 'I';
        value = ts;
    }
    
    public void getFromPacket(Packet p, int or)  throws RTEException{
        len = p.getByte(or);
        type = p.getChar(or+1);
        if ( type == 'P' ) {
            // The runtime type of value depends on type, and putToPacket and toString cast it on
            // that basis.
            value = new Integer( p.getUndecodedShort(or+2) ); // short -> int
        }
        else { 
            // Reads len - 2 positions after the two header bytes, which for "abc" (len 6) is 4,
            // covering the text and its zero byte.
            value= p.getString(or+2,len-2);
        }
    }
    
    public void putToPacket(Packet p, int o) {
        p.setByte(o,(byte)len);
        p.setChar(o+1,type);
        if ( type == 'P' ) {
            p.setUndecodedShort(o+2,((Integer)value).shortValue());
        } else {
            p.setString(o+2,(String)value);
            // Writes the terminating zero byte directly after the text, as the len formula in the
            // string constructor expects.
            p.setByte(o+2+((String)value).length(),(byte)0);
        }
    }

    public String toString() {
        String buffer = "[VarPartElement: len=" + len + " type=" + type + " value=";
        if ( type == 'P' )
            buffer += ((Integer)value).toString();
        else
            buffer += ((String)value);
        buffer += "]";
        return buffer;
    }
}
