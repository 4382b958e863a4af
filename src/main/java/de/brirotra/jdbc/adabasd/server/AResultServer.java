package de.brirotra.jdbc.adabasd.server;

import de.brirotra.jdbc.adabasd.packet.DataPkt;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;
import de.brirotra.jdbc.adabasd.packet.RTEWrongPacketException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the Resultset of a Statement or PreparedStatement.
 * It allows the iterative retrieving of rows and its columns of a resultset.
 */


public class AResultServer {

    PreparedStatementInfo preparedInfo; // passed to the constructor

    int rowLength;


    // Info about the Parameters of a Stored Procedure

    boolean isStoredProcCall = false;

    // Info about the Fields/Columns of a Tuple  (from describe)

    Vector fieldInfos;
    Hashtable fieldInfoIndices;

    Vector blobFieldInfos;

    // Set by setMaxFieldSize

    int maxFieldSize = -1;

    // Only used internaly

    AServer server;                     // DB-Server

    DataPkt replyPkt;                   // Reply packet from DB


    // Info about the result

    int     cursorPosition;
    byte[]  resultTableName;
    int     resultTableNameLength;

    Packet  values;                     // buffer with complete data without header
    int     currentRowOffset;           // offset of the current row in values
    int     firstRowInReply;            // first row of the current fetch reply
    int     lastRowInReply;             // last row of the current fetch reply
    boolean moreRowsExpected=true;
    boolean mfetchPossible;

    // Infos about the state of the ResultSet

    boolean lastColumnWasNull=false;
    boolean isResultSetEmpty=false;
    boolean nextReturnedFalse=true;
    boolean isClosed=false;

    // Warnings

    SQLWarning warnings;


    static final boolean  DEBUG=false;
    static final boolean  PKT_DEBUG=false;

    static final byte[] mfetchCommand = "mfetch next ".getBytes();
    static final byte[] fetchCommand = "fetch next ".getBytes();
    static final byte[] closeCommand = "close ".getBytes();
    static final byte[] describeCommand = "describe ".getBytes();


    /**
     * Constructor Normal
     */
    public
    AResultServer(AServer server, DataPkt replyPkt,
                  byte[] resultTableName, PreparedStatementInfo preparedInfo,
                  boolean noMfetch)
            throws SQLException {
        try {
            // Warnings are cleared before interpretSelectReply appends those of the select reply.
            clearWarnings();

            this.server = server;
            this.replyPkt = replyPkt;
            this.resultTableName = resultTableName;

            // Multi-row fetch is used only when the caller allows it and the row cache holds more
            // than one row.
            this.mfetchPossible = ! noMfetch && (this.server.sqlConnection.getRowCacheSize() > 1);

            if(this.resultTableName != null)
                this.resultTableNameLength = this.resultTableName.length;

            if(this.mfetchPossible) {
                this.currentRowOffset = 10 + 2;
            } else {
                this.currentRowOffset = 10;
            }


            this.isStoredProcCall = false;

            this.interpretSelectReply();

            this.preparedInfo = preparedInfo;
            if(preparedInfo != null) {
                this.fieldInfos  = preparedInfo.getFieldInfos();
                this.fieldInfoIndices = preparedInfo.getFieldInfoIndices();
                this.blobFieldInfos = preparedInfo.getBlobFieldInfos();

                if(this.fieldInfos != null) {
                    int       specifiedLen;

                    /* Calc length of one entry */
                    for(Enumeration enumeration = this.fieldInfos.elements(); enumeration.hasMoreElements();) {
                        FieldInfo finfo = (FieldInfo)enumeration.nextElement();

                        if(finfo.inOutLength > 0)
                            specifiedLen = finfo.inOutLength;
                        else
                            specifiedLen = finfo.length + 1;

                        // This is the same row length rule as in getFieldInfos: the maximum of
                        // bufpos + size - 1 over all fields.
                        if(this.rowLength < finfo.bufpos + specifiedLen - 1)
                            this.rowLength = finfo.bufpos + specifiedLen - 1;
                    }
                }
            }
        } catch(RTEWrongPacketException ex) {
            ex.printStackTrace();
            throw new SQLException("Internal error: wrong packettype received");
        }
    }



    /**
     * Constructor for Stored Proc Call
     */
    public
    AResultServer(AServer server, DataPkt replyPkt, Vector params)
            throws SQLException {

        try {
            clearWarnings();

            this.server                 = server;
            this.replyPkt               = replyPkt;
            this.resultTableName            = null;
            this.currentRowOffset       = 10;

            this.isStoredProcCall       = true;

            /* parameter infos */
            this.fieldInfos = new Vector();
            // Current parameter index
            int i=1;
            for(Enumeration e = params.elements(); e.hasMoreElements(); i++) {
                // This is set inside the loop, so getters work without next() only when at least
                // one parameter exists. With none they throw "No data".
                nextReturnedFalse=false;
                // Name the parameters by their position
                this.fieldInfos.addElement(new FieldInfo("Parameter "+i,(ShortFieldInfo)e.nextElement()));
            }

            this.interpretSelectReply();
        } catch(RTEWrongPacketException ex) {
            ex.printStackTrace();
            throw new SQLException("Internal error: wrong packettype received");
        }
    }


    public boolean next() throws SQLException {

        // This is set first so that a closed, empty or failed fetch leaves every getter refusing
        // access. Only a fully positioned row clears it, at the assignment further down.
        nextReturnedFalse=true;

        if(this.isClosed)
            throw new SQLException("Result set is closed");

        // These cases never contact the server. Stored procedure results are read without next().
        if(this.isResultSetEmpty || this.resultTableName==null || isStoredProcCall)
            return false;

        try {

            // The counters start at 0, so the first call always fetches. After that a fetch
            // happens only once every row of the current reply has been handed out.
            if(this.cursorPosition >= this.lastRowInReply) {
                // no more rows in the current reply, fetch the next ones

                if ( ! this.moreRowsExpected)
                    return false;

                byte[] cmd = this.mfetchPossible ? mfetchCommand : fetchCommand;

                // The command constants end with a space, so the cursor name follows directly;
                // example: "fetch next " + "C1".
                byte[] cursorIdentifier = new byte[cmd.length + this.resultTableNameLength];

                // construct fetch command
                System.arraycopy(cmd, 0, cursorIdentifier, 0, cmd.length);
                if(this.resultTableName != null)
                    System.arraycopy(this.resultTableName, 0, cursorIdentifier, cmd.length, this.resultTableNameLength);


                // send the fetch
                if( this.fieldInfos == null ) {
                    // Without field infos, request them along with the fetch
                    this.replyPkt = server.sendQueryRequest(DataPkt.ADBSINFO,cursorIdentifier, this.mfetchPossible);
                } else {
                    this.replyPkt = server.sendQueryRequest(DataPkt.ADBS,cursorIdentifier, this.mfetchPossible);
                }

                if ( !this.interpretFetchReply() )
                    return false;


                short rowsInReply;

                if ( ! this.mfetchPossible ) {
                    rowsInReply=1;
                    // The offset is reset, not advanced, because values now holds only the new
                    // reply.
                    this.currentRowOffset=10;
                } else {
                    // more than one row can be fetched (maybe we have lower value)
                    rowsInReply = this.values.getShort(12 - 1);

                    this.currentRowOffset=12;
                    // The reply is treated as possibly incomplete if it held exactly the row cache
                    // size, or if too little room was left after its rows. Example: part1_length
                    // 100 and rowLength 50 leave 8280-100-10-3 = 8167 bytes; 150 rows use 7500,
                    // leaving 667. That is not below 2*50+100 = 200, so unless the cache size is
                    // 150, no further fetch is sent.
                    this.moreRowsExpected = (rowsInReply==this.server.sqlConnection.getRowCacheSize()) ||
                            ( (Packet.MAXSIZE - this.replyPkt.part1_length - 10 - 3) - (rowsInReply * this.rowLength) < (2 * this.rowLength + 100) );

                }

                // The new reply covers the rows after the last one already seen. Example: after a
                // first reply of 5 rows, a reply of 3 covers rows 6 to 8.
                this.firstRowInReply = this.lastRowInReply + 1;
                this.lastRowInReply += rowsInReply;

            } else {
                // next row is already in the current reply
                // (calc next offset before retrieving lobs, they need the current offset)
                this.currentRowOffset += this.rowLength;
            }

            // This is cleared before the LOBs are loaded, because the row data is already in place
            // at this point.
            this.nextReturnedFalse = false;

            // Get the LOBs of the actual record
            this.retrieveBlobs(this.replyPkt.part1_length);

        } catch (RTEWrongPacketException e) {
            e.printStackTrace();
            throw new SQLException("Internal error: wrong packettype received");
        } catch (RTEException e) {
            e.printStackTrace();
            throw new SQLException("Internal error");
        } catch (SQLException e) {
            throw e;
        }


        // one more record delivered
        this.cursorPosition++;
        return true;
    }


    /**
     * Only spaces are removed. "AB  " gives "AB", and an all-space string gives "".
     */
    private String rtrim(String s) {
        // Remove trailing spaces (rtrim), return null if string is null
        if(s == null) return null;
        int len = s.length();
        if(len < 1) return s;
        if(s.charAt(len-1) != ' ') return s;
        for(int i=len-2; i>=0; i--) {
            if(s.charAt(i) != ' ')
                return s.substring(0,i+1);
        }
        return "";
    }



    /**
     * Get a column of the current result as String.
     */
    public String getString(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        // The byte at bufpos is the indicator: -1 or -2 means NULL, and the value starts at the
        // next byte. Every getter checks this first.
        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return null;
        }

        this.lastColumnWasNull = false;

        switch(finfo.type) {
            // fixed point numbers
            case FieldInfo.FIXED_NUMBER:
            case FieldInfo.SMALLINT:
            case FieldInfo.INTEGER:
                // no decimal places
                if(finfo.frac == 0)
                    return Long.toString(getLong(columnIndex));
                else
                    return getBigDecimal(columnIndex, 18).toString();

            // floating point numbers
            case FieldInfo.FLOAT_NUMBER:
            case FieldInfo.VIRT_FLOAT:
                return Double.toString(getDouble(columnIndex));

            // character data
            case FieldInfo.CHAR:
            case FieldInfo.VARCHAR: {
                this.lastColumnWasNull = false;
                return this.values.getString(positionInBuffer + 1,finfo.length);
            }

            // Convert bitdata to hex-representation
            case FieldInfo.BYTE: {
                char[] digit = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
                byte[] hex_data = this.values.getByteArray(positionInBuffer + 1,finfo.length);
                StringBuffer hex_str = new StringBuffer(2*finfo.length);

                for(int i=0; i < hex_data.length; i++) {
                    short val = (short)hex_data[i];
                    // The byte is widened to unsigned before splitting into two hex digits.
                    // Example: -1 becomes 255, which is "FF"; 10 becomes "0A".
                    if(val < 0) val +=256;
                    hex_str.append(digit[ val / 16]);
                    hex_str.append(digit[ val % 16]);
                }
                return hex_str.toString();
            }

            // date, time and timestamp
            case FieldInfo.DATE:
            case FieldInfo.TIME:
            case FieldInfo.TIMESTAMP:
                // inOutLength includes the indicator byte, so one is subtracted from the text
                // length.
                return this.values.getString(positionInBuffer + 1, finfo.inOutLength - 1);

            // long values
            case FieldInfo.LONG:
            case FieldInfo.LONGBYTE: {

                byte[] blobb = getBytes(columnIndex);
                if(blobb == null)
                    return null;
                else
                    return (new String(blobb));
            }


            // boolean
            case FieldInfo.BOOLEAN: {
                if (this.values.getByte(positionInBuffer + 1) != 0)
                    return "true";
                else
                    return "false";
            }


            default:
                checkType("String", finfo, false);
                return "";
        }


    }


    /** JDBC 2.0
     * Get a column of the current result as a boolean.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return false;
        }

        this.lastColumnWasNull = false;

        switch(finfo.type) {
            case FieldInfo.FIXED_NUMBER:
            case FieldInfo.SMALLINT:
            case FieldInfo.INTEGER: {
                long ival = getLong(columnIndex);
                return (ival != 0L);
            }


            case FieldInfo.BOOLEAN:
            case FieldInfo.BYTE: // hex digits
            {
                if (this.values.getByte(positionInBuffer + 1) != 0)
                    return true;
                else
                    return false;
            }

            default: {
                checkType("Boolean", finfo, false);
                return false;
            }
        }
    }



    /**
     * Get a column of the current result as byte.
     */
    public byte getByte(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return 0;
        }

        this.lastColumnWasNull = false;

        switch(finfo.type) {
            case FieldInfo.FIXED_NUMBER:
            case FieldInfo.SMALLINT:
            case FieldInfo.INTEGER:
                return (byte) getLong(columnIndex);

            case FieldInfo.FLOAT_NUMBER:
            case FieldInfo.VIRT_FLOAT:
                return (byte)getDouble(columnIndex);

            case FieldInfo.BOOLEAN:
            case FieldInfo.BYTE: // hex digits
            {
                return this.values.getByte(positionInBuffer + 1);
            }

            default: {
                checkType("Byte", finfo, false);
                return 0;
            }
        }
    }


    /**
     * Get a column of the current result as long.
     */
    public long getLong(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return 0;
        }

        checkType("Long", finfo,
                (finfo.type == FieldInfo.FIXED_NUMBER ||
                        finfo.type == FieldInfo.FLOAT_NUMBER ||
                        finfo.type == FieldInfo.VIRT_FLOAT ||
                        finfo.type == FieldInfo.BOOLEAN ||
                        finfo.type == FieldInfo.SMALLINT ||
                        finfo.type == FieldInfo.INTEGER));

        this.lastColumnWasNull=false;

        String strval = this.values.getVDN(positionInBuffer + 1,18,finfo.length,finfo.frac);

        // First try to convert long
        // Else try double and throw away the
        // fraction value for compatible use
        try {
            return Long.parseLong(strval);
        } catch (NumberFormatException e) {
            // This fallback handles text that is not a plain integer. The cast drops the fraction
            // toward zero: "12.9" gives 12 and "-12.9" gives -12.
            return (long) Double.parseDouble(strval);
        }

    }



    /**
     * Get a column of the current result as double.
     */
    public double getDouble(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return 0.0;
        }

        checkType("Double", finfo,
                (finfo.type == FieldInfo.FIXED_NUMBER ||
                        finfo.type == FieldInfo.FLOAT_NUMBER ||
                        finfo.type == FieldInfo.VIRT_FLOAT ||
                        finfo.type == FieldInfo.BOOLEAN ||
                        finfo.type == FieldInfo.SMALLINT ||
                        finfo.type == FieldInfo.INTEGER));

        this.lastColumnWasNull = false;

        byte decimalPlaces;

        if(finfo.type == FieldInfo.FLOAT_NUMBER)
            decimalPlaces = -1;  // decimal point is encoded in value
        else
            decimalPlaces = finfo.frac;

        return Double.parseDouble(this.values.getVDN(positionInBuffer + 1,18,finfo.length,decimalPlaces));
    }



    /**
     * Get a column of the current result as BigDecimal.
     *
     * @param    columnIndex         This is 1 from the first entry etc.
     * @param    scale               The number of places to the right of the
     *                               decimal point.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return null;
        }

        checkType("BigDecimal", finfo, (finfo.type == FieldInfo.FIXED_NUMBER || finfo.type == FieldInfo.FLOAT_NUMBER || finfo.type == FieldInfo.VIRT_FLOAT || finfo.type == FieldInfo.SMALLINT || finfo.type == FieldInfo.INTEGER) );

        this.lastColumnWasNull = false;

        byte decimalPlaces;
        if(finfo.type == FieldInfo.FLOAT_NUMBER)
            decimalPlaces = -1;  // decimal point is encoded in value
        else
            decimalPlaces = finfo.frac;


        // At scale 2, 1.235 becomes 1.24 and -1.234 becomes -1.23.
        return new BigDecimal(this.values.getVDN(positionInBuffer + 1,18,finfo.length,decimalPlaces)).setScale(scale,BigDecimal.ROUND_HALF_UP);

    }



    /**
     * Get a column of the current result as Date.
     */
    public Date getDate(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return null;
        }

        checkType("Date", finfo, (finfo.type == FieldInfo.DATE || finfo.type == FieldInfo.TIMESTAMP) );

        this.lastColumnWasNull = false;

        String s = this.values.getString(positionInBuffer + 1, finfo.inOutLength - 1);

        // The text is laid out as yyyy-mm-dd. The deprecated Date constructor wants year-1900 and
        // a 0-based month, so "1999-05-20" gives 99, 4, 20.
        int year   = Integer.parseInt(s.substring(0, 4)) - 1900;
        int month  = Integer.parseInt(s.substring(5, 7)) - 1;
        int day    = Integer.parseInt(s.substring(8,10));
        return new Date(year,month,day);
    }



    /**
     * Get a column of the current result as Time.
     */
    public Time getTime(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return null;
        }

        checkType("Time", finfo, (finfo.type == FieldInfo.TIME || finfo.type == FieldInfo.TIMESTAMP) );

        this.lastColumnWasNull = false;

        int hour;
        int min;
        int sec;

        String s = this.values.getString(positionInBuffer + 1, finfo.inOutLength - 1);

        if(finfo.type == FieldInfo.TIME) {
            // TIME
            hour = Integer.parseInt(s.substring(0,2));
            min  = Integer.parseInt(s.substring(3,5));
            sec  = Integer.parseInt(s.substring(6,8));

        } else {
            // TIMESTAMP
            hour = Integer.parseInt(s.substring(11,13));
            min  = Integer.parseInt(s.substring(14,16));
            sec  = Integer.parseInt(s.substring(17,19));
        }

        return new java.sql.Time(hour,min,sec);

    }



    /**
     * Get a column of the current result as Timestamp.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return null;
        }

        checkType("Timestamp", finfo, (finfo.type == FieldInfo.TIMESTAMP || finfo.type == FieldInfo.DATE || finfo.type == FieldInfo.TIME));

        this.lastColumnWasNull = false;

        // Evaluate Adabas Timestamp  (i.e 1999-05-20 11:00:00.000000)
        int year   = 1900;
        int month  = 1;
        int day    = 1;
        int hour   = 0;
        int minute = 0;
        int sec    = 0;
        int micro  = 0;

        String s = this.values.getString(positionInBuffer + 1, finfo.inOutLength - 1);

        switch(finfo.type) {
            case FieldInfo.DATE:
                year   = Integer.parseInt(s.substring(0, 4)) - 1900;
                month  = Integer.parseInt(s.substring(5, 7)) - 1;
                day    = Integer.parseInt(s.substring(8,10));
                break;
            case FieldInfo.TIME:
                // A TIME value has no date, so the year and month come from the current calendar
                // and day stays 1.
                java.util.Calendar cal = new GregorianCalendar();
                year  = cal.get(Calendar.YEAR) - 1900;
                month = cal.get(Calendar.MONTH);
                hour   = Integer.parseInt(s.substring(0, 2));
                minute = Integer.parseInt(s.substring(3, 5));
                sec  = Integer.parseInt(s.substring(6,8));
                break;
            case FieldInfo.TIMESTAMP:
                year   = Integer.parseInt(s.substring(0, 4)) - 1900;
                month  = Integer.parseInt(s.substring(5, 7)) - 1;
                day    = Integer.parseInt(s.substring(8,10));
                hour   = Integer.parseInt(s.substring(11,13));
                minute = Integer.parseInt(s.substring(14,16));
                sec    = Integer.parseInt(s.substring(17,19));
                micro  = Integer.parseInt(s.substring(20,26));
                break;
        }

        // microseconds to nanoseconds
        return new Timestamp(year,month,day,hour,minute,sec, 1000 * micro);
    }



    /**
     * This returns the current line as as byte stream. This is used for
     * byte data and long fields.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in result set available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        int positionInBuffer = finfo.bufpos + this.currentRowOffset;

        if((this.values.getByte(positionInBuffer) == -1) || (this.values.getByte(positionInBuffer) == -2))  {
            this.lastColumnWasNull = true;
            return null;
        }

        this.lastColumnWasNull = false;

        switch(finfo.type) {

            case FieldInfo.BYTE:
                return this.values.getByteArray(positionInBuffer + 1,finfo.length);

            case FieldInfo.LONG:
            case FieldInfo.LONGBYTE:

                Blob bl;

                try {
                    // The padded blob vector is indexed like the columns. A missing or
                    // out-of-range entry reports the field as not found.
                    bl = (Blob) this.blobFieldInfos.elementAt(columnIndex-1);
                } catch (Exception e) {
                    throw new SQLException("Field with index "+columnIndex+" not found");
                }

                // handle NULL fields
                if(bl.isNull) {
                    this.lastColumnWasNull = true;
                    return null;
                } else {
                    this.lastColumnWasNull = false;
                    return bl.getBuffer();
                }

            default:
                checkType("Bytes", finfo, false);
                return null;
        }
    }



    /**
     * Get an object of the current column. It creates a java object with
     * the natural corresponding java type to the SQL object.
     */
    public Object getObject(int columnIndex) throws SQLException {

        if(nextReturnedFalse)
            throw new SQLException("No data in Resultset available");

        FieldInfo finfo = getFieldInfo(columnIndex);

        switch(finfo.type) {

            case FieldInfo.FLOAT_NUMBER: {
                return new Double(getDouble(columnIndex));
            }

            case FieldInfo.FIXED_NUMBER:
            case FieldInfo.SMALLINT:
            case FieldInfo.INTEGER:
                // Values with decimal places are returned as BigDecimal at the column's own scale;
                // type 7 uses scale 10.
                if(finfo.frac == 0)
                    return new Long(getLong(columnIndex));
                else
                    return getBigDecimal(columnIndex,finfo.frac);

            case FieldInfo.VIRT_FLOAT:
                if(finfo.frac > 0)
                    return getBigDecimal(columnIndex, 10);
                else
                    return new Double(getDouble(columnIndex));

            case FieldInfo.BOOLEAN:
                return new Byte(getByte(columnIndex));

            case FieldInfo.DATE:
                return getDate(columnIndex);

            case FieldInfo.TIME:
                return getTime(columnIndex);

            case FieldInfo.TIMESTAMP:
                return getTimestamp(columnIndex);

            // Type 11 falls through to getString and is returned as a String; type 12 is returned
            // as byte[].
            case FieldInfo.LONG:

            case FieldInfo.VARCHAR:
            case FieldInfo.CHAR:
                return getString(columnIndex);

            case FieldInfo.BYTE:
            case FieldInfo.LONGBYTE:
                return getBytes(columnIndex);

            case FieldInfo.BUFFER:
                throw new SQLException("Internal Error: SQLType ["+finfo.type+"] not supported");
            default:
                throw new SQLException("Internal Error: Unknown SQLType ["+finfo.type+"]");
        }
    }




    /**
     * is the column a signed number
     */
    public boolean isSigned(int columnIndex) throws SQLException {
        FieldInfo finfo = getFieldInfo(columnIndex);
        switch(finfo.type) {
            case FieldInfo.FIXED_NUMBER:
            case FieldInfo.FLOAT_NUMBER:
            case FieldInfo.VIRT_FLOAT: {
                return true;
            }
            default:
                return false;
        }
    }



    /**
     * Get the size of the column. If it is a char type then this is
     * the maximum character length
     */
    public int getLength(int columnIndex) throws SQLException {
        FieldInfo finfo = getFieldInfo(columnIndex);
        return  finfo.length;
    }




    /**
     * Get name of the column (the label in the table)
     */
    public String getColumnName(int columnIndex) throws SQLException {

        FieldInfo finfo = getFieldInfo(columnIndex);
        return rtrim(finfo.name);
    }



    /**
     * Get Adabas internal column FRAC (Decimal digits after the point)
     */
    public int getFrac(int columnIndex) throws SQLException {

        FieldInfo finfo = getFieldInfo(columnIndex);
        return  finfo.frac;
    }



    /**
     * Get type of the column,
     */
    public int getColumnType(int columnIndex) throws SQLException {

        FieldInfo finfo = getFieldInfo(columnIndex);
        return FieldInfo.getSqlType(finfo.type);
    }


    /**
     * JDBC 2.0
     *
     * Get type name of the column,
     */
    public String getColumnTypeName(int columnIndex) throws SQLException {

        FieldInfo finfo = getFieldInfo(columnIndex);
        return finfo.getSqlTypeName();
    }



    /** Retrieves fieldinfo for field of the specified index */

    FieldInfo getFieldInfo(int fieldIndex) throws SQLException {

        try {
            if (this.fieldInfos == null)
                getFieldInfos(this.replyPkt);

            // Column indexes are 1-based. Any failure, including a failed describe, is reported as
            // field not found.
            return (FieldInfo) this.fieldInfos.elementAt(fieldIndex - 1);
        }
        catch (Exception e) {
            throw new SQLException("Field with index "+fieldIndex+" not found");
        }
    }



    /**
     * Jdbc 2.0  Resolve colum name to index (1!)
     */
    public int findColumn(String columnName) throws SQLException {

        try {
            if (this.fieldInfos == null)
                getFieldInfos(this.replyPkt);

            // The lookup is trimmed and uppercased, and the result is converted to 1-based. A null
            // name or a failed describe ends in the column-not-found exception, not in an NPE or
            // RTEException.
            Integer index = (Integer) this.fieldInfoIndices.get(columnName.toUpperCase().trim());

            if(index != null)
                return index.intValue() + 1;

        } catch (NullPointerException e) {
        } catch (RTEException e) {
        }

        throw new ASQLColumnNotFoundException(columnName);
    }



    /**
     * Limit maximum number of byte to transfer the result
     */
    public void setMaxFieldSize(int max) throws SQLException {
        this.maxFieldSize=max;
    }



    /**
     * Name of the resultset
     */
    public String getCursorName() {
        if(this.resultTableName!=null)
            return new String(this.resultTableName,0,this.resultTableNameLength);
        else
            return null;
    }



    /**
     * Check the answer to a select command. An empty answer from a cursor
     * select is not an error, there are simply 0 rows. This sets the
     * 'isResultSetEmpty' variable.
     */
    private void interpretSelectReply() throws RTEWrongPacketException {

        appendWarnings(this.replyPkt.getWarnings());

        isBlank(this.replyPkt.varPart1);

        // SQL code 100 means no rows
        if(this.replyPkt.sql_code == 100)
            this.isResultSetEmpty=true;
        else
            this.isResultSetEmpty=false;

        if(this.isStoredProcCall)  {
            // The 11 leading bytes make 1-based positions line up. A field with bufpos 1 plus row
            // offset 10 lands at 11, the first byte of part 2.
            this.values = new Packet(11 + this.replyPkt.part2_length);
            this.values.setByteArray(11, this.replyPkt.varPart2);
        }
        else if(this.replyPkt.sql_code == 0 && this.replyPkt.part2_length < 11)
            throw new RTEWrongPacketException("expected part2 with count of rows");
    }


    private boolean isBlank(byte[] blist) {
        for(int i=0; i < blist.length; i++) {
            if(blist[i] != ' ')
                return false;
        }
        return true;
    }


    /**
     * Check the fetch reply packet for errors. Return false if we
     * have reached the end of the table, throw on other errors.
     */


    private boolean interpretFetchReply() throws SQLException, RTEException {

        appendWarnings(this.replyPkt.getWarnings());


        if (this.replyPkt.sql_code == -2)  {
            // SQL code -2 is not treated as an error
        }
        else if (this.replyPkt.sql_code == 100) {
            // Last row has been reached
            return false;
        }
        else if (this.replyPkt.sql_code != 0) {
            throw new SQLException(new String(this.replyPkt.varPart1), AServer.getSqlState(this.replyPkt.sql_code,this.replyPkt.error_code), this.replyPkt.sql_code);
        }

        // Field infos may come with the fetch reply
        if(this.fieldInfos == null) {
            getFieldInfos(this.replyPkt);
        }

        // This replaces the buffer, so rows of the previous reply are no longer reachable.
        this.values = new Packet(this.replyPkt.varPart2, this.replyPkt.part2_length);

        return true;
    }


    /**
     * Check to see if any part2 of the current reply conains blobs
     * If so, retrieve them and put them into the blob field infos.
     */

    void retrieveBlobs(short dataSizePlusHeader) throws SQLException, RTEException {

        boolean morePartsExpected;
        DataPkt replyPktGVAL;

        // If no LOBs, return quickly
        if (this.blobFieldInfos.size() < 1)
            return;

        // Scan the result tuple and see which fields already contain data
        morePartsExpected = storeFirstBlobParts(dataSizePlusHeader);

        // Each round asks again for every non-NULL LOB. The loop ends when no descriptor in the
        // reply has mode 0.
        while (morePartsExpected)  {

            // Create request and send it (cGVAL)
            replyPktGVAL = getNextBlobPacket();

            // Interpret result (cGVAL reply)
            morePartsExpected = storeBlobPacket(new Packet(replyPktGVAL.varPart2, replyPktGVAL.part2_length));
        }

    }


    /**
     * Put all of the info we can get out of the first part of the LOBs into
     * the blob field infos. Returns true if more parts must be requested.
     */

    boolean storeFirstBlobParts(short dataSizePlusHeader) throws RTEException {

        Blob    blob;
        boolean morePartsExpected;
        int     blobPosInBuf;
        byte    valMode;
        short   valPos, valLen;

        morePartsExpected = false;

        for (Enumeration e = this.blobFieldInfos.elements() ; e.hasMoreElements() ;) {
            blob = (Blob) e.nextElement();

            if(blob == null)
                continue;

            blobPosInBuf = blob.fieldInfo.bufpos + this.currentRowOffset;
            blob.clearDataParts();

            // LOB may be null
            if((this.values.getByte(blobPosInBuf) & 0xff) == 0xff) {
                blob.isNull = true;
                continue;
            }

            // The descriptor is 33 bytes: the mode is at +28, the 1-based data position at +29 and
            // the data length at +31.
            valMode = this.values.getByte(blobPosInBuf + 28);
            valPos  = this.values.getShort(blobPosInBuf + 29);
            valLen  = this.values.getShort(blobPosInBuf + 29 + 2);

            switch (valMode)  {
                // This case falls through on purpose, like in storeBlobPacket: mode 0 stores its
                // part and also requests more.
                case 0:    // Data part, more parts follow
                    morePartsExpected = true;
                case 1:
                case 2:
                    blob.addDataPart(new Packet(this.values.getByteArray(blobPosInBuf, 33), 33),
                            this.values.getByteArray(valPos-1-dataSizePlusHeader, valLen));
                    break;
                case 3:    // No data in this reply, only the header
                    blob.addDataPart(new Packet(this.values.getByteArray(blobPosInBuf, 33), 33),
                            null);
                    morePartsExpected = true;
                    break;
            }  // case

        } // for

        return morePartsExpected;

    }  // storeFirstBlobParts

    /**
     * Get packet(s) containing LOBs.
     */
    DataPkt getNextBlobPacket() throws SQLException, RTEException {

        Packet      gvalPkt;
        Blob        blobFldInfo;
        short       numberOfBlobs;


        gvalPkt = new Packet();
        numberOfBlobs=0;

        // put the LOB info structs from the blob field info tupels in
        // the header of the packet to send to the Adabas server
        for (Enumeration e=this.blobFieldInfos.elements(); e.hasMoreElements();) {
            blobFldInfo = (Blob) e.nextElement();

            if ((blobFldInfo != null) && !blobFldInfo.isNull) {
                // Copy Descriptor
                gvalPkt.setByteArray(2 + numberOfBlobs * 33,blobFldInfo.getHeader().getBuffer(), blobFldInfo.fieldInfo.inOutLength);
                // Set paramnr
                gvalPkt.setByte(2 + numberOfBlobs * 33+27,(byte)blobFldInfo.getFieldIdx());
                // Set max output length
                gvalPkt.setShort(2 + numberOfBlobs * 33+30,(short)Packet.MAXSIZE);
                numberOfBlobs++;
            }
        }

        // Set the number of LOBs.
        gvalPkt.setShort(0, numberOfBlobs);

        return this.server.sendGetValRequest(gvalPkt);

    }  // getNextBlob

    /**
     * Retrieve the parts of one or more LOBs from a reply.
     * Returns true if more parts must be requested.
     */
    boolean storeBlobPacket(Packet repPkt) throws RTEException, SQLException {

        int     fiIdx;
        Blob    blobField;
        boolean morePartsExpected;
        byte    valMode;
        int     blobPacketPointer;
        short   valPos, valLen;


        morePartsExpected = false;
        blobPacketPointer = 2;

        // Read tuples of descriptors and put the data in blob's data parts.
        for (int i=repPkt.getShort(0); i > 0; i--, blobPacketPointer += 33 + valLen) {

            fiIdx   = repPkt.getByte(blobPacketPointer+27);
            valMode = repPkt.getByte(blobPacketPointer+28);
            valPos  = repPkt.getShort(blobPacketPointer+29);
            valLen  = repPkt.getShort(blobPacketPointer+31);

            // The parameter number arrives as a signed byte; adding 256 restores 128..255.
            // Example: -56 becomes 200. It is the 1-based index given to the Blob, hence
            // elementAt(fiIdx-1).
            if(fiIdx < 0)
                fiIdx += 256;

            // Write data to Blob field if the incoming length
            switch (valMode) {
                // Valmode 0: more parts follow
                case 0:
                    // This case falls through on purpose, so mode 0 also stores its data part; it
                    // only additionally asks for another round.
                    morePartsExpected = true;
                case 1:
                case 2:
                    blobField = (Blob) this.blobFieldInfos.elementAt(fiIdx-1);
                    // Parts for a LOB already marked complete are ignored.
                    if (!blobField.isComplete) {
                        // Add the header that describes the data part
                        blobField.addDataPart(new Packet(repPkt.getByteArray(blobPacketPointer,33),33),
                                repPkt.getByteArray(valPos-1,valLen)
                        );
                    }
                    break;

                case 3:
                case 4:
                case 5:
                    // No data follows the header
                    valLen = 0;
                    break;

                default:
                    // Any mode other than 0 to 5 aborts the fetch.
                    throw new SQLException("valmode '"+valMode+"' not yet implemented");

            } //switch

        } // for

        return morePartsExpected;
    }


    /**
     * All of the result fields infos should be in the describePacket, if
     * present. Build the FieldInfo vector. Otherwise the fieldInfos
     * are read from the server with a describe.
     */
    void getFieldInfos(DataPkt describePacket) throws SQLException, RTEException {

        // If the packet holds no field infos, send a describe.
        if (describePacket == null || (describePacket.sql_code ==100) || describePacket.part1_length <= 18)  {
            // Allocate enough space for describe command plus cursor identifier.
            byte[] describe = new byte[describeCommand.length + this.resultTableNameLength];
            System.arraycopy(describeCommand, 0, describe, 0, describeCommand.length);
            System.arraycopy(this.resultTableName, 0, describe, describeCommand.length, this.resultTableNameLength);
            describePacket = this.server.sendQueryRequest(DataPkt.ADBS,describe, false);
        }

        // Find out how long the parameter/field information is
        //
        if (describePacket.part1_length > 0)  {
            Packet    pkt;
            short     fCount;
            String    name;
            byte      type, fract;
            short     length, bufpos;
            Blob      blobField;
            FieldInfo fInfo;

            // New Packet mode for SWAPPING ...
            pkt = new Packet(describePacket.varPart1,2);
            pkt.setSwappingMode(describePacket.messageCode[1]);
            // Extract number of fields in result row
            fCount= pkt.getShort(0);  //0-1

            // create new Packet initalized with the BYTES from the BYTEARRAY describePacket.varPart1 starting from Byte #2
            pkt = new Packet(describePacket.varPart1,2+fCount*FieldInfo.SIZE);
            pkt.setSwappingMode(describePacket.messageCode[1]);

            this.fieldInfos = new Vector();
            this.blobFieldInfos = new Vector();
            this.fieldInfoIndices=new Hashtable();

            // Each field info takes 24 bytes after the field count
            for(int i=0;i<fCount;)   {
                type   = pkt.getByte(2+i*FieldInfo.SIZE+18);
                // Masking with 0xff keeps single-byte lengths and positions from 128 to 255 from
                // turning negative.
                length = (short)(pkt.getByte(2+i*FieldInfo.SIZE+19) & 0xff);
                fract  = pkt.getByte(2+i*FieldInfo.SIZE+20);
                bufpos = (short)(pkt.getByte(2+i*FieldInfo.SIZE+21) & 0xff);

                switch(type) {
                    case FieldInfo.CHAR:
                    case FieldInfo.BYTE:
                    case FieldInfo.VARCHAR: {
                        // A length of 0 means the length is stored as short
                        if (length == 0)  {
                            // For these types a zero length byte means the two bytes at offsets 20
                            // and 21 are read together as one short. fract is reset because its
                            // byte is part of that short. Example: a short of 300 gives bufpos 300
                            // and length 299.
                            bufpos = pkt.getShort(2+i*FieldInfo.SIZE+20);
                            fract = 0;
                            length = (short) (bufpos - 1);
                        }
                    }
                    break;
                } // switch

                name   = pkt.getString(2+i*FieldInfo.SIZE, 18);
                fInfo = new FieldInfo(name,type,length,fract,bufpos,pkt.getShort(2+i*FieldInfo.SIZE+22));
                this.fieldInfos.addElement(fInfo);
                // Fieldinfo in Hashtables (fieldname may be an empty string (I.e. for constants)!
                this.fieldInfoIndices.put(fInfo.name.trim(),new Integer(i));

                // Add the current blob field to the blob field infos array
                if( fInfo.type == FieldInfo.BUFFER ||
                        fInfo.type == FieldInfo.LONG ||
                        fInfo.type == FieldInfo.LONGBYTE) {
                    // blobFieldInfos is indexed by zero-based column position and padded with
                    // nulls for non-LOB columns, so getBytes can use columnIndex-1 directly. It
                    // only grows up to the last LOB column, so a later index makes elementAt
                    // throw.
                    if (this.blobFieldInfos.size() <= i)
                        this.blobFieldInfos.setSize(i+1);
                    // Convert back to one relative index
                    ++i;
                    // i is incremented first, so each Blob carries the 1-based column number.
                    // getNextBlobPacket sends it as the parameter number, and storeBlobPacket maps
                    // it back.
                    blobField = new Blob(fInfo, i);
                    this.blobFieldInfos.setElementAt(blobField, i-1);
                }
                else
                    ++i;
            } // for (info)


            /* Set offset and length of one entry */
            for (Enumeration e = this.fieldInfos.elements() ; e.hasMoreElements() ;) {
                FieldInfo finfo = (FieldInfo)e.nextElement();
                int       specifiedLen;

                if(finfo.inOutLength > 0)
                    specifiedLen = finfo.inOutLength;
                else
                    specifiedLen = finfo.length + 1;

                // rowLength is the largest end position of any field; it only ever grows. A field
                // with inOutLength 0 takes length + 1 for its indicator byte. Example: bufpos 1
                // and length 10 give 1+11-1 = 11.
                if(this.rowLength < finfo.bufpos + specifiedLen - 1)
                    this.rowLength = finfo.bufpos + specifiedLen - 1;
            }

            // Caching the infos in the prepared statement lets later result sets of it skip the
            // describe, since the constructor reads them from there.
            if(this.preparedInfo != null)
                this.preparedInfo.setResultInfos(this.fieldInfos ,this.fieldInfoIndices ,this.blobFieldInfos );

        }
    } // getFieldInfos



    // =========================================================================
    //     Other Result Infos
    // =========================================================================


    /**
     * Closes the cursor of the result set on the server.
     */
    public void close() throws SQLException {

        this.nextReturnedFalse=true;

        // The server is contacted only when there is a cursor name. If the request throws,
        // isClosed stays false.
        if (this.resultTableName != null && this.resultTableNameLength > 0) {
            // Allocate enough space for close command plus cursor identifier.
            byte[] closeCmd = new byte[closeCommand.length + this.resultTableNameLength];
            System.arraycopy(closeCommand, 0, closeCmd, 0, closeCommand.length);
            System.arraycopy(this.resultTableName, 0, closeCmd, closeCommand.length, this.resultTableNameLength);
            this.server.sendQueryRequest(DataPkt.ADBS, closeCmd, false);
        }
        this.isClosed=true;
    }


    /**
     * reports if a null value has been found
     * (after someone has called getType()
     */
    public boolean wasNull() {
        return lastColumnWasNull;
    }


    /**
     * counts the number of columns in the result set
     */
    public int getColumnCount() throws SQLException {
        try {
            if (this.fieldInfos == null)
                getFieldInfos(this.replyPkt);

            return this.fieldInfos.size();

        } catch (RTEException e) { throw new SQLException("Internal Error (RTEException)"); }

    }




    // =========================================================================
    // JDBC 2.0 SQLWarning Support
    // =========================================================================

    // Return the warnings or null if no warnings

    public SQLWarning getWarnings() {
        return warnings;
    }


    // Clear warnings from the result set
    public void clearWarnings() {
        this.warnings = null;
    }


    // Concatenate warning last in list

    void appendWarnings(SQLWarning newWarning) {

        SQLWarning lastWarning;
        SQLWarning nextWarning;

        // New warnings are appended at the end of the chain, so the oldest stays first. The
        // constructors clear the list before the first reply is read.
        if(newWarning == null) return;

        if (this.warnings == null) {
            this.warnings = newWarning;
        } else {
            nextWarning = this.warnings;
            do {
                lastWarning = nextWarning;
                nextWarning = nextWarning.getNextWarning();
            } while ( nextWarning != null);

            lastWarning.setNextWarning(newWarning);
        }
    }

    private final void checkType(String type ,FieldInfo field,boolean result) throws SQLException {

        // The flag passed in is the caller's own type test; false always throws, naming the getter
        // and the column type.
        if(!result)
            throw new SQLException("get"+type+"() is wrong Method to retrieve"+
                    " Column '"+field.name+"' (finfo.type: "+field.type+")");
    }

}
