/*
 * Carries one JDBC connection's conversation with a remote SQL server over a TCP socket. doConnect
 * asks a daemon for the database process's port, reopens the socket there and exchanges connect
 * packets. doDBConnect logs in, and the send methods then turn requests into DataPkt round trips
 * through sendAndReceive. That path retries once after a runtime failure by repeating the whole
 * connect and login. The methods share the socket (also the lock for each write/read pair), the
 * two reference ids, one reusable read buffer and write packet, and the isConnected flag. Server
 * SQL codes other than 0 and 100 become SQLExceptions whose SQLSTATE comes from getSqlState.
 */
package de.brirotra.jdbc.adabasd.server;

import de.brirotra.jdbc.adabasd.AConnection;
import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.packet.ConnectPkt;
import de.brirotra.jdbc.adabasd.packet.DataPkt;
import de.brirotra.jdbc.adabasd.packet.Header;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;
import de.brirotra.jdbc.adabasd.packet.RTEWrongPacketException;
import de.brirotra.jdbc.adabasd.packet.VarPartElement;

import java.io.InputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;

/*************************************************************************************/
/*                                                                                   */
/* Diese Klasse stellt die Kommunkation mit der Remote Partner-SQL Komponente in der */
/* DBKernel__ her.                                                                   */
/*                                                                                   */
/*************************************************************************************/

public class AServer
{
  /*************************************************************************************/
  /*   Data Members                                                                    */
  /*************************************************************************************/
  AConnection      sqlConnection; // zur Führung des Transaktionsstatus
  /**
   * Null before doConnect and after doDisconnect, and the send methods check for that. Each
   * write/read pair synchronizes on this object, so one thread's reply cannot be read by another.
   */
  Socket           connection;
  /**
   * Database name, user and password are kept so that sendAndReceive can repeat doConnect and
   * doDBConnect after a failed exchange.
   */
  String           databaseName;
  String           username;
  String           password;
  String           hostname;
  /**
   * Starts as the daemon port passed in, and doConnect overwrites it with the port named in the
   * address reply. A later doConnect therefore starts from that port.
   */
  int              port;
  /**
   * Set in doConnect to the fixed text "JDBC0ODB" and carried in both the address request and the
   * connect request.
   */
  String           processId;
  /**
   * Unique per instance within the JVM, because it is drawn from globalRefId under the class lock.
   */
  int              senderRefId;
  /**
   * Stays 0 until readConnectReply copies the server's sender id into it. Every later packet
   * carries that value.
   */
  int              receiverRefId;
  /**
   * Shared by all instances. It is only incremented inside the synchronized block in the
   * constructor.
   */
  static int       globalRefId; /* global Ref-ID */

  /**
   * True only after doDBConnect has logged in and switched the format. sendExecuteRequest and
   * sendBlobRequest require it, while sendQueryRequest only needs the socket.
   */
  boolean          isConnected = false;

  /* Default Port of SQL-d                                                 */
  public final static int DEFAULT_PORT = 7200;

  /**
   * Holds every reply, sized Packet.MAXSIZE. Because it is shared, the reads into it happen under
   * the connection lock or during connect.
   */
  byte[]           readbuffer;

  /**
   * Scratch packet that every outgoing packet is written through, so no new buffer is allocated
   * per request.
   */
  Packet           writepacket;

  /* Debug-Schalter                                                        */
  public static boolean DEBUG = false;
  /**
   * When set, the raw headers and packets of the connect phase and the execute input values are
   * dumped.
   */
  public static boolean PKTDEBUG = false;

  /*************************************************************************************/
  /*  ParId Paket fuer Wiederverwendeung speichern                                     */
  /*************************************************************************************/
  Packet           parsIdPacket;

  /*************************************************************************************/
  /*  (Public)-Methods                                                                 */
  /*************************************************************************************/

  public AServer(AConnection sqlConnection, String hostname, int port)
  {
    this.sqlConnection = sqlConnection;
    this.hostname = hostname;
    this.port = port;
    // The class lock makes increment and read atomic, so two instances built at the same time
    // never get the same id. Pre-increment makes the first id 1.
    synchronized (AServer.class) {
      this.senderRefId = ++globalRefId;
    }
    // Both buffers are allocated once at the maximum packet size and reused for the life of the
    // object.
    readbuffer = new byte[Packet.MAXSIZE];
    writepacket = new Packet(Packet.MAXSIZE);
  }

  /*************************************************************************************/
  /*   Aufbau einer Upcall Verbindung                                                  */
  /*                                                                                   */
  /*************************************************************************************/

  public void doConnect(String databaseName) throws SQLException
  {

    // Only one socket per instance, so sendAndReceive sets connection to null before it calls this
    // method again.
    if (connection != null) throw new SQLException("Internal error: connection != null");
    this.databaseName = databaseName;

    try {
      // This first socket goes to the daemon at hostname:port and is used only for the address
      // query.
      connection = new Socket(hostname, port);

      processId = "JDBC".concat("0ODB"); // und unsere UpCall-Thread-ID

      if (DEBUG) Debug.println(this,"== Erstes Socket: " + connection);

      /**
       * Port des Prozesses der Datenbank holen
       */
      int tmpPort = port;
      int connectRetries = 0;
      try {
        // The address request and its reply are kept together under the socket lock.
        synchronized (connection) {
          sendAddressRequest(databaseName);
          connection.getSoTimeout();
          // A 200 ms read timeout keeps readAddressReply from blocking. A timeout surfaces as an
          // IOException and falls back to the old port.
          connection.setSoTimeout(200);
          // This is the port from the reply's 'P' element, or DEFAULT_PORT (7200) when the reply
          // has none.
          port = readAddressReply();
        }
      } catch (RTEException e) {
        /* bisherigen Port beibehalten
         */
        port = tmpPort;
      } catch (java.io.IOException e) {
        // On any failure of the address exchange, the original port is restored and the connect
        // goes to the same host and port again.
        port = tmpPort;
      }
      
      
      try {
    	  // Close errors are ignored, because a fresh socket replaces this one right away.
    	  connection.close();   // alte Socket-Verbindung schließen
      }
      catch (Exception ex) {
    	  //ignore
      }
      // This second socket carries the connect handshake and all later requests.
      connection = new Socket(hostname, port);

      if (DEBUG) Debug.println(this, "== Neuer Port f\u00fcr Connect: " + port);
      if (DEBUG) Debug.println(this,"== Neues Socket: " + connection);
      synchronized (connection) {
        // readConnectReply must run after the request, because it sets receiverRefId, which every
        // later packet uses.
        sendConnectRequest(databaseName);
        readConnectReply();
      }
    } catch (java.net.UnknownHostException e) {
      // Network and runtime failures are mapped to fixed SQLException messages. The original
      // exception is not attached.
      throw new SQLException("Unknown Host");
    } catch (java.io.IOException e) {
      if (DEBUG) e.printStackTrace();
      throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
    } catch (RTEException e) {
      throw new SQLException("Internal Error");
    }
  }

  /******************************************************************************************/
  /* Abbau einer Upcall Verbindung                                                          */
  /******************************************************************************************/

  public void doDisconnect() throws SQLException
  {
    if (connection != null) {
      try {
        // Any failure of the release statement is swallowed, so the socket is still closed.
        sendQueryRequest(DataPkt.ADBS, "rollback work release");
      }
      catch (SQLException ex) {
      }
      try {
        // connection and isConnected are cleared only if close succeeds. Otherwise an SQLException
        // is thrown with connection still set.
        connection.close();
        connection = null;
        isConnected = false;
      } catch (java.io.IOException e) {
        throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
      }
    }
  }

  /******************************************************************************************/
  /*  Commit und Rollback Request senden                                                    */
  /******************************************************************************************/
  public void commit() throws SQLException, RTEException
  {
    DataPkt resultPkt = sendQueryRequest(DataPkt.ADBS, "commit");
    // sendQueryRequest already throws for codes other than 0 and 100. This check also turns code
    // 100 into an exception.
    if (resultPkt.sql_code != 0) {
      throwSQLException(resultPkt);
    }
  }

  public void rollback() throws SQLException, RTEException
  {
    DataPkt resultPkt = sendQueryRequest(DataPkt.ADBS, "rollback");
    if (resultPkt.sql_code != 0) {
      throwSQLException(resultPkt);
    }
  }

  /******************************************************************************************/
  /*  Aufbau einer Datenbankverbindung                                                      */
  /******************************************************************************************/
  public void  doDBConnect(String u, String p, int transactionIsolation) throws SQLException
  {
    if (DEBUG) Debug.println(this,"*** AConnection.doDBConnect():");
    this.username = u;
    this.password = p;
    try {
      // The user name is padded with blanks to 18 characters, for example "ABC" plus 15 blanks.
      // The password is not in the text and travels as the :PW value. With
      // TRANSACTION_SERIALIZABLE the command ends "ISOLATION LEVEL 3".
      String connectCommand = "CONNECT \"" + fillString(u, 18) +
        "\" IDENTIFIED BY :PW   ISOLATION LEVEL " + getAdabasTransaction(transactionIsolation);
      if (DEBUG) Debug.println(this,"SQL: " + connectCommand);
      // The password is padded to 18 characters because encrypt reads exactly the first 18 bytes.
      DataPkt datap = new DataPkt(DataPkt.ADBS, connectCommand,
                                  encrypt(fillString(p, 18)), senderRefId, receiverRefId);
      DataPkt resultPacket = new DataPkt();
      // The login packet is written and read directly instead of through sendAndReceive, so a
      // failure here is not retried. The reply's warnings are handed to the connection inside the
      // lock.
      synchronized (connection) {
        datap.write(connection.getOutputStream(), writepacket);
        resultPacket.read(connection.getInputStream(), readbuffer);
        sqlConnection.setWarnings(resultPacket.getWarnings());
      }

      // Any nonzero code, including 100, makes the login fail.
      if (resultPacket.sql_code != 0) {
        throwSQLException(resultPacket);
      }
      /**
       * auf ANSI-Format umschalten
       */
      resultPacket = sendQueryRequest(DataPkt.ADBS, "set format ansi");
      if (resultPacket.sql_code != 0) {
        throwSQLException(resultPacket);
      }

      // isConnected is set only after both the login and the format switch returned code 0.
      isConnected = true;
    } catch (RTEException e) {
      e.printStackTrace();
      throw new SQLException("DATABASE MUST BE RESTARTED");
    } catch (java.io.IOException e) {
      throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
    }
  }

  /*********************************************************************************/
  /* doDBDisconnect -  disconnet                                                   */
  /*********************************************************************************/

  public void doDBDisconnect()
  {
    try {
      // Does nothing when not logged in. When logged in, a failing release is ignored and the flag
      // is cleared anyway.
      if (!isConnected) {
        return;
      }
      sendQueryRequest(DataPkt.ADBS, "rollback work release");
    }
    catch (SQLException ex) {
    }
    isConnected = false;
  }

  int getAdabasTransaction(int level)
  {
    // Maps JDBC isolation constants to levels 0 to 3. NONE and READ_UNCOMMITTED both give 0, and
    // an unknown value gives 1, the same as READ_COMMITTED.
    switch (level) {
    case Connection.TRANSACTION_NONE: return 0;
    case Connection.TRANSACTION_READ_UNCOMMITTED: return 0;
    case Connection.TRANSACTION_READ_COMMITTED: return 1;
    case Connection.TRANSACTION_REPEATABLE_READ: return 2;
    case Connection.TRANSACTION_SERIALIZABLE: return 3;
    default: return 1;
    }
  }
  
  /**************************************************************************************/
  /*   Adresse vom User-Daemon anfragen                                                 */
  /**************************************************************************************/

  public void sendAddressRequest(String databaseName) throws RTEException, java.io.IOException
  {
    if (DEBUG) Debug.println(this,"*** AConnection.sendAddressRequest()");

    // The two 20 values are only initial lengths. Both are replaced below with the real packet
    // length once the packet is built.
    Header h = new Header((short)20, (short)20,
      Header.ADDRESS_REQUEST, (byte)0, senderRefId, receiverRefId, (short)0);

    ConnectPkt p = new ConnectPkt(h, databaseName, processId);
    // The packet length is known only after ConnectPkt has added the database name and process id,
    // which is why the header is patched here.
    h.act_send_len = (short)p.getLength();
    h.max_send_len = h.act_send_len;

    p.write(connection.getOutputStream(), writepacket);
    if (PKTDEBUG) {
      Debug.println(this, connection.toString());
      Debug.println(this, "Connect-Header: " + h.toString());
      Debug.println(this, "Connect-Paket:  ");
      Debug.println(this, p.toString());
    }
  }

  /**************************************************************************************/
  /*  Adresse vom User-Daemon lesen                                                     */
  /**************************************************************************************/
  public int readAddressReply() throws SQLException, RTEException, java.io.IOException
  {
    if (DEBUG) Debug.println(this,"*** AConnection.readAddressReply()");

    InputStream is = connection.getInputStream();
    Header replyh = new Header();
    ConnectPkt replyp = new ConnectPkt(replyh);
    // The reply is read into the shared readbuffer and decoded into replyh and replyp.
    replyp.read(is, readbuffer);
    if (PKTDEBUG) {
      Debug.println(this, "Address-Reply-Header: " + replyh.toString());
      Debug.println(this, "Address-Reply-Paket:  ");
      Debug.println(this, replyp.toString());
    }

    // Any other message class is rejected. doConnect then keeps its old port.
    if (replyh.mess_class != Header.ADDRESS_REPLY) {
      throw new RTEWrongPacketException("Expected: ADDRESS_REPLY Received: " +
              replyh.mess_class);
    }

    /* Portnummer steckt im VarPartElement mit type='P'                    */
    for (Enumeration elements = replyp.varPart.elements();
         elements.hasMoreElements();) {
      // The first element of type 'P' wins, and its value must be an Integer or the cast fails.
      VarPartElement vpe = (VarPartElement)elements.nextElement();
      if (vpe.type == 'P')
        return ((Integer)vpe.value).intValue();
    }
      /* nothing found */
    if (DEBUG) Debug.println(this,"Warnung: Keine Var_part mit neuer Port-Nummer gefunden.");
    // A reply with no port element falls back to 7200 instead of failing.
    return DEFAULT_PORT;
  }

  /***************************************************************************************/
  /*   Connect-Request senden                                                            */
  /***************************************************************************************/

  public void sendConnectRequest(String databaseName) throws RTEException, java.io.IOException
  {
    if (DEBUG) Debug.println(this,"*** AConnection.sendConnectRequest()");
    // Same layout as the address request but with the connect message class. The lengths are fixed
    // below in the same way.
    Header h = new Header((short)20, (short)20,
      Header.REQUEST_CONN, (byte)0, senderRefId, receiverRefId, (short)0);

    ConnectPkt p = new ConnectPkt(h, databaseName, processId);

    h.act_send_len = (short)p.getLength();
    h.max_send_len = h.act_send_len;

    if (DEBUG) {
      Debug.println(this,"h.act_send_len = " + h.act_send_len);
      Debug.println(this,"p.getLength()  = " + p.getLength());
    }

    p.write(connection.getOutputStream(), writepacket);

    if (PKTDEBUG) {
      Debug.println(this, connection.toString());
      Debug.println(this, "Connect-Header: " + h.toString());
      Debug.println(this, "Connect-Paket:  ");
      Debug.println(this, p.toString());
    }
  }

  /***************************************************************************************/
  /*   Connect-Reply einlesen                                                            */
  /***************************************************************************************/

  public void readConnectReply() throws SQLException, RTEException, java.io.IOException
  {
    if (DEBUG) Debug.println(this,"*** AConnection.readConnectReply()");
    InputStream is = connection.getInputStream();
    Header replyh = new Header();
    ConnectPkt replyp = new ConnectPkt(replyh);
    replyp.read(is, readbuffer);
    if (PKTDEBUG) {
      Debug.println(this, "Connect-Reply-Header: " + replyh.toString());
      Debug.println(this, "Connect-Reply-Paket:  ");
      Debug.println(this, replyp.toString());
    }

    // The header's max_send_len must equal the decoded packet length. For example, 60 against 52
    // is rejected as a garbled package.
    if (replyh.max_send_len != replyp.getLength()) {
      throw new RTEException("Garbled Package received: " +
                             "Len expected=" + replyh.max_send_len +
                             " Len received=" + replyp.getLength());
    }

    if (replyh.mess_class != Header.REPLY_CONN) {
      throw new RTEWrongPacketException("Expected: REPLY_CONN Received: " +
                                        replyh.mess_class);
    }

    // This runs before receiverRefId is taken, so if it throws, the id is left unchanged.
    replyh.evalRteReturnCode();
    // The server's sender id becomes this side's receiver id for all later packets.
    receiverRefId = replyh.sender_ref_id;
  }
  /***************************************************************************************/
  /*   Vollständige Meldung senden und antwort lesen                                                            */
  /***************************************************************************************/
  
  DataPkt sendAndReceive(DataPkt hostPkt) throws java.io.IOException, RTEException, SQLException
  {
    // Runs at most two passes. The second pass happens only when the first ended in an
    // RTEException. IOExceptions are not caught and go straight to the caller.
    DataPkt resultPkt = new DataPkt();

    boolean reconnect = false;
    int sendCnt = 0;
    do {
      sendCnt++;
      try {
        // Write and read happen under one lock, so the reply read belongs to this request.
        synchronized (connection) {
          hostPkt.write(connection.getOutputStream(), writepacket);
          resultPkt.read(connection.getInputStream(), readbuffer);
        }
      }
      catch (RTEException ex) {
        // A failure after a reconnect is final and is rethrown.
        if (reconnect) {
        	if (DEBUG) Debug.println(this,"Reconnect did not succeed ...");
            throw ex;
        }
        if (DEBUG) Debug.println(this,"Try reconnect ...");
        reconnect = true;
        // doConnect refuses a non-null socket, so the reference is cleared first. The login is
        // then repeated with the stored credentials and the connection's current isolation level.
        connection = null;
        doConnect(databaseName);
        doDBConnect(username, password, sqlConnection.getTransactionIsolation());
        // A fresh result packet keeps the partial read of the failed pass from carrying over.
        resultPkt = new DataPkt();
      }
    } while (sendCnt < 2 && reconnect);
    
    return resultPkt;
  }
  /*************************************************************************************/
  /*   A Datenpaket senden  ohne Daten                                                 */
  /*************************************************************************************/
  
  public DataPkt sendQueryRequest(short kindOfPkt, String query) throws SQLException
  {
	  // The query is converted to bytes with the platform default charset and sent as non-binary
	  // data.
	  return sendQueryRequest(kindOfPkt, query.getBytes(), false);
  }
  public DataPkt sendQueryRequest(short kindOfPkt, byte[] query, boolean binData) throws SQLException
  {
    if (DEBUG) Debug.println(this,"*** AServer.sendQueryRequest():");
    // Only the socket is checked, not isConnected, so that doDBConnect can send "set format ansi"
    // before the login is complete.
    if (connection == null) {
      throw new SQLException("Not connected to database");
    }
    try {
      if (Debug.outStreamDefined()) {
        // The query text goes to the debug log when an output stream is set.
        Debug.printLog(new String(query, 0, query.length));
      }
      /**
       * Die Daten des Datenpaketes werden erst beim senden zusammengestellt
       * man spart sich so ein kopieren der Daten
       */
      DataPkt hostPkt = new DataPkt(kindOfPkt, query, senderRefId,
		                                receiverRefId, binData, sqlConnection.getRowCacheSize());


      DataPkt resultPkt = sendAndReceive(hostPkt);

      // Code 100 (no rows) is returned to the caller as a normal result. Any other nonzero code
      // throws.
      if (resultPkt.sql_code != 0 && resultPkt.sql_code != 100) {
        throwSQLException(resultPkt);
      }
      return resultPkt;
    }
    catch (RTEException ex) {
      // Runtime and I/O failures become SQLExceptions with fixed messages.
      ex.printStackTrace();
      throw new SQLException("INTERNAL ERROR");
    }
    catch (java.io.IOException e) {
      throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
    }
  }
  /*************************************************************************************/
  /*   A Datenpaket senden  mit Daten                                                  */
  /*************************************************************************************/
  public DataPkt sendDataQueryRequest(short kindOfPkt, String query, byte[] data) throws SQLException
  {
    if (DEBUG) Debug.println(this,"*** AServer.sendDataQueryRequest():");
    // As in sendQueryRequest, this needs only the socket, not a completed login.
    if (connection == null) {
      throw new SQLException("Not connected to database");
    }
    try {
      if (Debug.outStreamDefined()) {
        Debug.printLog(query);
      }
      /**
       * Die Daten des Datenpaketes werden erst beim senden zusammengestellt
       * man spart sich so ein kopieren der Daten
       */
      DataPkt hostPkt = new DataPkt(kindOfPkt, query, data, senderRefId,
                               receiverRefId);
      DataPkt resultPkt = sendAndReceive(hostPkt);

      // Code 100 is passed through and other nonzero codes throw, the same as for plain queries.
      if (resultPkt.sql_code != 0 && resultPkt.sql_code != 100) {
        throwSQLException(resultPkt);
      }
      return resultPkt;
    }
    catch (RTEException ex) {
      ex.printStackTrace();
      throw new SQLException("INTERNAL ERROR");
    }
    catch (java.io.IOException e) {
      throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
    }
  }
  /******************************************************************************************/
  /* A Execute_Request with Data                                                                */
  /******************************************************************************************/

  public DataPkt sendExecuteRequest(short kindOfPkt, byte[] parseId, byte[] cursorName,
                                Packet inValues) throws SQLException
  {
    if (DEBUG) {
      Debug.println(this,"*** AServer.sendExecuteRequest():");
      if (PKTDEBUG) {
        Debug.println(this, "    inValues = ");
        Debug.println(this, inValues.getBuffer(), inValues.getLength());
      }
    }

    // Unlike the query methods, this one requires a completed login.
    if (!isConnected) {
      throw new SQLException("Not connected to database");
    }
    try {
      DataPkt hostPkt = new DataPkt(kindOfPkt,
                                    parseId,
                                    cursorName,
                                    inValues,
                                    senderRefId,
                                    receiverRefId);
      DataPkt resultPkt = sendAndReceive(hostPkt);
      if (DEBUG) Debug.println(this,"AServer.sendExecuteRequest():\n" + resultPkt);

      switch (resultPkt.sql_code) {
        case 0 :
          break;
        case -9 :
          // For -9, the second variable part of the reply is kept as the new parse-id packet,
          // using the swap mode from byte 1 of the message code. The caller gets it through
          // getNewParsIdPacket after catching SQLState I00009 with vendor code -9.
          parsIdPacket = new Packet(resultPkt.varPart2, resultPkt.part2_length);
          parsIdPacket.setSwappingMode(resultPkt.messageCode[1]);
          throw new SQLException("USE NEW PARSEID", "I00009", -9);
        case -8 : {
          // For -8 the caller gets SQLState I00008 with vendor code -8. No packet is saved.
          throw new SQLException("EXECUTION FAILED, PARSE AGAIN", "I00008", -8);
        }
        case 100 :
          break;
        default :
          // Every other nonzero code except 100 is reported through throwSQLException.
          throwSQLException(resultPkt);
      }
      return resultPkt;
    }
    catch (RTEException ex) {
      ex.printStackTrace();
      throw new SQLException("Error in execute (RTEException)");
    }
    catch (java.io.IOException e) {
      throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
    }
  }

  /*************************************************************************************/
  /* Neues ParseId-Paket holen                                                         */
  /*************************************************************************************/
  public Packet getNewParsIdPacket()
  {
    // Returns the saved packet and clears it, so each packet is handed out once. This returns null
    // when no -9 reply is pending.
    Packet p = parsIdPacket;
    parsIdPacket = null;
    return (p);
  }

  /******************************************************************************************/
  /* Paket fuer putvalsenden                                                                */
  /******************************************************************************************/

  public DataPkt sendPutValRequest(Packet inValues) throws SQLException
  {
    if (DEBUG) Debug.println(this,"*** AServer.sendPutValRequest():");

    return sendBlobRequest(DataPkt.APUTVAL, inValues);
  }
  
  /******************************************************************************************/
  /* Paket für getvalsenden                                                                 */
  /******************************************************************************************/

  public DataPkt sendGetValRequest(Packet inValues) throws SQLException
  {
    if (DEBUG) Debug.println(this,"*** AServer.sendGetValRequest():");

    return sendBlobRequest(DataPkt.AGETVAL, inValues);
  }

  /******************************************************************************************/
  /* A put- oder getValRequest with Data                                                   */
  /******************************************************************************************/

  DataPkt sendBlobRequest(short kindOfPkt, Packet inValues) throws SQLException
  {
    // Put and get value requests both require a completed login.
    if (!isConnected) {
      throw new SQLException("Not connected to database");
    }
    try {
      // Only the input value packet and the two reference ids go into the request. Codes 0 and 100
      // are returned, and all others throw.
      DataPkt hostPkt = new DataPkt(kindOfPkt, inValues, senderRefId, receiverRefId);
      DataPkt resultPkt = sendAndReceive(hostPkt);

      if (resultPkt.sql_code != 0 && resultPkt.sql_code != 100) {
        throwSQLException(resultPkt);
      }
      return resultPkt;
    }
    catch (RTEException ex) {
      ex.printStackTrace();
      throw new SQLException("Error in putval (RTEException)");
    }
    catch (java.io.IOException e) {
      throw new SQLException("REMOTE-SQL SERVER MUST BE STARTED");
    }
  }

  /************************************************************************************/
  /****************  S t a t i c   M e t h o d                   **********************/
  /************************************************************************************/

  /*************************************************************************************/
  /* converts SQLCODE in SQLSTATE                                                      */
  /*************************************************************************************/

  public static String getSqlState(short sql_code, short error_code)
  {
    // Known codes map to fixed SQLSTATE strings. Everything else falls through to the default
    // branch, which builds a code from the number itself.
    String sqlState = "";
    switch (sql_code) {
      case 0 :

        sqlState = "00000";
        break;
      
      case 100 :

        sqlState = "02000";
        break;
        
      case -7026             :
      case -6003             :
      case -4000             : sqlState = "24000"; break;

      case -7015             : sqlState = "21000"; break;

      case -9000             : sqlState = "0A000"; break;

      case -8888             : sqlState = "08001"; break;

      case -8022             :
      case -8002             :
      case -8000             :
      case -4008             :
      case -882              :
      case -715              :
      case -711              :
      case -707              : sqlState = "08004"; break;
      
      case -8001             :
      case -708              :
      case -709              : sqlState = "08003"; break;
      
      case -752              : sqlState = "08002"; break;

      case -8028             :
      case -8017             :
      case -7018             :
      case -7016             :
      case -7006             :
      case -5010             :
      case -5009             :
      case -5008             :
      case -5007             :
      case -5006             :
      case -5004             :
      case -5001             :
      case -4005             :
      case -4004             :
      case -3017             :
      case -3014             :
      case -3009             :
      case -3008             :
      case -3005             :
      case -3002             :
      case -2014             :
      case -2004             :
      case -1201             :
      case -1200             :
      case -1015             :
      case -1006             : sqlState = "42000"; break;

      case -35               :
      case -30               :
      case -25               :
      case -20               : sqlState = "23000"; break;

      case -32               : sqlState = "44000"; break;

      case -70               : sqlState = "40003"; break;
      case -60               :
      case -50               : sqlState = "40001"; break;

      case -8004             :
      case -2010             :
      case -743              : sqlState = "22001"; break;
      case -802              : sqlState = "22023"; break;
      case -3019             :
      case -811              :
      case -751              : sqlState = "22003"; break;
      case -884              :
      case -809              : sqlState = "22002"; break;
      case -3061             :
      case -768              : sqlState = "22019"; break;
      case -3060             : sqlState = "22025"; break;
      case -767              : sqlState = "22024"; break;
      case -892              :
      case -885              : sqlState = "01004"; break;
      case -861              : sqlState = "07008"; break;
      case -880              : sqlState = "26000"; break;
      case -817              : sqlState = "22005"; break;
      case -3024             : sqlState = "22012"; break;

      default:
        NumberFormat nf = new DecimalFormat("#####");
        // With "#####" the digits are printed without grouping. For example, -9100 gives "S9100",
        // -1234 gives "I1234" and a positive 250 gives "I250".
        if ((sql_code >= -9799) && (sql_code <= -9001)) {   // Internal Execution Code
          sqlState = 'S' + nf.format(-sql_code);
        } else if (sql_code < 0) {
          sqlState = 'I' + nf.format(-sql_code);
        } else {
          sqlState = 'I' + nf.format(sql_code);
        }
        break;
    }
    return sqlState;
  }

  /*********************************************************************************/
  /********************  P r i v a t e   M e t h o d   *****************************/
  /*********************************************************************************/

  /****************************************************************************************/
  /*  To cut or fill a string to a given size, a string of blanks is added                */
  /****************************************************************************************/

  private static String fillString(String in, int size)
  {
    // Pads with blanks on the right up to size. For example, "AB" with size 5 gives "AB   ". A
    // string already at or over size comes back unchanged.
    StringBuffer out = new StringBuffer(size);

    out.append(in); /* copy in */

    /* append byte.to.insert (blank) für index von .length() bis size-1
     */
    for (int i = in.length(); i < size; i++) {
      // Because i always equals the current length, this insert works like an append.
      out.insert(i, ' '); // rechts blanks für << size
    }

    return out.toString();
  }

  /****************************************************************************************/
  /* Password verschlüsseln                                                               */
  /****************************************************************************************/

  private int[] encrypt(String in)
  {
    // Uses the default charset, and the input needs at least 18 bytes or the indexing below fails.
    // All int arithmetic wraps on overflow.
    byte tmp[] = in.getBytes();
    int out[] = new int[6];

    for (int i = 1; i <= 6; i++) {
      // Folds each group of three consecutive bytes into one int with fixed weights, so out[0]
      // comes from bytes 0–2 and out[5] from bytes 15–17.
      out[i - 1] = tmp[3 * i - 3] * 133379 + tmp[3 * i - 2] * 521 + tmp[3 * i - 1] * 2;
    }

    for (int i = 1; i <= 6; i++) {
      int magic = 0;
      if (i > 1)
        magic = out[i - 2];
      else
        magic = 133379;
      // A forward pass. Each element gets a term from the element before it, which was already
      // updated in this pass; the first element uses a constant. The Java remainder keeps the sign
      // of a negative value.
      out[i - 1] = out[i - 1] + (magic % 61) * 16805753;
    }

    for (int i = 6; i >= 1; i--) {
      int magic = 0;
      if (i < 5)
        magic = out[i];
      else
        magic = 521;
      // A backward pass. Elements 0 to 3 get a term from the following element, already updated in
      // this pass, and elements 4 and 5 use a constant instead.
      out[i - 1] = out[i - 1] + (magic % 61) * 17072511;
    }

    for (int i = 0; i <= 5; i++) {
      if ((out[i] & 0x01) != 0) {
        // Every odd result is negated, so the sign depends on the lowest bit.
        out[i] = -out[i];
      }
    }

    return out;
  }
  
  /************************************************************************************/
  /* werfe SQLException aus DatenPaket                                                */
  /************************************************************************************/
  
  void throwSQLException(DataPkt resultPkt) throws SQLException
  {
    // The message is the reply's first variable part, decoded with the default charset and
    // trimmed. The SQLSTATE comes from getSqlState, and the vendor code is the raw sql_code.
    throw new SQLException((new String(resultPkt.varPart1)).trim(),                                 
        getSqlState(resultPkt.sql_code, resultPkt.error_code), resultPkt.sql_code);
  }
}
