/*
 * Serves an in-memory byte array as an InputStream, with mark and reset over the whole buffer. The
 * String constructor encodes with the platform charset, the byte[] constructor keeps the given
 * array itself, and the char[] constructor stores each char as two bytes, high byte first.
 */
package de.brirotra.jdbc.adabasd.server;

import de.brirotra.jdbc.adabasd.debug.Debug;

import java.io.InputStream;

public class AResultStream extends InputStream {
	byte buffer[];
	int  bufPos;
	int  markPos;
	static boolean DEBUG = false;

	public AResultStream( String s ) {
		if( DEBUG )
			Debug.println( this, "AResultStream(String s) = '" + s + "'" );
		buffer = s.getBytes();
	}
	
	public AResultStream( byte s[] ) {
		if( DEBUG ) {
			Debug.println( this, "AResultStream(byte s[]) = " );
			Debug.println( this, s );
		}
		buffer = s;
	}
	
	public AResultStream( char s[] ) {
		if( DEBUG ) {
			Debug.println( this, "AResultStream(char s[]) = " );
			Debug.println( this, String.valueOf(s) );
		}
		// 'A' (0x0041) becomes the bytes 0x00 and 0x41.
		buffer = new byte[2*s.length];
		for( int i=0; i<s.length; i++ ) {
			buffer[ 2*i ]   = (byte) ((s[i] >> 8) & 0xff);
			buffer[ 2*i+1 ] = (byte) (s[i] & 0xff);
		}
	}
	
	public int available() {
		if( DEBUG )
			Debug.println( this, "available() = " + (buffer.length-bufPos) );

		return buffer.length-bufPos;
	}
        public void 	close()
        {
        	buffer = null;
        }

	public int read() {		
		if( DEBUG )
			Debug.println( this, "read(" + bufPos + ") = " + (bufPos >= buffer.length ? -1 : ( (int)buffer[bufPos]) ));
		if( bufPos >= buffer.length )
			return -1;
		else {
			byte n =  buffer[bufPos++];
			// Bytes are returned unsigned, so a stored -1 reads as 255 and only the end of the
			// buffer yields -1.
			if( n >= 0 )
				return n;
			else 
				return n+256;
		}		
	}
	
	public synchronized void mark(int readAheadLimit)
	{
		// readAheadLimit is ignored because the whole buffer stays available; reset without a mark
		// returns to position 0.
		markPos = bufPos;
	}
	public synchronized void reset()
	{
		bufPos = markPos;
	}
	public boolean markSupported()
	{
		return true;
	}
}
