package de.brirotra.jdbc.adabasd.server;

import de.brirotra.jdbc.adabasd.packet.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Blob wird verwendet um Blob Deskriptoren zu speichern.
 * Die aktuellen Daten eines Blobs sind in buffer gespeichert.
 *
 */

public class Blob
{
  /* Puffer fuer die Datentransferphase                      */
  byte[] buffer;
  /* Puffer fuer Stream basierte Daten */
  InputStream bufferStream;
  /* Bei mehr als einem Datenpaket wird mit diesen Vector gearbeitet */
  Vector bufferParts;
  /* Wenn die Daten auf mehr als ein Paket verteilt sind wird auf */
  /* das Restlichen Datenpaket gewartet                           */
  boolean isComplete;
  /* Header des aktuellen Paketes */
  Packet blobHeader;

  /* Anzahl der bisher transferierten Bytes                  */

  int         bytesWritten;

  /* Optionale Feld-Beschreibung                             */

  FieldInfo       fieldInfo;
  ShortFieldInfo shortfieldInfo;
  boolean isNull = false;
  int len;
  int fieldIdx;

  /**
   * This constructor is used for allocated buffers for put values
   */

  public Blob(byte[] buffer, short bytes, ShortFieldInfo fieldInfo)
  {
    this.buffer       = buffer;
    bytesWritten      = bytes;
    shortfieldInfo     = fieldInfo;
    len = this.buffer.length;
    isComplete = true;
    fieldIdx = 0;

  }

  /**
   * This constructor is used for allocated streams for put values
   */ 
  public Blob(InputStream bufferStream, int len, short bytes, ShortFieldInfo fieldInfo)
  {
    this.buffer       = null;
    this.bufferStream = bufferStream;
    bytesWritten      = bytes;
    shortfieldInfo     = fieldInfo;
    this.len = len;
    isComplete = true;
    fieldIdx = 0;
  }

  /**
   * Aufbau eines Descriptors ohne Verwendung von Stream-Daten
   */

  public Blob(FieldInfo fieldInfo, int fieldIdx)
  {
    this.buffer           = null;
    this.bufferStream     = null;
    bytesWritten          = 0;
    this.fieldInfo        = fieldInfo;

    len = 0;
    this.bufferParts = new Vector();
    this.fieldIdx = fieldIdx;
  }
  
  /**
   * Daten eines Paketes an einen Deskirptor anhängen
   * @param header Header des Datenpaketes
   * @param data Daten des Datenpaketes
   */
  public void addDataPart(Packet header, byte[] data) {
     byte blobPartId = header.getByte(28);
     if ((blobPartId == 1) ||
          (blobPartId == 2) ||
          (blobPartId == 5)) {
           isComplete = true;
     }
     else {
       isComplete = false;
     }
     /* nur Teilkennungen unter 3 tragen Daten
      */
     if (blobPartId < 3) {
       bufferParts.addElement(data);
       len = len + data.length;
     }
     blobHeader = header;
  }

  /**
   * Lösche alle Datenteile
   */
  public void clearDataParts() {
      bufferParts.removeAllElements();
      len = 0;
      isComplete = false;
      isNull = false;
      blobHeader = null;
  }
  /**
   * Liefere Header des letzten Daetnpaketes zurück
   */
  public Packet getHeader() {
     return blobHeader;
  }

   
  /**
   * Dien Methode liefert die Daten des Blob zurück
   */
  public byte[] getBuffer() {
    if (buffer != null) 
      return buffer;
    if (isNull)
      return null;
    if (bufferStream != null)
      return null;
    byte[] abuffer = new byte[len];
    int offset = 0;
    byte buffPart[];
    for (Enumeration parts = bufferParts.elements(); parts.hasMoreElements();) {
       buffPart = (byte[])parts.nextElement();
       System.arraycopy(buffPart, 0, abuffer, offset, buffPart.length);
       offset += buffPart.length; 
    } 
    return abuffer;
  }
  
  /**
   * Prüft ob Stream-Basierte Daten vorliegen oder nicht
   */
  boolean isStreamData()
  {
    if (bufferStream == null)
      return false;
    
    return true;
  }

  /**
   * Liefere Daten des InputStreams zurück
   */
  byte [] getDataFromStream(int maxlen)
    throws IOException
  {
      byte abuffer [] = new byte [maxlen];
      for (int read = 0, n; read < maxlen && (n = bufferStream.read(abuffer, read, maxlen - read)) > 0; read += n);
      return abuffer;
  }

  /**
   * liefere Feldindex
   */
  public int getFieldIdx () {
    return this.fieldIdx;
  }

  /** String-Repraesentation. */
  public String toString(){
    return "buffer.len=" + (buffer == null?"<null>":Integer.toString(buffer.length) )+ "," +
    "bufferParts.size=" + (bufferParts == null?"<null>":Integer.toString(bufferParts.size()) ) + "," +
    "isComplete=" + isComplete + "," +
    "blobHeader=[" + blobHeader + "]," +
    "bytesWritten=" + bytesWritten + "," +
    "fieldInfo=[" + fieldInfo + "]," +
    "shortfieldInfo=[" + shortfieldInfo + "]," +
    "isNull=" + isNull + "," +
    "len=" + len + "," +
    "fieldIdx=" + fieldIdx ;
  }
}
