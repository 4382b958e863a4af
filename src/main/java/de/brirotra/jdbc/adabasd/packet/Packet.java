package de.brirotra.jdbc.adabasd.packet;

/**
 * This class is used for handling packets for adabasD.
 * It contains methods to write into the package and for returning information from the packet.
 * All of this methods handle the information that is saved in the packet.
 *
 */
public class Packet {

    /** status ok. */
    static final int NUM_OK = 0;
    /** Status truncated. */
    static final int NUM_TRUNC = 1;
    /** Status overflow. */
    static final int NUM_OVERFLOW = 2;
    /** Status invalid. */
    static final int NUM_INVALID = 3;
    /** Status incompatible. */
    static final int NUM_INCOMPATIBLE = 4;
    /** Decimal places value marking a floating point field. */
    static final int CSP_FLOAT_FRAC = -1;
    /** Missing address? */
    static final int NUM_MISSING_ADDR = 5;


    
    /** Swapping mode. */
    private int swapMode = 1;

    /** Maximum count of Bytes in the packet. */
    public static final int MAXSIZE = 8280;

    /** Use the Swapmode which is propagated by the jdbc-driver. */
    public static final byte JDBCSwapMode = 1;
    /** Constant for Debug mode. */
    public static final boolean DEBUG = false;
    /** Constant for Debug mode. */
    public static final boolean VDNDEBUG = false;


    /** The buffer for saving the information send by adabasD. */
    private byte[] buffer;
    /** Contains the length of the content of the packet. */
    private int filledLen;

    /**
     * The constructor generates a packet with a maximum size.
     * This size is predefined by 8280.
     * In the constructor the length in initialized with zero.
     */
    public Packet() {
	buffer = new byte[MAXSIZE];
	filledLen = 0;
    }

    /**
     * In the constructor a new Packet (a byte-array) will be created.
     * The length of the generated array is filled with zeros.
     * @param size
     * 	The size of the packet.
     */
    public Packet(final int size) {
	buffer = new byte[size];
	filledLen = 0;
    }

    /**
     * In the constructor a packet of a predefinded size will be created.
     * This packet will be filled with the byte, defined by fillByte.
     * @param size
     * 	The size of the packet.
     * @param fillByte
     * 	The content to fill.
     */
    public Packet(final int size, final byte fillByte) {
	// All size bytes count as filled, so getLength returns size right away.
	this.buffer = new byte[size];
	this.filledLen = size;
	int i = size;
	while (i > 0) {
	    i--;
	    buffer[i] = fillByte;
	}
    }

    /**
     * The packet is initialized with a predefined byte-arry.
     * @param newBuffer
     *      The byte-array to initialize the packet.
     * @param newLength
     *      The length of the new packet to initialize.
     */
    public Packet(final byte[] newBuffer, final int newLength) {
	// The given array itself becomes the buffer, so later writes through either reference are seen
	// by both.
	this.buffer = newBuffer;
	this.filledLen = newLength;
    }

    /**
     * Sets the swap-mode.
     * @param mode
     *      The swapping mode (1, 2 or 3).
     */
    public void setSwappingMode(final int mode) {
	// The mode is not checked here. An unknown mode makes the next setInt, setShort, getInt,
	// getShort or getLong throw RTEException.
	swapMode = mode;
    }

    /**
     * Returns the swaping mode to swap from lowdian to bigdian and reverse.
     * @return
     * 	The swapping mode.
     */
    public int getSwappingMode() {
	return swapMode;
    }

    //***********************************************************************************
    //*Funktions for putting data in to the Packet                                        *
    //***********************************************************************************
    /**
     * This method writes a long value into the packet. If the parameter filledLen is smaller the the
     * highes position of this 8  Bytes, then it will be set accordingly.
     * @param pos
     *      The position to save the long argument at.
     * @param value
     *      The value of the argument type as long.
     */
    public void setLong(final int pos, final long value) {
	// Always written high byte first, whatever the swap mode.
	buffer[pos] =  (byte) ((value >> 56) & 0xFF);
	buffer[pos + 1] =  (byte) ((value >> 48) & 0xFF);
	buffer[pos + 2] =  (byte) ((value >> 40) & 0xFF);
	buffer[pos + 3] =  (byte) ((value >> 32) & 0xFF);
	buffer[pos + 4] =  (byte) ((value >> 24) & 0xFF);
	buffer[pos + 5] =  (byte) ((value >> 16) & 0xFF);
	buffer[pos + 6] =  (byte) ((value >> 8) & 0xFF);
	buffer[pos + 7] =  (byte) (value & 0xFF);
	if (filledLen < pos + 8) {
	    filledLen = pos + 8;
	}
    }
    /**
     * This method writes an integer into the packet. If parameter filledLen is small than the highes position,
     * then it will be set accordingly. The method handles the automatically swapping for the setting in the
     * packet.
     * @param pos
     *      The position to save the integer at.
     * @param value
     *      The value of the argument type as integer.
     * @throws RTEException
     *      Thrown if the swapping mode can not be defined.
     */
    public void setInt(final int pos, final int value) throws RTEException {
	// Mode 1 is high byte first, mode 2 low byte first, and mode 3 swaps the bytes inside each
	// 16-bit half. Example: 0x11223344 is written as 11 22 33 44, 44 33 22 11 or 22 11 44 33.
	switch (swapMode) {
	case 1:
	    buffer[pos] =  (byte) ((value >> 24) & 0xFF);
	    buffer[pos + 1] = (byte)((value >> 16) & 0xFF);
	    buffer[pos + 2] = (byte)((value >>8)&0xFF);
	    buffer[pos + 3] = (byte)((value)&0xFF);
	    break;
	case 2:
	    buffer[pos] = (byte)(value &0xFF);
	    buffer[pos + 1] = (byte)((value >> 8) &0xFF);
	    buffer[pos + 2] = (byte)((value >> 16)&0xFF);
	    buffer[pos + 3] = (byte)((value >> 24)&0xFF);
	    break;
	case 3:
	    buffer[pos] = (byte)((value >>16)&0xFF);
	    buffer[pos + 1] = (byte)((value >> 24)&0xFF);
	    buffer[pos + 2] = (byte)((value )&0xFF);
	    buffer[pos + 3] = (byte)((value >> 8)&0xFF);
	    break;
	default:
	    throw new RTEException("Invalid swap-Mode (" + swapMode + ")");
	}
	// filledLen only grows. A write before the current end leaves it unchanged.
	if (filledLen < pos + 4 ) {
	    filledLen = pos + 4;
	}
    }

    /**
     *
     * Writes integer into the packet. If parameter filledLen is small than the highes position,
     * then it will be set accordingly. The method has no automatically swapping for the setting in the
     * packet.
     *
     * @param pos
     *      The position of writing the integer value in the packet.
     * @param value
     *      The integer value.
     * @throws RTEException
     *      Declared for compatibility, not thrown.
     */
    public void setUndecodedInt(final int pos, final int value)  throws RTEException {
	buffer[pos] =  (byte) ((value >> 24) & 0xFF);
	buffer[pos + 1] = (byte)((value >> 16) & 0xFF);
	buffer[pos + 2] = (byte)((value >>8)&0xFF);
	buffer[pos + 3] = (byte)((value)&0xFF);
	if (filledLen < pos + 4 ) {
	    filledLen = pos + 4;
	}
    }

    /**
     *
     * Writes the short value in the packet, with automatically swapping, a filled Length.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     *
     * @param pos
     *      The position of writing short value in the packet.
     * @param value
     *      The short value.
     * @throws RTEException
     *      is fired if the swapping mode can not be defined by the system.
     */
    public void setShort(final int pos, final short value) throws RTEException {
	// swapping
	switch (swapMode) {
	// Mode 1 writes the high byte first, modes 2 and 3 the low byte, as getShort reads them.
	case 1:
	    buffer[pos] =  (byte) ((value >> 8) & 0xFF);
	    buffer[pos + 1] = (byte) (value & 0xFF);
	    break;
	case 2:
	case 3:
	    buffer[pos] =  (byte) (value & 0xFF);
	    buffer[pos + 1] = (byte) ((value >> 8) & 0xFF);
	    break;
	default:
	    throw new RTEException("Invalid swap-Mode (" + swapMode + ")");
	}
	if (filledLen < pos + 2) {
	    filledLen = pos + 2;
	}
    }

    /**
     *
     * Writes the short value in the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * The method has no automatically swapping for the setting in the packet.
     * @param pos
     *      The position of writing short value in the packet.
     * @param value
     *      THe short value.
     */
    public void setUndecodedShort(final int pos, final short value) {
	// Always high byte first, whatever the swap mode.
	buffer[pos] =  (byte) ((value >> 8) & 0xFF);
	buffer[pos + 1] = (byte) (value & 0xFF);
	if (filledLen < pos + 2) {
	    filledLen = pos + 2;
	}
    }


    /**
     *
     * Writes a short value in the packet with the low byte first.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position to write a short value in the packet.
     * @param value
     *      THe short value.
     */
    public void setSwappedShort(final int pos, final short value) {
	// Always low byte first, whatever the swap mode.
	buffer[pos] = (byte) (value & 0xFF);
	buffer[pos + 1] = (byte) ((value >> 8) & 0xFF);
	if (filledLen < pos + 2) {
	    filledLen = pos + 2;
	}
    }

    /**
     *
     * Writes a byte into the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position to write in the packet.
     * @param value
     *      The byte value.
     */
    public void setByte(final int pos, final byte value) {
	buffer[pos] = value;
	if (filledLen < pos + 1) {
	    filledLen = pos + 1;
	}
    }

    /**
     *
     * Writes a character into the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position to write in the packet.
     * @param value
     *      The character to write into the packet.
     */
    public void setChar(final int pos, final char value) {
	// Only the low 8 bits of the char are stored.
	buffer[pos] = (byte) value;
	if (filledLen < pos + 1) {
	    filledLen = pos + 1;
	}
    }

    /**
     *
     * Writes a Sting into the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position to write in the packet.
     * @param value
     *      The String to write into the packet.
     */
    public void setString(final int pos, final String value) {
	// getBytes uses the platform default charset, so the number of bytes written may differ from
	// the number of characters.
	final byte[] newInfo = value.getBytes();
	for (int i = 0; i < newInfo.length; i++) {
	    buffer[pos + i] = newInfo[i];
	}
	if (filledLen < pos + newInfo.length) {
	    filledLen = pos + newInfo.length;
	}
    }

    /**
     *
     * Writes a String into the packet. The String is as long as the length-parameter.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position to write in the packet.
     * @param value
     *      The String to write into the packet.
     * @param nullchar
     *      The charter for filling the string (supposed to be a null-character)
     * @param length
     * 	The length of the String parameter.
     */
    public void setString(final int pos, final String value, final char nullchar, final int length) {
	// The string is cut to length bytes or padded with nullchar up to it. Example: "AB" with
	// length 4 gives A, B, nullchar, nullchar. filledLen always covers the full length.
	final byte[] newInfo = value.getBytes();
	int i;
	if (length < newInfo.length) {
	    i = length;
	} else {
	    i = newInfo.length;
	}
	for (int j = 0; j < i; j++) {
	    buffer[pos + j] = newInfo[j];
	}
	for (int j = i; j < length; j++) {
	    buffer[pos + j] = (byte) nullchar;
	}
	if (filledLen < pos + length) {
	    filledLen = pos + length;
	}
    }

    /**
     *
     * Adds a byte array in the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The postion of the byte-array in the packet.
     * @param newInfo
     *      The byte-array to add to the packet.
     */
    public void setByteArray(final int pos, final byte[] newInfo) {
	// A null array writes nothing and leaves filledLen unchanged.
	if (newInfo == null) {
	    return;
	}

	System.arraycopy(newInfo, 0, buffer, pos, newInfo.length);

	if (filledLen < pos + newInfo.length) {
	    filledLen = pos + newInfo.length;
	}
    }



    /**
     *  Adds certain number of characters from the byte-array.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The postion of the byte-array in the packet.
     * @param newInfo
     *      The byte array to write into the packet.
     * @param length
     *      The number of characters from the String to set in the packet.
     */
    public void setByteArray(final int pos, final byte[] newInfo, final int length) {
	if (newInfo == null) {
	    return;
	}

	System.arraycopy(newInfo, 0, buffer, pos, length);

	if (filledLen < pos + length) {
	    filledLen = pos + length;
	}
    }

    /**
     *
     * Writes a byte-array  into the packet, with an offset for getting the byte-array.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position for writing in the packet.
     * @param newInfo
     *      The byte-array to write in the packet
     * @param start
     *      The offset for getting the correct byte-array.
     * @param count
     *      The length of the byte-array.
     */
    public void setByteArray(final int pos, final byte[] newInfo, final int start, final int count) {
	if (newInfo == null) {
	    return;
	}

	System.arraycopy(newInfo, start, buffer, pos, count);

	if (filledLen < pos + count) {
	    filledLen = pos + count;
	}
    }

    /**
     *
     * Writes a byte-array into the packet. The Byte-Array will be cuted down  to the definded length-parameter.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position for writing in the packet.
     * @param newInfo
     *      The byte-array to write in the packet
     * @param nullchar
     *      The Character used to fill the array.
     * @param length
     *      The lenght of the information, which is written in the packet.
     */
    public void setByteArray(final int pos, final byte[] newInfo, final byte nullchar, final int length) {
	if (newInfo == null) {
	    return;
	}

	int i;
	if (length < newInfo.length) {
	    i = length;
	} else {
	    i = newInfo.length;
	}

	System.arraycopy(newInfo, 0, buffer, pos, i);

	for (int j = i; j < length; j++) {
	    buffer[pos + j] = nullchar;
	}
	if (filledLen < pos + length) {
	    filledLen = pos + length;
	}
    }

    /**
     *
     * Writes a int-array into the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position of the information in the packet.
     * @param newInfo
     *      The int array to write in the packet.
     * @throws RTEException
     * 		If the Information can not be set.
     */
    public void setIntArray(final int pos, final int[] newInfo) throws RTEException {
	if (newInfo == null) {
	    return;
	}
	int newPos = pos;
	for (int i = 0; i < newInfo.length; i++) {
	    // Each element goes through setInt, so the swap mode applies to every element.
	    this.setInt(newPos, newInfo[i]);
	    newPos += 4;
	}
	if (filledLen < pos + newInfo.length * 4) {
	    filledLen = pos + newInfo.length * 4;
	}
    }

    /**
     *
     * Writes a char array in the packet.
     * If parameter filledLen is small than the highes position, then it will be set accordingly.
     * @param pos
     *      The position of writing in the packet.
     * @param newInfo
     *      The information to add in the packet.
     */
    public void setCharArray(final int pos, final char[] newInfo) {
	if (newInfo == null) {
	    return;
	}
	for (int i = 0; i < newInfo.length; i++) {
	    buffer[pos + i] = (byte) newInfo[i];
	}
	if (filledLen < pos + newInfo.length) {
	    filledLen = pos + newInfo.length;
	}
    }

    //************************************************************************************
    //*Lesen von Infirmationen aus dem Paket für zahlen                                  *
    //************************************************************************************
    /**
     *
     * Returns a long value of a position in the packet.
     * @param pos
     *      The position of where to get the long value.
     * @return
     *      The long value which should be returned.
     * @throws RTEException
     *      Is fired if the swapping mode can not be defined by the system.
     */
    public long getLong (final int pos) throws RTEException {
	long returnValue;
	switch (swapMode) {
	case 1:
	    returnValue = (buffer[pos] & 0xFFL) << 56 | (buffer[pos + 1] & 0xFFL) << 48 | (buffer[pos + 2] & 0xFFL) << 40 | (buffer[pos + 3] & 0xFFL) << 32 |
	    (buffer[pos + 4] & 0xFFL) << 24  | (buffer[pos + 5] & 0xFFL) << 16  | (buffer[pos + 6] & 0xFFL) << 8 | (buffer[pos + 7] & 0xFFL);
	    break;
	case 2:
	    returnValue = (buffer[pos] & 0xFFL) | (buffer[pos + 1] & 0xFFL) << 8 | (buffer[pos + 2] & 0xFFL) << 16 | (buffer[pos + 3] & 0xFFL) << 24 |
	    (buffer[pos + 4] & 0xFFL) << 32  | (buffer[pos + 5] & 0xFFL) << 40  | (buffer[pos + 6] & 0xFFL) << 48 | (buffer[pos + 7] & 0xFFL) << 56;
	    break;

	case 3:
	    returnValue = (buffer[pos] & 0xFFL) << 48 | (buffer[pos + 1] & 0xFFL) << 56 | (buffer[pos + 2] & 0xFFL) << 32 | (buffer[pos + 3] & 0xFFL) << 40 |
	    (buffer[pos + 4] & 0xFFL) << 16 | (buffer[pos + 5] & 0xFFL) << 24 | (buffer[pos + 6] & 0xFFL) | (buffer[pos + 7] & 0xFFL) << 8;
	    break;
	default:
	    throw new RTEException("Invalid swap-Mode (" + swapMode + ")");
	}
	return returnValue;
    }
    /**
     * Returns the integer value in the packet. The method supports the automatically swapping of the information.
     * @param pos
     * 		The position for getting the Value in the packet.
     * @return
     * 		The integer value on the selected position in the packet.
     * @throws RTEException
     * 		If the information can not be decoded correctly.
     */
    public int getInt(final int pos) throws RTEException {
	int returnValue;
	switch (swapMode) {
	case 1:
	    // The top byte is not masked, because shifting it by 24 pushes its sign-extended bits out
	    // of the int.
	    returnValue = ((buffer[pos] << 24) | ((buffer[pos + 1] & 0xFF) << 16) | ((buffer[pos + 2] & 0xFF) << 8) | (buffer[pos + 3] & 0xFF));
	    break;
	case 2:
	    returnValue = (buffer[pos] & 0xFF) | ((buffer[pos + 1] & 0xFF) << 8) | ((buffer[pos + 2] & 0xFF) << 16) | (buffer[pos + 3] << 24);
	    break;
	case 3:
	    returnValue = ((buffer[pos] & 0xFF) << 16) | (buffer[pos + 1] << 24) | (buffer[pos + 2] & 0xFF) | ((buffer[pos + 3] & 0xFF) << 8);
	    break;
	default:
	    throw new RTEException("Invalid swap-Mode (" + swapMode + ")");
	}
	return returnValue;
    }

    /**
     * This method returns the short value of a selected position.
     * The method supports the automatically swapping of the information.
     * @param pos
     *      The position to get the value.
     * @return
     *      The short value
     * @throws RTEException
     * 		This is thrown if the information received can not be decoded correctly.
     */
    public short getShort (final int pos) throws RTEException {
	short returnValue;
	switch (swapMode) {
	case 1:
	    // Modes 2 and 3 are read low byte first, mode 1 high byte first.
	    returnValue = (short) (buffer[pos] << 8 | buffer[pos + 1] & 0xFF);
	    break;
	case 2:
	case 3:
	    returnValue = (short) (buffer[pos] & 0xFF | buffer[pos + 1] << 8);
	    break;
	default:
	    throw new RTEException("Invalid swap-Mode (" + swapMode + ")");
	}
	return returnValue;
    }



    /**
     *
     * Returns the unsigned value of the two bytes (high byte first) at a given position of the Packet.
     * @param pos
     *      The position of the int value to get.
     * @return
     *      The int value.
     * @throws RTEException
     * 		Declared for compatibility, not thrown.
     */
    public int getUndecodedShort(final int pos) throws RTEException {
	// The high byte is sign-extended, so the value is negative when that byte is 0x80 or more.
	// Adding 65536 gives the unsigned result: FF 01 gives -255, then 65281 (0xFF01).
	int returnValue = (buffer[pos + 1] & 0xFF | (buffer[pos]) << 8);
	if (returnValue < 0) {
	    returnValue += (1 << 16);
	}
	return (returnValue);
    }


    //*********************************************************************************
    //*Lesen von Character und Strings                                                *
    //*********************************************************************************

    /**
     *
     * Gives the byte value for a position in the packet.
     * @param pos
     *      The position of the information in the pakcet to get the byte value.
     * @return
     *      The byte value of the position in the packet.
     */
    public byte  getByte (final int pos) {
	return buffer[pos];
    }

    /**
     *
     * Gets the written character back from the packet.
     * @param pos
     *      Thep position of character to get in the packet.
     * @return
     *      The character in the packet.
     */
    public char  getChar (final int pos) {
	// Casting a byte to char sign-extends it, so a byte of 0x80 or more gives a char of 0xFF80 or
	// more.
	return (char) buffer[pos];
    }

    /**
     *
     * Returns a String for a given length starting at a definded position in the packet.
     * @param pos
     *      The position where to get the String in the packet.
     * @param length
     *      The length of the information which should be returned.
     * @return
     *      The String at the position without trailing blanks.
     */
    public String getString(final int pos,  final int length) {
	int i = length;
	// Only trailing 0x20 bytes are removed. An all-blank field gives an empty String. The bytes
	// are decoded with the platform default charset.
	while (i > 0 && buffer[pos + i - 1] == ' ') {
	    i--;
	}
	return new String(buffer, pos, i);
    }

    /**
     *
     * Returns the char array of a definded position in the pakcet.
     * @param pos
     *      The position of the information to fill the char.
     * @param length
     *      The length of the information which should be returned.
     * @return
     *      The character array for the position and length of the information
     *      in the packet.
     */
    public char[] getCharArray(final int pos, final int length) {
	final char[] newInfo = new char[length];
	for (int j = 0; j < length; j++) {
	    newInfo[j] = (char) buffer[pos + j];
	}
	return newInfo;
    }

    //*********************************************************************************
    //*Lesen von ByteField s                                                           *
    //*********************************************************************************

    /**
     *
     * Returns a byte-array for a new position and a new length.
     * @param pos
     *      The position in the packet to get the byte-array.
     * @param length
     *      The length of information to retrun in the byte array.
     * @return
     *      The byte-array for the new position.
     */
    public byte[] getByteArray(final int pos, final int length) {
	final byte[] dataArray = new byte[length];
	System.arraycopy(buffer , pos , dataArray , 0 , length);
	return dataArray;
    }



    //*********************************************************************************
    //*Funktionen für die VDN-Behandlung                                              *
    //*********************************************************************************

    /**
     *
     * This method converts numbers with packed decimal format used for VND values of Adabas.
     * @param pos
     *      The position of the number in the packet.
     * @param number
     *      The number to convert to vdn.
     * @param dataLength
     *      The length of the number to write.
     * @param dataDecimalPlaces
     *      The place of the decimals of the number.
     * @return
     *      The state of success of this method
     *      0 for success
     *      1 for truncated due to failure in the last digit
     *      2 for overflow due to overflow of the integer digits
     */
    public int setVDN(final int pos, final long number,  final int dataLength, final int dataDecimalPlaces) {
	// working values for the conversion
	long ziffer = 0;                  // Absolute value still to convert
	// Field layout used here: one exponent byte, then two decimal digits per byte, high nibble
	// first. The exponent byte is 0xC0 plus the digit count for positive values and 0x40 minus the
	// digit count for negative ones. The field takes 1 + (dataLength + 1) / 2 bytes, so dataLength
	// 5 uses 4 bytes.
	int overflow = NUM_OK;           // Result state
	int negativ = 0;                 // Is it a negative number?
	int nulls = 0;                   // Set after the first non-zero digit of a negative number
	byte last_part = 0;              // Set if the next digit completes a byte
	int pointer = 0;                 // Writing position in the packet
	int digit_count = 0;             // Number of digits of the value


	zero : {
	    // Zero is written as 0x80 followed by zero bytes over the whole field, and always returns
	    // NUM_OK.
	    if (number == 0) {
		// decoding the null-vdn
		setByte(pos, (byte) 0x80);
		for (int p = pos + 1; p <= pos + (dataLength + 1) / 2; p++) {
		    setByte(p, (byte) 0);
		}
		return overflow;
	    }
	}






	// Conversion of the value to a positive value,
	// the information about the sign is kept separately
	if (number < 0) {
	    negativ = 1;
	    ziffer  = -number;
	} else {
	    ziffer  = number;
	}
	// digits and letters of the VDN code in dependence of the value
	if (ziffer < 1000000) {
		// Each branch sets digit_count, last_part and pointer. last_part is 1 when that
		// count is odd, so the lowest digit goes into the high nibble of the last byte and its low
		// nibble stays 0. pointer is the byte holding the lowest digit, pos + (count + 1) / 2: 3
		// digits give pos + 2, 4 digits also give pos + 2.
		if (ziffer < 100) {
			if (ziffer < 10) {
				digit_count = 1;
				last_part = 1;
				pointer = pos   + (1);
		    } else {
				digit_count    = 2;
				last_part      = 0;
				pointer = pos + (1);
		    }
		} else if (ziffer < 10000) {
			if (ziffer < 1000) {
				digit_count    = 3;
				last_part      = 1;
				pointer = pos + (2);
			 } else {
				digit_count    = 4;
				last_part      = 0;
				pointer = pos + (2);
			}
		} else if (ziffer < 100000) {
			digit_count    = 5;
			last_part      = 1;
			pointer = pos + (3);
		} else {
			digit_count    = 6;
			last_part      = 0;
			pointer = pos + (3);
		}
	} else if (ziffer < 1000000000000L) {
			if (ziffer < 100000000) {
				if (ziffer < 10000000) {
					digit_count         = 7;
					last_part      = 1;
					pointer = pos  + (4);
				} else {
					digit_count         = 8;
					last_part      = 0;
					pointer = pos  + (4);
				}
			} else if (ziffer < 10000000000L) {
				if (ziffer < 1000000000) {
					digit_count         = 9;
					last_part      = 1;
					pointer = pos  + (5);
				 } else {
				  	digit_count         = 10;
				 	last_part      = 0;
				 	pointer = pos  + (5);
			 	 }
			} else if (ziffer < 100000000000L) {
				digit_count         = 11;
				last_part      = 1;
				pointer       = pos  + (6);
			} else {
				digit_count         = 12;
		 		last_part      = 0;
		 		pointer  = pos  + (6);
			 }
	} else if (ziffer < 1000000000000000000L) {
			if (ziffer < 100000000000000L) {
				if (ziffer < 10000000000000L) {
					digit_count         = 13;
					last_part          = 1;
					pointer = pos       + (7);
				} else {
					digit_count         = 14;
					last_part      = 0;
					pointer = pos     + (7);
				}
			} else if (ziffer < 10000000000000000L) {
					if (ziffer < 1000000000000000L) {
						digit_count         = 15;
						last_part      = 1;
						pointer = pos + (8);
					} else {
						digit_count         = 16;
						last_part      = 0;
						pointer = pos + (8);
					}
			} else if (ziffer < 100000000000000000L) {
							digit_count         = 17;
							last_part      = 1;
							pointer        = pos  + (9);
			} else {
							digit_count         = 18;
							last_part      = 0;
							pointer        = pos  + (9);
			}
	} else {
		// more than 18 digits can not be coded
		digit_count     = 0;
		// Values of 10^18 and above get NUM_OVERFLOW. Nothing is written to the buffer and
		// filledLen is unchanged.
		overflow        = NUM_OVERFLOW;
	 }
	//in case of overflow I can ever stop here
	if (overflow == NUM_OK) {
		// For float fields, too many digits gives NUM_TRUNC and the value is still written. For
		// fixed fields, integer digits beyond dataLength - dataDecimalPlaces give NUM_OVERFLOW and
		// nothing is written.
		if (dataDecimalPlaces == CSP_FLOAT_FRAC) {
			//decimal-places are prefetched
	 		if (digit_count > dataLength) {
	 			//number does not fit into the corresponding field --> convert concerning rounding
				overflow = NUM_TRUNC;
			}

	 	}
		else {
			//checks if the number fits into VDN-byte
			if (digit_count > (dataLength - dataDecimalPlaces)) {
				//number does not fit into the corresponding field --> convert concerning ESCAPE
				//ESCAPE, since here I am dealing with fixed point numbers
				overflow    =  NUM_OVERFLOW;
		 	}
	 	}
		//Here I know waht I shall do with the checks concerning the VDN format
		if (overflow == NUM_OK || overflow == NUM_TRUNC) {
			//code the information about the sign and anyway the length of the VDN-Bytes
			if (negativ != 0) {
				//code first byte
				setByte(pos, (byte) (0x40 - digit_count));
			} else {
				//code first byte
				setByte(pos, (byte) (0xC0 + digit_count));
			}

			// With NUM_TRUNC only the highest dataLength digits are packed. The exponent byte
			// written above still carries the full digit count.
			if (overflow == NUM_TRUNC) {
				for (int i = dataLength; i < digit_count; i++) {
					ziffer = ziffer / 10;
				}
				digit_count = dataLength;
				if (digit_count % 2 == 0) {
					pointer  = pos + digit_count / 2;
					last_part = 0;
				} else {
					pointer  = pos + digit_count / 2 + 1;
					last_part = 1;
				}
			}
			// write trailing '0' in the field
			for (int i = pointer + 1; i <= pos + (dataLength + 1) / 2; i++) {
				// Zero every byte after the lowest digit up to the end of the field, so leftovers
				// from earlier contents do not remain.
				setByte(i, (byte) 0);
			}

			int half = 0;

			//every digit is put together now. negative numbers are converted in complement
			for (int i = 1; i <= digit_count; i++) {
				// Digits are taken lowest first and stored from pointer backwards. Example: 123
				// gives C3 12 30, and -123 gives 3D 87 70.
				long into         = 0;
				long by_ten       = 0;
				int ziff         = 0;
				by_ten      = ziffer / 10;
				into        = by_ten * 10;
				ziff = (byte) (ziffer - into);
				// Negative values are stored as ten's complement of the digits. Trailing zeros
				// stay 0, the lowest non-zero digit d becomes 10 - d, and every higher digit
				// becomes 9 - d.
				if (negativ != 0) {
					if (nulls != 0) {
						ziff = 9 - ziff;
					} else if (ziff > 0) {
						// complement on now
						nulls = 1;
						ziff = 10 - ziff;
					}
				}
				if (last_part != 0) {
					last_part = 0;
					setByte(pointer, (byte) (ziff * 16 + half));
					pointer = pointer - 1;
				} else {
					last_part = 1;
					half = ziff;
				}
				ziffer = by_ten;
			}
		}
	}

	return overflow;
    } // END of setVDN (long)

//**************************************************************************************************
//************** setVDN for double    **************************************************************
//**************************************************************************************************

    /**
     *
     * This method converts numbers with packed decimal format used for VND values of Adabas.
     * @param pos
     *      The position of the generated number in the packet.
     * @param number
     *      The number to generate in the packet.
     * @param dataLength
     *      The number of digits of the field in the packet.
     * @param dataDecimalPlaces
     *      The position in the number, where the point is used.
     * @return
     *      The state of success of this method
     *      0 = Ok
     *      1 = Truncated due to failures in the last digit
     *      2 = Overflow due to overage of the integer digits
     */
    public int setVDN(final int pos, final double number, final int dataLength, final int dataDecimalPlaces) {
	double ziffer = number;         // working copy of the value
	int overflow = NUM_OK;          // Result state
	int negativ = 0;                // Is it a negative number?
	byte[] t_string = new byte[36]; // save string in the VDN-format
	int pointer = 1;                // last used position in t_string
	int exponent = 0;               // Exponent byte of the VDN-format (0x80 marks zero)
	int point = 0;                  // Number of digits to write
	double runden = 0;              // Value added for rounding off
	int zehner_neg = 0;             // Number of multiplications by 10 for values below 1
	int zehner_ex;                  // Number of divisions by 10, starting with 1 for values of at least 1

	// zehner_ex counts digits before the point. It starts at 1 because the value is later
	// normalised to one digit before the point.
	if (number >= 1 || number <= -1) {
		zehner_ex = 1;
	} else {
		zehner_ex = 0;
	}

	// Magnitudes below 1e-64 are written as zero. Magnitudes above 1e63 or below 1e-63 give
	// NUM_OVERFLOW, so values between 1e-64 and 1e-63 also overflow.
	if (ziffer > -1e-64 && ziffer < 1e-64) {
		exponent = 0x80;
	} else if (!(Math.abs(ziffer) > 1e+63) && !(Math.abs(ziffer) < 1e-63)) {
		// The exponent starts at 0xC1 (positive) or 0x3F (negative) for a value in [1, 10). It
		// moves one step per factor of ten, in the opposite direction for negatives.
		if (ziffer < 0) { // if the number is negative
			exponent = 0x3f;
			negativ = 1;
			ziffer  = -ziffer;
		} else {
			exponent = 0xc1;
		}
		// scale small values up by ten digits at a time
		while (ziffer <= 9.9999999999999e-11) {
			ziffer *= 1e10;
			// If a step would leave the range of the sign's exponents, exponent becomes 0x80 and
			// the value ends up written as zero.
			if (negativ == 0 && exponent - 10 >= 0x81) {
				exponent -= 10;
				zehner_neg += 10;
			} else if (negativ != 0 && exponent + 10 <= 0x7f) {
				exponent += 10;
				zehner_neg += 10;
			} else {
				exponent = 0x80;
			}
		}
		// scale up until there is a digit before the point
		while (ziffer <= 0.99999999999999) {
			ziffer *= 10;
			if (negativ == 0 && exponent > 0x81) {
				exponent--;
				zehner_neg++;
			} else if (negativ != 0 && exponent < 0x7f) {
				exponent++;
				zehner_neg++;
			} else {
				exponent = 0x80;
			}
		}
		ziffer += 5e-16;
		// scale big values down by ten digits at a time
		while (ziffer >= 1e10) {
			ziffer /= 1e10;
			if (negativ == 0 && exponent + 10 <= 0xff) {
				exponent += 10;
				zehner_ex += 10;
			} else if (negativ != 0 && exponent - 10 >= 1) {
				exponent -= 10;
				zehner_ex += 10;
			} else {
				overflow    = NUM_OVERFLOW;
			}
		}
	} else {
		overflow    = NUM_OVERFLOW;
	}

	if (exponent != 0x80 && overflow == NUM_OK) {
		// After this loop the value is in [1, 10), with one digit before the point.
		while (ziffer >= 10) { // as long as ziffer is greater than 10
			ziffer = ziffer / 10;
			if (negativ == 0 && exponent < 0xff) { // cover positive numbers
				exponent++;
				zehner_ex++;
			} else if (negativ != 0 && exponent > 1) { // cover negative numbers
				exponent--;
				zehner_ex++;
			} else {
				overflow    =  NUM_OVERFLOW;
			}
		}
		// The integer digit count is exponent - 0xC0 for positives and 0x40 - exponent for
		// negatives. Example: -123.4 has exponent 0x3D, so 3 digits, which must fit into
		// dataLength - dataDecimalPlaces.
		if (dataDecimalPlaces != CSP_FLOAT_FRAC
				&& (negativ != 0 ? 0x40 - exponent : exponent - 0xC0) > dataLength - dataDecimalPlaces) {
			//*Error: cancellation due to ESCAPE
			overflow    =  NUM_OVERFLOW;
		}
	}
	
	// Check whether an error occurred until now, otherwise rounding
	if (exponent != 0x80 && overflow == NUM_OK) {
		// number of digits to write
		if (dataDecimalPlaces == CSP_FLOAT_FRAC) {
			// point is the number of significant digits to write. Float fields use dataLength.
			// Fixed fields use integer digits plus decimals, or decimals - zehner_neg + 1 for
			// values below 1. Example: 123.456 with 2 decimals gives point 5, and 0.05 with 2
			// decimals gives point 1.
			point = dataLength;
		} else if (zehner_ex > 0) {
			point = zehner_ex + dataDecimalPlaces;
		} else {
			point = dataDecimalPlaces - zehner_neg + 1;
		}
		// A negative point means no digit falls inside the decimals, so the value is written as
		// zero.
		if (point < 0) {  // if necessary min value
			exponent = 0x80;
		}
		// round off the values for the subsequent exponents
		switch (point) {
			// Adds half a unit of the last written digit, 5 * 10^-point, so the truncating digit
			// loop below rounds. Example: 1.23456 with point 5 becomes 1.23461 and is written as
			// 12346, giving 123.46.
			case 0:
				runden = 5.0;
				break;
			case 1:
				runden = 0.5;
				break;
			case 2:
				runden = 0.05;
				break;
			case 3:
				runden = 0.005;
				break;
			case 4:
				runden = 0.0005;
				break;
			case 5:
				runden = 5e-05;
				break;
			case 6:
				runden = 5e-06;
				break;
			case 7:
				runden = 5e-07;
				break;
			case 8:
				runden = 5e-08;
				break;
			case 9:
				runden = 5e-09;
				break;
			case 10:
				runden = 5e-10;
				break;
			case 11:
				runden = 5e-11;
				break;
			case 12:
				runden = 5e-12;
				break;
			case 13:
				runden = 5e-13;
				break;
			case 14:
				runden = 5e-14;
				break;
			case 15:
				runden = 5e-15;
				break;
			default:
				runden = 5e-16;
				break;
		}  //end switch
		ziffer += runden;
		// Rounding can carry into a new leading digit. Example: 0.006 with 2 decimals has point 0
		// and becomes 6 + 5 = 11, which is shifted to 1.1 with point 1, giving 0.01.
		if (ziffer >= 10) {
			ziffer = ziffer / 10;
			if (point == 0) {
				point = 1;
			}
			if (negativ == 0 && exponent < 0xff) { // cover positive numbers
				exponent++;
				zehner_ex++;
			} else if (negativ != 0 && exponent > 1) { // cover negative numbers
				exponent--;
				zehner_ex++;
			} else {
				overflow    =  NUM_OVERFLOW;
			}
		}
	}

	// conversion into packed decimal format, two digits per byte
	if (exponent != 0x80 && overflow == NUM_OK) {
		int i = 0;
		// Writes at most 16 digits, two per byte, into t_string from index 2. A missing second
		// digit is stored as 0.
		while (i < point && i < 16) {
			byte first_digit;
			if (++i <= point && i <= 16) {
				first_digit = (byte) ziffer;
				ziffer = (ziffer - first_digit) * 10;
			} else {
				first_digit = 0;
			}
			byte second_digit;
			if (++i <= point && i <= 16) {
				second_digit = (byte) ziffer;
				ziffer = (ziffer - second_digit) * 10;
			} else {
				second_digit = 0;
			}
			pointer++;
			t_string[pointer] = (byte) (first_digit * 16 + second_digit);
		}
		// The leftover is about 5 when only the rounding half remains. Any other leftover means
		// non-zero digits were dropped, which is reported as NUM_TRUNC.
		if (dataLength < 16  && (ziffer <= 4.9 || ziffer >= 5.1)) {
			overflow    =  NUM_TRUNC;
		}
	}
	if (overflow == NUM_OK || overflow == NUM_TRUNC) {
		// give back the complement
		if (negativ != 0) {
			t_string = getComplement(t_string, pointer);
		}
		// set values in the buffer
		if (exponent != 0) {
			//*Put the values together to be copied into the Buffer
			t_string[1] = (byte) exponent;
			// Field size in bytes including the exponent byte. Example: dataLength 5 gives 4
			// bytes.
			final int lastbyte = (dataLength + 1) / 2 + 1;
			boolean allezero = true;        // Are there only zeros in the digits?
			for (int j = 2; j <= pointer; j++) {
				if (t_string[j] != 0) {
					allezero = false;
				}
			}
			for (int k = pointer + 1; k <= lastbyte; k++) {
				t_string[k] = 0;
			}
			for (int i = 1; i <= lastbyte; i++) {
				setByte(pos + i - 1, t_string[i]);
			}
			// A value whose digits all rounded away is written with the zero marker 0x80 in front.
			if (allezero) {
				setByte(pos, (byte) 0x80);
			}
		} else {
			// An exponent byte of 0 cannot be written, so it is reported as overflow and nothing
			// is stored.
			overflow    = NUM_OVERFLOW;
		}
	}
	return overflow;
    }


    /**
     *
     * Gives the Vdn converted String for a position in a packet.
     * @param pos
     *      The position where to get the String.
     * @param dataLength
     *      THe length of String.
     * @param mdd_size
     *      The size the of the MDD.
     * @param mdd_decimals
     *      The size of decimals of the system.
     * @return
     *      The String for the position in the packet, with the given length.
     */
    public String getVDN (final int pos, final int dataLength,
            final int mdd_size, final int mdd_decimals) {
        byte second_digit = 0;             // second digit of the current byte
        byte exponent = 0;                 // number of digits before the point
        byte[] t_string = new byte[20];    //String with the number
        final char[] new_vdn  = new char[36];   //VDN receives back in chars
        int fail_state = NUM_OK;
        int negativ = 0;                   // is it a negative number?
        boolean skipping_zeros = true;     // still skipping trailing zero bytes
        byte digit_count = 0;              // number of digits read
        // Bytes read from the buffer: the exponent byte plus the packed digits of an mdd_size
        // field.
        final byte planned_length = (byte) ((mdd_size + 1) / 2 + 1);
        boolean floating;                  // floating point format
        int before_point;                  // allowed digits before the point
        byte decimals;                     // digits after the point

        // Float fields print one digit before the point and at least one after it. Fixed fields
        // allow dataLength - mdd_decimals digits before the point.
        if (mdd_decimals == CSP_FLOAT_FRAC) {
			// floating field
			floating = true;
			before_point = 1;
			if (dataLength == 1) {
				decimals = 1;
			} else {
				decimals = (byte) (dataLength - 1);
			}
		} else {
			floating = false;
			before_point = dataLength - mdd_decimals;
			decimals = (byte) mdd_decimals;
		}
		int c_pointer = 1;                 // next free position in new_vdn
		int out_length = dataLength;       // length of the formatted value
		new_vdn[0] = ' ';

		int signal = (buffer[pos]) & 0xff;

		if (signal != 0) {
			// The zero marker 0x80 is read as exponent 0xC0 when all digits are decimals,
			// otherwise as 0xC1, so the zero digits print as 0.
			if (signal == 0x80) {  // zero value
				if (dataLength == mdd_decimals) {
					signal = 0xc0;
				} else {
					signal = 0xc1;
				}
			}
			for (int j = 1; j <= planned_length; j++) {
				t_string[j] = (byte) ((buffer[pos + j - 1] & 0xff));
			}
			// Negative values are complemented back to plain digits. Their exponent byte is
			// mirrored: 0x3D becomes 0xC3.
			if (signal < 0x80) { // negative number
				negativ = 1;
				t_string = getComplement(t_string, planned_length);
				signal = 256 - signal;
			}

			byte rest_length;
			if (dataLength > mdd_size) {
				rest_length = planned_length; // max mdd_length
			} else {
				rest_length = (byte) ((dataLength + 1) / 2 + 1);
			}

			// skip trailing zero bytes
			while (rest_length > 2 && skipping_zeros) {
				// Trailing zero bytes are skipped, but the first digit byte at index 2 is always
				// read.
				if (t_string[rest_length] == 0) {
					rest_length--;
				} else {
					skipping_zeros = false;
				}
			}
			for (int j = 2; j <= rest_length; j++) {
				// read digits
				byte first_digit = (byte) ((t_string[j] & 0xf0) / 16);
				second_digit = (byte) (t_string[j] & 0x0f);
				digit_count += 2;
				c_pointer++;
				new_vdn[c_pointer - 1] = (char) (first_digit + 48);
				if (digit_count <= dataLength) { // within mdd
					c_pointer++;
					new_vdn[c_pointer - 1] = (char) (second_digit + 48);
				} else {
					// The low nibble beyond dataLength digits is dropped, and if it was non-zero
					// this gives NUM_TRUNC. Setting second_digit to 1 keeps the trailing-zero
					// step below from removing a kept digit.
					digit_count--;
					if (second_digit != 0) {
						fail_state = NUM_TRUNC;
					}
					second_digit = 1;
				}
			}
			// drop a trailing zero digit
			if (second_digit == 0) {
				// Only one zero digit can trail here, because whole zero bytes were already
				// skipped.
				digit_count--;
				new_vdn[c_pointer - 1] = ' ';
				c_pointer--;
			}
			// exponent is the number of digits before the point, so 0xC3 gives 3. It is zero or
			// negative for values below 1.
			exponent = (byte) (signal - 0xC0);
			if (exponent > before_point && !floating) {  // too many digits before point
				fail_state = NUM_OVERFLOW;
			}
		} else {
			// no informations, i.e. no value
			fail_state = NUM_OVERFLOW;
		}
		if (fail_state == NUM_OK || fail_state == NUM_TRUNC) {
			// Digits stop before the point, so zeros are added up to it. Example: digits 12 with
			// exponent 4 give 1200.
			if (!floating && digit_count < exponent && exponent <= 18 && exponent >= 0) {
				// fill zeros up to the point
				int blank1 = exponent - digit_count;
				for (int i = 0; i < blank1; i++) {
					new_vdn[c_pointer + i] = '0';
				}
				c_pointer += exponent - digit_count;
			}
			// Fields without decimals cut off digits after the point and report NUM_TRUNC. A value
			// with no integer digit prints as 0.
			if (!floating && decimals == 0 && digit_count > exponent
					&& exponent <= 18 && exponent >= 0) {
				// digits after the point are cut off
				fail_state = NUM_TRUNC;
				int blank2 = digit_count - exponent;
				for (int i = 1; i <= blank2; i++) {
					new_vdn[c_pointer - i] = ' ';
				}
				c_pointer += exponent - digit_count;
				if (exponent == 0) {  // if there is still 0, it is null
					c_pointer++;
					new_vdn[c_pointer - 1] = '0';
				}
			}
			if (!floating && decimals > 0) {
				// value with precision (not floating)
				if (exponent > 0 && exponent < 18) {
					// Shift the fraction digits one place right to insert the point, then pad or
					// cut them to mdd_decimals. The point adds 1 to the output length.
					for (int i = c_pointer; i >= exponent + 2; i--) {
						new_vdn[i] = new_vdn[i - 1];
					}
					new_vdn[exponent + 1] = '.';
					c_pointer++;
					out_length = dataLength + 1;
					if (mdd_decimals > c_pointer - exponent - 2) { // Fill Right, if required
						int fill = mdd_decimals - c_pointer + exponent + 1;
						for (int i = 0; i <= fill; i++) {
							new_vdn[c_pointer + i] = '0';
						}
					} else if (mdd_decimals < c_pointer - exponent - 2) { // result too long, Truncated
						fail_state = NUM_TRUNC;
					}
					c_pointer = exponent + mdd_decimals + 2;
				}
				// Values below 1 are written as "0." followed by -exponent zeros and then the
				// digits, padded or cut to mdd_decimals.
				if (exponent <= 0) {
					// Fillup Zero
					byte wert = (byte) Math.abs(exponent);
					if (wert < mdd_decimals) {
						for (int i = c_pointer; i >= 2; i--) {
							new_vdn[wert + i + 1] = new_vdn[i - 1];
						}
						for (int i = 3; i <= wert + 2; i++) {
							new_vdn[i] = '0';
						}
						if (c_pointer + wert - 1 > mdd_decimals) {
							// result too long, Truncated
							int j = c_pointer + wert + 1;
							for (int i = mdd_decimals + 3; i <= j; i++) {
								new_vdn[i] = ' ';
							}
							fail_state = NUM_TRUNC;
						} else {
							// Fill up to Length
							for (int i = c_pointer + (wert + 2); i <= mdd_decimals + 2; i++) {
								new_vdn[i] = '0';
							}
						}
					} else {
						// Without digits
						for (int i = 3; i <= mdd_decimals + 2; i++) {
							// If no digit reaches the decimals, the result is all zeros, the minus
							// sign is dropped and NUM_TRUNC is reported.
							new_vdn[i] = '0';
						}
						negativ = 0;
						fail_state = NUM_TRUNC;
					}
					new_vdn[1] = '0';
					new_vdn[2] = '.';
					c_pointer = mdd_decimals + 3;
					if (dataLength == mdd_decimals) {
						out_length = dataLength + 2;
					} else {
						out_length = dataLength + 1;
					}
				}
			}

			// Fixed formats are right aligned in out_length positions. Index 0 stays blank so
			// there is room for a minus sign.
			if (!floating) {
				// align right
				for (int i = c_pointer; i >= 2; i--) {
					new_vdn[out_length - c_pointer + i] = new_vdn[i - 1];
				}
				// set blanks
				int not_first = out_length - c_pointer + 1;
				for (int i = 1; i <= not_first; i++) {
					new_vdn[i] = ' ';
				}
				c_pointer = out_length + 1;
			} else {
				// floating format with exponent
				int fill = dataLength - c_pointer + 1;
				// Float format is d.ddd padded with zeros to dataLength digits, then E, a sign and
				// two exponent digits. Example: digits 123, exponent 0xC3 and dataLength 4 give
				// 1.230E+02.
				if (dataLength > 1) {  // point after the first digit
					for (int i = c_pointer; i >= 3; i--) {
						new_vdn[i] = new_vdn[i - 1];
					}
					new_vdn[2] = '.';
					c_pointer++;
					for (int i = 0; i < fill; i++) {
						new_vdn[c_pointer + i] = '0';
					}
				}
				c_pointer += fill + 1;
				new_vdn[c_pointer - 1] = 'E';
				// One digit stands before the point, so the printed exponent is the byte minus
				// 0xC1. Example: 0xC0 gives E-01.
				if (signal <= 0xC0) {
					c_pointer++;
					new_vdn[c_pointer - 1] = '-';
					signal = 0xC1 - signal;
				} else {
					c_pointer++;
					new_vdn[c_pointer - 1] = '+';
					signal = signal - 0xC1;
				}
				c_pointer += 2;
				new_vdn[c_pointer - 2] = (char) ((signal) / 10 + 0x30);
				new_vdn[c_pointer - 1] = (char) ((signal) % 10 + 0x30);
			}
			// put the sign in front of the first digit
			if (negativ != 0) {
				// The minus sign goes directly before the first non-blank character.
				int help_position = 1;
				boolean searching = true;
				while (help_position < c_pointer && searching) {
					if (new_vdn[help_position - 1] == ' ') {
						help_position++;
					} else {
						searching = false;
					}
				}
				new_vdn[help_position - 2] = '-';
			}
		} // END if fail_state is OK
		// Values that do not fit are shown as asterisks, with a width that depends on whether the
		// format is float, integer or fixed point.
		if (fail_state ==  NUM_OVERFLOW) {
			// set information to "*" if the value does not fit
			if (mdd_decimals == CSP_FLOAT_FRAC) {
				if (dataLength == 1) {
					c_pointer = 6;
				} else {
					c_pointer = dataLength + 6;
				}
			} else if (mdd_decimals == 0) {
				c_pointer = dataLength + 1;
			} else if (dataLength == mdd_decimals) {
				c_pointer = dataLength + 3;
			} else {
				c_pointer = dataLength + 2;
			}
			for (int i = 0; i < c_pointer; i++) {
				new_vdn[i] = '*';
			}
		} // END fail_state == NUM_OVERFLOW

		// Optimize the string, ie. skip the blanks
		int start = 0;
		// Blanks are trimmed from both ends before the String is built.
		while (new_vdn[start] == ' ') {
			start++;
		}
		while (new_vdn[c_pointer] == ' ') {
			c_pointer--;
		}

		return (new String(new_vdn, start, c_pointer - start));
    }

    /**
     *
     * Returns the complement of a vdn-String.
     * @param vdn_Number
     *      The number in packed VDN format, starting at index 1.
     * @param length
     * 		The last position of the number in the array.
     * @return
     * 	The complemented array.
     */
    public byte[] getComplement(final byte[] vdn_Number, final int length) {
    	int lastPosition = length;
    	// Trailing zero bytes are skipped, which keeps them zero in the result. If every digit
    	// byte is zero the array is returned unchanged. Index 1, the exponent byte, is never
    	// changed.
    	while (vdn_Number[lastPosition] == 0 && lastPosition > 1) {
    		--lastPosition;
    	}
    	if (lastPosition > 1) {
    		byte value = vdn_Number[lastPosition];
    		// Subtract 1 from the lowest non-zero byte. When its low nibble is 0, subtracting 7
    		// borrows from the high nibble in decimal: 0x50 becomes 0x49. The nine's complement
    		// below then yields the ten's complement.
    		if ((value & 0x0f) == 0) {
    			value = (byte) (value -0x7);
    		} else {
    			value = (byte) (value -1);
    		}
    		vdn_Number[lastPosition] = value;

    		// Example: digits 12 30 become 12 29 and then 87 70. Applying the method again
    		// restores 12 30, so it serves both encoding and decoding. The array passed in is
    		// changed in place.
    		for (byte i = 2; i <= lastPosition; i++) {
    			byte last_digit = (byte) (vdn_Number[i] & 0x0f);
    			byte first_digit = (byte) ((vdn_Number[i] & 0xf0) / 16);
    			first_digit = (byte) (9 - first_digit);
    			last_digit = (byte) (9 - last_digit);
    			vdn_Number[i] = (byte) (16 * first_digit + last_digit);
    		}
    	}
    	return vdn_Number;
    } // getComplement



    //**************************************************************************************
    //************* access to the buffer that are needed

    /**
     *
     * Gets the content of the packet.
     * @return
     *      The buffer with the content of the packet.
     */
    public byte[] getBuffer() {
	return buffer;
    }

    /**
     *
     * Returns the length of the information saved in the Packet.
     * @return
     *      The length of the information saved in the Packet.
     */
    public int getLength() {
	return filledLen;
    }

    /**
     *
     * Sets the length of the packet to zero. The buffer will not be resetted but thre is no
     * content in so long as the filledLen variable is set to zero..
     *
     */
    public void resetLength() {
	// The bytes are not cleared. Later writes extend filledLen again from zero.
	filledLen = 0;
    }

    /**
     *
     * Returns a String, representing the information which is saved in the packet.
     * @return
     * 	A String object with the saved information in the packet.
     */
    public String toString() {
	String returnString;
	// At most the first 512 bytes are shown: first as hex, 20 per line, then as characters, where
	// anything that is not a letter or digit is shown as a dot.
	final int length = (getLength() > 512) ? 512 : getLength();
	returnString = "Packet [";
	for (int i = 0; i < length; i++) {
	    // A "0" is prefixed when the high nibble is zero, so every byte shows as two hex digits.
	    returnString += ((buffer[i] & 0xf0) == 0 ? "0" : "") + Integer.toHexString(buffer[i] & 0x00ff) + ((i + 1) % 20 == 0 ? "\n        " : " ");
	};  // END for (int i=0; i...
	returnString += "\n        ";
	for (int i = 0; i < length; i++) {
	    returnString += (Character.isLetterOrDigit((char) buffer[i])  ? (char) buffer[i] : '.') + ((i + 1) % 20 == 0 ? "\n        " : "  ");
	};  // END for (int i=0; i...
	return returnString + "]";
}  // END  public String  toString ()


   /**
    * Converts a integer from big Endian to little Endian or reverse.
    * @param value - the integer to convert
    * @return the converted value
    */
   public static int fullswap(int value) {
      // Reverses the byte order: 0x11223344 becomes 0x44332211.
      return ((byte) (value >> 24)) & 0xff | (((byte) (value >> 16)) & 0xff) << 8 |
             (((byte) (value >> 8)) & 0xff) << 16 | (((byte) (value)) & 0xff) << 24;
   }

} // end of Class Packet
