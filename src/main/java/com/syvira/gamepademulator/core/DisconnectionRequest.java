/*
 * Builds the 8-byte disconnect report for command 0x42. The report holds the header, one data byte
 * that repeats the command code, and a checksum over that byte from offset 5. The whole buffer is
 * then encrypted with Protocol.EncryptData before mValue and mLength are set, so the report ID in
 * mValue comes from the encrypted first byte.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class DisconnectionRequest extends HidSetReport {
    private static final byte REQ_CNTOFF = 0x42;
    private static final int LENGTH_DATA = 1;

    @Override
    protected byte[] GetBytes() {
        byte[] bytesHeader = Protocol.GetHeaderBytes(REQ_CNTOFF, LENGTH_DATA );

        // With the data starting at offset 5, the single data byte and the 2 checksum bytes fill
        // the 8-byte buffer exactly.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(bytesHeader);

        //Data Structure
        bb.put(REQ_CNTOFF);  //Data

        //Bulk Checksum
        bb.putShort(Protocol.GetChecksumWord(bb.array(), 5, LENGTH_DATA ));

        byte[] bytesContent = bb.array();
        bytesContent = Protocol.EncryptData(bytesContent, bytesContent.length);
        mValue = ((int)bytesContent[0] & 0xFF) | 0x0300;
        mLength = bytesContent.length;
        return  bytesContent;
    }

}
