package de.brirotra.jdbc.adabasd.server;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class holds information for prepared statements of an connection
 * instance.
 * An instance of this class will be cached of a prepared statement of this
 * connection
 * instance and will be updated with parse infos returned by external Adabas.
 */
public class PreparedStatementInfo {
	byte[] parseId;
	Vector shortFieldInfos;
	Vector fieldInfos;
	Hashtable fieldInfoIndices;
	Vector blobFieldInfos;
	
	/**
	 * resets all objects/arrays this instance references. <br>
	 * <code>
	 * parseId = null;<br>
	 * shortFieldInfos = null;<br>
	 * fieldInfos = null;<br>
	 * fieldInfoIndices = null;<br>
	 * blobFieldInfos = null;<br>
	 * </code>
	 * 
	 */
	public void reset() {
		this.parseId = null;
		this.shortFieldInfos = null;
		this.fieldInfos = null;
		this.fieldInfoIndices = null;
		this.blobFieldInfos = null;
	}
	
	private void resetResultInfos() {
		this.fieldInfos = null;
		this.fieldInfoIndices = null;
		this.blobFieldInfos = null;
	}
	
	/**
	 * A new parse id drops the cached result infos, because they describe the previous parse.
	 * shortFieldInfos is left as it was.
	 */
	public void setNewParseId( byte[] parseId ) {
		this.parseId = parseId;
		this.fieldInfos = null;
		this.fieldInfoIndices = null;
		this.blobFieldInfos = null;
	}
	
	/**
	 * Unlike setNewParseId, this leaves the result infos untouched, so they must be replaced or
	 * cleared separately if they no longer apply.
	 */
	public void setParseInfos( byte[] parseId,
							   Vector shortFieldInfos ) {
		this.parseId = parseId;
		this.shortFieldInfos = shortFieldInfos;
	}
	
	public void setResultInfos( Vector fieldInfos,
								Hashtable fieldInfoIndices,
								Vector blobFieldInfos ) {
		this.fieldInfos = fieldInfos;
		this.fieldInfoIndices = fieldInfoIndices;
		this.blobFieldInfos = blobFieldInfos;
	}
	
	public byte[] getParseId() {
		return parseId;
	}
	
	public Vector getShortFieldInfos() {
		return shortFieldInfos;
	}
	
	/**
	 * Getters hand out the stored references. Each is null until set, and again after reset.
	 */
	public Vector getFieldInfos() {
		return fieldInfos;
	}
	
	public Hashtable getFieldInfoIndices() {
		return fieldInfoIndices;
	}
	
	public Vector getBlobFieldInfos() {
		return blobFieldInfos;
	}
}
