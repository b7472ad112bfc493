/*
 * Parses the reply to a disconnection report. It decrypts the received bytes, locates the reply
 * data through Protocol and checks its checksum, then keeps the single ack byte. It returns 0 on
 * success or a nonzero error code.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

class DisconnectionResponse extends HidGetReport {
    private static final int LENGTH_DATA = 1;
    private static final int LENGTH_RECEIVE = 8;

    //报告ID
    private static final byte REPORT_ID = -62;
    private static final byte REP_CNTOFF = -62;
    //数据
    protected byte ack;


    public DisconnectionResponse() {
        // Byte 0 of the receive buffer holds the report ID before any reply is parsed.
        mReceivedBytes[0] = REPORT_ID;
    }

    @Override
    protected int ParseReceivedBytes() {
        int errcode;

        byte[] decrypted = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        int len = Protocol.GetReplyDataLength(decrypted, REP_CNTOFF);

        if (len < 0) {
            // A negative length is shifted by REP_CNTOFF, so len -3 gives -3 + 62 = 59.
            errcode = len - REP_CNTOFF;
        } else {
            // reply data and its checksum start at offset 5
            int crc1 = Protocol.GetChecksumWord(decrypted, 5, len);
            int crc2 = ExtConverter.ToUInt16(decrypted, 5 + len);

            if (crc2 != crc1) {
                errcode = -50332866;
            } else {
                ack = decrypted[5];


                // Only an ack of 0 or 1 passes; ack 2 gives -67092992 - 2 = -67092994.
                if ((ack & ~1) != 0) {
                    errcode = -67092992 - ack;
                } else {
                    errcode = 0;
                }
            }
        }
        return errcode;
    }
 }
