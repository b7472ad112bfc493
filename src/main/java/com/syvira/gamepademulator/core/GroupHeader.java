package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtCalculate;

/**
 * Group section header.
 */
class GroupHeader extends SectionHeader {
	/*******************************************************************
 	**************************    Fields     **************************
	*******************************************************************/
	private static final short SIGNATURE = 0x11;
	
	
	/*******************************************************************
 	*************************   Constructor   *************************
	*******************************************************************/
	/**
	 * It's for empty record, should set the exact values to these fields 
	 *   before writing into file
	 */
	public GroupHeader() {
		// Signature 0x11 marks a group section.
		signature = SIGNATURE;
		// This must equal GroupBody.SIZE_OF_STRUCTURE. bodySize is derived from this value by
		// CalculateInt4.
		realSize = 9216;
		bodySize = ExtCalculate.CalculateInt4(realSize);
	}
	
	public GroupHeader(byte[] bytesStructure, int startPos) {
		super(bytesStructure, startPos);
	}
}
