/*
 * Holds the body of one group section as an opaque 9216-byte copy, the same size as a serialized
 * Group. It copies those bytes out again for writing.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

/**
 * Raw data of a group section body.
 *   Little-Endian
 *   Offset : 0 - SIZE_OF_STRUCTURE => raw body data
 */
class GroupBody {
    /*******************************************************************
     **************************    Fields     **************************
     *******************************************************************/
    private static final int POSZ_DATA = 0;
    public static final int SIZE_OF_STRUCTURE = 9216;

    public byte[] data = new byte[SIZE_OF_STRUCTURE];

	
	/*******************************************************************
 	*************************   Constructor   *************************
	*******************************************************************/
	public GroupBody(byte[] bytesStructure, int startPos) {
		// The source must hold 9216 bytes from startPos, or the copy throws.
		System.arraycopy(bytesStructure, startPos + POSZ_DATA, data, 0, SIZE_OF_STRUCTURE);
	}
	
	
	/*******************************************************************
 	**************************   Methods    ***************************
	*******************************************************************/
	public byte[] GetStructureBytes() {
		// The result is a separately allocated array, so changes made to it do not affect data.
		byte[] bytesBody = new byte[SIZE_OF_STRUCTURE];
		ExtConverter.WriteBytes(data, bytesBody, POSZ_DATA);
		
		return bytesBody;
	}	
}
