/*
 * Encodes and decodes the fixed 20-byte header that starts every RTE message, and turns its server
 * return code into SQL errors. put writes the public fields into a Packet at fixed offsets 0 to
 * 18, and get reads them back from the same offsets. get can apply a byte-swapping mode shared by
 * the whole class, set through setSwappingMode, and always restores the packet's own mode
 * afterwards. evalRteReturnCode is then applied to a header filled this way.
 */
package de.brirotra.jdbc.adabasd.packet;

import java.sql.SQLException;

/**
 * Class for the RTE-Message-Header.
 */
public class Header {

    // length information
    public short act_send_len; // Actual message length [00]
    /**
     * The bracketed numbers in the field comments are the byte offsets that put and get use for
     * each field.
     */
    public short max_send_len; // Maximum message length [02]

    // general information
    public byte    protocol_id;    //Protocol identifier   [04]

    public final byte PROT_TCP = 3;
    public byte    mess_class;     //    [05];

    public static final byte REQUEST_CONN  =  1; //connection request (Init)
    public static final byte REPLY_CONN    =  2; //connection confirmation
    public static final byte REQUEST_USER  =  3; //user information request
    public static final byte REPLY_USER    =  4; //user information
    public static final byte OPEN_SESSION  = 16; //open RTE session
    public static final byte CLOSE_SESSION = 17; //close RTE session
    public static final byte SEND_DATA     = 18; //send data

    public static final byte OPEN_SESSION_REPLY  = 19;

    public static final byte CANCEL      = 31; //Cancel
    public static final byte DUMP         = 32;
    public static final byte ADDRESS_REQUEST = 41;
    public static final byte ADDRESS_REPLY   = 42;

    public byte    rte_flags;      //    [06];
    public byte    residual_packets;      //    [07];

    // identification
    public int  sender_ref_id;  //                        [08];
    public int  receiver_ref_id;//                        [12];

    // Response information from the server, non-zero on error
    public short rte_return_code;    //  [16];

    /**
     * evalRteReturnCode maps each of these codes to an SQLException with vendor code -32769 +
     * code, so SQLNOTOK (1) gives -32768 and SQLSHUTDOWN (6) gives -32763.
     */
    public static final short SQLOK = 0;
    public static final short SQLNOTOK = 1; /* DATABASE MUST BE RESTARTED  */
    public static final short SQLTASKLIMIT = 2; /* DATABASE TASKLIMIT REACHED  */
    public static final short SQLTIMEOUT = 3; /* DATABASE TIMEOUT            */
    public static final short SQLCRASH = 4; /* DATABASE CRASHED            */
    public static final short SQLSTART_REQUIRED = 5; /* DATABASE MUST BE RESTARTED */
    public static final short SQLSHUTDOWN = 6; /* DATABASE SHUTDOWN           */

    public short filler;            //  [18];
      // End  Header SIZE (fixed length) == 20

    public static final byte SIZE = 20;
    /**
     * A value of -1 means no override, so get keeps the packet's current mode. Because the field
     * is static, any other value applies to every Header.get call in the JVM.
     */
    private static int swapMode = -1;
    private static final boolean DEBUG = false;

    public Header() {
    }

    /**
     * protocol_id is always set to PROT_TCP, and rte_flags and filler are set to 0; only the
     * remaining fields come from the caller.
     */
    public Header(short act_send_len, 
                  short max_send_len, 
    				 byte mess_class,
                  byte residual_packets,
    			      int sender_ref_id, 
                  int receiver_ref_id,
                  short rte_return_code 
                 )  
    {
      this.act_send_len  = act_send_len;
      this.max_send_len   = max_send_len;
      this.protocol_id  = PROT_TCP;
      this.mess_class  = mess_class;
      this.rte_flags    = 0;
      this.residual_packets   = residual_packets;
      this.sender_ref_id  = sender_ref_id;
      this.receiver_ref_id  = receiver_ref_id;
      this.rte_return_code  = rte_return_code;
      this.filler  = 0;
    }
  
    /**
     * Writes the last field at offset 18 with two bytes, so the header fills exactly SIZE (20)
     * bytes. An IndexOutOfBoundsException from the packet is rethrown as an RTEException.
     */
    public void put(Packet p) throws RTEException {
        try {
            p.setShort(0,act_send_len);
            p.setShort(2,max_send_len);
            p.setByte(4,protocol_id);
            p.setByte(5,mess_class);
            p.setByte(6,rte_flags);
            p.setByte(7,residual_packets);
            p.setInt(8,sender_ref_id);
            p.setInt(12,receiver_ref_id);
            p.setShort(16,rte_return_code);
            p.setShort(18,filler);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new RTEException("Internal Error in Header.write()");
        }
    }

    public void get(Packet p) throws RTEException {
      // Saves the packet's own mode so the finally block can restore it, even when a read fails
      // partway through.
      int swappingMode = p.getSwappingMode();
      try {
      // The override is applied only after setSwappingMode has stored a value of 0 or more.
      if (swapMode > -1) {
          p.setSwappingMode(swapMode);
      }
      act_send_len  = p.getShort(0);
      max_send_len  = p.getShort(2);
      protocol_id   = p.getByte(4);
      mess_class    = p.getByte(5);
      rte_flags     = p.getByte(6);
      residual_packets    = p.getByte(7);
      sender_ref_id   = p.getInt(8);
      receiver_ref_id   = p.getInt(12);
      rte_return_code   = p.getShort(16);
      filler      = p.getShort(18);
      } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new RTEException("Error while getting Header-Information from Buffer");
      } finally {
          p.setSwappingMode(swappingMode);
      }
    }

    /**
     * Only codes 1 to 6 throw. Code 0 and any unknown value return normally, so for example a code
     * of 3 throws "DATABASE TIMEOUT" with vendor code -32766.
     */
    public void evalRteReturnCode() throws SQLException {
      switch (rte_return_code) {
          case SQLOK: break; // No Error
          case SQLNOTOK: throw new SQLException("DATABASE MUST BE RESTARTED","00000",-32768);
          case SQLTASKLIMIT: throw new SQLException("DATABASE TASKLIMIT REACHED", "00000",-32767);
          case SQLTIMEOUT: throw new SQLException("DATABASE TIMEOUT", "00000",-32766);
          case SQLCRASH: throw new SQLException("DATABASE IS CRASHED", "00000",-32765);
          case SQLSTART_REQUIRED: throw new SQLException("DATABASE MUST BE RESTARTED", "00000",-32764);
          case SQLSHUTDOWN: throw new SQLException("DATABASE SHUTDOWN", "00000",-32763);

          default: // nothing
      }
    }

    public String toString() {
        return new StringBuffer("rte.Header [asl=")
                .append(act_send_len)
                .append(" msl=")
                .append(max_send_len)
                .append(" pid=")
                .append(protocol_id)
                .append(" mc=")
                .append(mess_class)
                .append(" rf=")
                .append(rte_flags)
                .append(" rp=")
                .append(residual_packets)
                .append(" sri=")
                .append(sender_ref_id)
                .append(" rri=")
                .append(receiver_ref_id)
                .append(" rrc=")
                .append(rte_return_code)
                .append("]")
                .toString();
        
    }

    /**
     * The mode is global and is read on each call to get, so it must be set before the headers it
     * should affect are read.
     */
    public static void setSwappingMode(int swapMode) {
        Header.swapMode = swapMode;
    }
  }
