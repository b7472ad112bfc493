/*
 * Converts between little-endian byte buffers and Java values for a binary protocol: fixed-width
 * integer reads and writes, NUL-terminated UTF-8 and UTF-16LE strings in fixed-size fields, UUIDs,
 * hex strings and an XOR checksum. It also formats UTC times in local time and extracts video ids
 * from YouTube links. Readers take a start index and check bounds only through Java's own array
 * checks. Each WriteBytes overload returns the number of bytes written, so callers can advance a
 * running offset.
 */
package com.syvira.gamepademulator.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtConverter {

    //取int16类型的整形数值，数据的长度必须大于等于2。
    public static short ToInt16(byte[] srcBytes, int startIndex){
        // Low byte first: bytes 0x34, 0x12 read as 0x1234.
        short retval= (short)(srcBytes[0+startIndex]&0xff);
        retval |= (short)((srcBytes[1+startIndex]&0xff)<<8);
        retval=(short)((retval)&0xffff);
        return retval;
    }

    //取无符号UInt16类型的整形数值，数据的长度必须大于等于2。
    public static short ToUInt16(byte[] srcBytes, int startIndex){
        int retval= (srcBytes[0+startIndex]&0xff);
        retval |= ((srcBytes[1+startIndex]&0xff)<<8);
        retval &= 0xffff;
        // The return type is short, so bytes 0xff, 0xff come back as -1; callers wanting 65535
        // need to mask with 0xffff.
        return (short)retval;
    }

    //取int32类型的整形数值，数据的长度必须大于等于4。
    public static int ToInt32(byte[] srcBytes, int startIndex){
        int retval=(srcBytes[0+startIndex]&0xff);
        retval |=(srcBytes[1+startIndex]&0xff)<<8;
        retval |=(srcBytes[2+startIndex]&0xff)<<16;
        retval |=(srcBytes[3+startIndex]&0xff)<<24;
        return retval;
    }

    //取无符号的UInt32类型的整形数值，数据的长度必须大于等于4。
    public static long ToUInt32(byte[] srcBytes, int startIndex){
        long retval=(srcBytes[0+startIndex]&0xff);
        retval |=((srcBytes[1+startIndex]&0xff)<<8);
        retval |=((srcBytes[2+startIndex]&0xff)<<16);
        retval |=((srcBytes[3+startIndex]&0xff)<<24);
        // The byte-3 shift is done in int and sign-extends when widened, so this mask restores the
        // unsigned range 0..4294967295.
        retval &= 0xffffffffL;
        return retval;
    }

    //取Int64类型的整形数值，数据的长度必须大于等于8。
    public static long ToInt64(byte[] srcBytes, int startIndex){
        // Each byte is widened to long before shifting, because an int shift by 32 or more would
        // wrap the shift distance.
        long retval=(long)(srcBytes[7+startIndex]&0xff)<<56;
        retval |=(long)(srcBytes[6+startIndex]&0xff)<<48;
        retval |=(long)(srcBytes[5+startIndex]&0xff)<<40;
        retval |=(long)(srcBytes[4+startIndex]&0xff)<<32;
        retval |=(long)(srcBytes[3+startIndex]&0xff)<<24;
        retval |=(long)(srcBytes[2+startIndex]&0xff)<<16;
        retval |=(long)(srcBytes[1+startIndex]&0xff)<<8;
        retval |=(long)(srcBytes[0+startIndex]&0xff);
        return retval;
    }

    //取UInt64类型的整形数值，数据的长度必须大于等于8。
    public static long ToUInt64(byte[] srcBytes, int startIndex){
        long retval = 0;
        int shift = 0;
        // Gives the same result as ToInt64, built in a loop from byte 0 upward with shifts 0, 8,
        // ..., 56.
        while(shift<=56)
        {
            retval |= ((long)(srcBytes[startIndex++]&0xff)) << shift;
            shift += 8;
        }
        return retval;
    }

    //抽取UTF-8的字符串。
    //如果发现0结束符则后续的字符舍弃，尽量不要用于能输入任意数值的地方。
    public static String ToUTF8String(byte[] srcBytes, int index, int count){
        byte[] bytes= Arrays.copyOfRange(srcBytes,index,index+count);
        String strResult = "";
        try {
            strResult = new String(bytes,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // A decoding failure leaves the empty string; otherwise text is cut at the first NUL, so
        // bytes 'a', 'b', 0, 'c' yield "ab".
        int iEnd = strResult.indexOf('\0');
        if (iEnd >= 0) {
            strResult = strResult.substring(0, iEnd);
        }
        return strResult;
    }

    //抽取UTF-16LE的字符串。
    //如果发现双0字节的结束码则后续的字符舍弃，尽量不要用于能输入任意数值的地方。
    public static String ToUTF16String(byte[] srcBytes) {
        return ToUTF16String(srcBytes, 0, srcBytes.length);
    }
    public static String ToUTF16String(byte[] srcBytes, int index, int count){
        byte[] bytes= Arrays.copyOfRange(srcBytes,index,index+count);
        String strResult = "";
        try
        {
            strResult = new String(bytes, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
        }
        // The cut is at the first decoded NUL char, meaning a zero byte pair at an even offset,
        // not just any two adjacent zero bytes.
        int iEnd = strResult.indexOf('\0');
        if (iEnd >= 0) {
            strResult = strResult.substring(0, iEnd);
        }
        return strResult;
    }

    //获取字符串的Utf8编码的字节数组
    public static byte[] UTF8GetBytes(String  srcStr){
        byte[] bytes ={};
        try {
            // An encoding failure leaves the empty array, so the fixed-field overload then writes
            // all zeros.
            bytes = srcStr.getBytes ("UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return bytes;
    }

    //设置UTF8的字符串字节
    public static void UTF8GetBytes(String srcStr, byte[] destBytes, int index, int count) {
        byte[] bytes = UTF8GetBytes(srcStr);
        int iLen=bytes.length;
        // Extra bytes are dropped, which can split a multi-byte UTF-8 character at the field end;
        // "ab" written into 4 bytes gives 61 62 00 00.
        if (iLen>count) iLen=count;
        System.arraycopy(bytes,0,destBytes,index,iLen);
        //如果没有到达count那么设置为0
        Arrays.fill(destBytes, index + iLen, index + count, (byte)0);
    }

    //设置UTF16的字符串字节
    public static void UTF16GetBytes(String srcStr, byte[] destBytes, int index, int count){
        byte[] bytes=null;
        try {
            // UTF-16LE writes no byte-order mark and uses two bytes per BMP character, so an odd
            // count keeps half of the last character.
            bytes = srcStr.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }

        int iLen = bytes.length;
        if (iLen > count) iLen = count;
        System.arraycopy(bytes, 0, destBytes, index, iLen);
        //如果没有到达count那么设置为0
        Arrays.fill(destBytes, index + iLen, index + count, (byte)0);
    }

    //抽取子段字节数组
    public static byte[] GetSubBytes(byte[] srcBytes, int index, int count){
        return Arrays.copyOfRange(srcBytes,index,index+count);
    }

    //数值写入数组
    public static int WriteBytes(short srcVal, byte[] destBytes, int index) {
        // Writes the low byte first, matching ToInt16 and ToUInt16.
        destBytes[index + 1] = (byte)(srcVal >> 8);
        destBytes[index] = (byte)(srcVal);
        return 2;
    }

    public static int WriteBytes(int srcVal, byte[] destBytes, int index){
        destBytes[index + 3] = (byte)(srcVal >> 24);
        destBytes[index + 2] = (byte)(srcVal >> 16);
        destBytes[index + 1] = (byte)(srcVal >> 8);
        destBytes[index] = (byte)(srcVal);
        return 4;
    }

    public static int WriteBytes(long srcVal, byte[] destBytes, int index) {
        destBytes[index + 7] = (byte)(srcVal >> 56);
        destBytes[index + 6] = (byte)(srcVal >> 48);
        destBytes[index + 5] = (byte)(srcVal >> 40);
        destBytes[index + 4] = (byte)(srcVal >> 32);
        destBytes[index + 3] = (byte)(srcVal >> 24);
        destBytes[index + 2] = (byte)(srcVal >> 16);
        destBytes[index + 1] = (byte)(srcVal >> 8);
        destBytes[index] = (byte)(srcVal);
        return 8;
    }

    public static int WriteBytes(byte[] srcBytes,byte[] destBytes, int index) {
        int iLen = srcBytes.length;
        System.arraycopy(srcBytes,0,destBytes,index,iLen);
        return iLen;
    }

    public static int WriteBytes(UUID srcGUID, byte[] destBytes, int index) {
        // ByteBuffer defaults to big-endian, so the UUID is stored most significant byte first,
        // unlike the integer writers; GetUUID reads it back in the same order.
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.putLong(srcGUID.getMostSignificantBits());
        bb.putLong(srcGUID.getLeastSignificantBits());
        byte[] uuid = bb.array();

        ExtConverter.WriteBytes(uuid,destBytes,index);
        return uuid.length;
    }


    public static UUID GetUUID(byte[] srcBytes, int index){

        ByteBuffer buf = ByteBuffer.allocate(16);
        // Needs 16 bytes from index; otherwise put throws IndexOutOfBoundsException.
        buf.put(srcBytes, index, 16);
        long high = buf.getLong(0);
        long low = buf.getLong(8);
        return new UUID(high, low);
    }

    //计算异或小端和
    public static int CalXorUintChecksum(byte[] source, int position, int count) {
        int checksum = 0;
        for (int cnt = position; cnt < position + count; cnt++) {
            // Computes the same XOR-with-0xaa unsigned byte sum as
            // ExtCalculate.CalXorUintChecksum.
            checksum += (source[cnt] ^ 0xaa) & 0xff;
        }
        return checksum;
    }

    //验证异或小端和
    public static boolean VarifyXorUintChecksum(byte[] source, int position, int count, int xorUintSmallEndingSum) {
        return (xorUintSmallEndingSum == CalXorUintChecksum(source, position, count));
    }


    public static String getLocalDateTime(String utcTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is parsed as UTC, and the same formatter is then switched to the device
        // default zone to print it; a parse failure returns the empty string.
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        Date utcDate = null;
        String tmDate = "";
        try {
            utcDate = sdf.parse(utcTime);
            sdf.setTimeZone(TimeZone.getDefault());
            tmDate = sdf.format(utcDate);
        } catch (ParseException e) {
        }
        return tmDate;
    }


    public static String ByteArrayToHexString(byte[] bytes){
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Negative bytes still print as two digits, so (byte)0xff becomes "ff"; the output is
            // lowercase.
            result.append(String.format("%02x", b));            //转换成字符串表示形式
        } return result.toString();
    }

    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        int i = 0;
        // Expects an even-length string of hex digits: "0aff" gives {0x0a, (byte)0xff}. An odd
        // length makes the last substring throw, and a non-hex digit throws NumberFormatException.
        while (i < len) {
            //取2位为一组，对应8位二进制，第一个字符对应高4位
            data[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
            i += 2;
        }
        return data;
    }

    public static String ExtractYoutubeIdFromUrl(String url){
        String strId;
        String[]  videoIdRegex={"\\?vi?=([^&]*)","watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)"};

        // Strips the scheme and host prefix; a URL without one returns null before any id pattern
        // is tried.
        Pattern compiledPattern = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be)|(youtube.be))/");
        Matcher matcher = compiledPattern.matcher(url);

        if (!matcher.find())
            return null;
        String strVideo = url.replace(matcher.group(), "");

        // Patterns are tried in order and the first match wins: "watch?v=abc&t=1" gives "abc"
        // through the first pattern, and a bare "abc" left over from a short link falls through to
        // the last.
        for (String regPat: videoIdRegex) {
            compiledPattern = Pattern.compile(regPat);
            matcher = compiledPattern.matcher(strVideo);
            if (matcher.find()) {
                strId = matcher.group(1);
                return strId;
            }
        }
        return null;
    }

}
