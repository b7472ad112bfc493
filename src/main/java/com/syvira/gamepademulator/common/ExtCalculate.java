/*
 * Provides byte-buffer helpers: in-place XXTEA encryption and decryption over a word-aligned
 * segment, an XOR-then-sum checksum, rounding up to 4 bytes, and range comparison and fill.
 * XxteaEncryption packs the bytes into little-endian ints with toIntArray, runs XxteaUintbtea over
 * them with a fixed key array, and writes the result back with toByteArray.
 */
package com.syvira.gamepademulator.common;

public class ExtCalculate {

    //计算方法MX
    private static int XxteaGetMX(int[] k, int y, int z, int sum, int p, int e, int DELTA) {
        // XXTEA mixing function; the key word is chosen by (p & 3) xor e, since & binds tighter
        // than ^.
        int MX;
        MX = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
        return MX;
    }

    //加密方法
    private static void XxteaUintbtea(int[] v, int n, int[] k, boolean de) {

        final int DELTA = 0x9e3779b9;
        int z, y, sum, e, p, q;
        if (!de) {
            // The round count falls as the block grows: n = 2 gives 32 rounds and n = 8 gives 12;
            // n = 0 makes the division throw ArithmeticException.
            q = 6 + 52 / n;
            sum = 0;
            z = v[n - 1];
            do {
                sum += DELTA;
                e = (sum >>> 2) & 3;
                for (p = 0; p < n - 1; p++) {
                    y = v[p + 1];
                    v[p] += XxteaGetMX(k, y, z, sum, p, e, DELTA);
                    z = v[p];
                }
                y = v[0];
                v[n - 1] += XxteaGetMX(k, y, z, sum, p, e, DELTA);
                z = v[n - 1];
            } while (--q > 0);

        } else {
            q = 6 + 52 / n;
            // Decryption starts from the final encryption sum, walks the words in reverse, and
            // stops once sum is back to zero after q rounds.
            sum = q * DELTA;
            y = v[0];
            do {
                e = (sum >>> 2) & 3;
                for (p = n - 1; p > 0; p--) {
                    z = v[p - 1];
                    v[p] -= XxteaGetMX(k, y, z, sum, p, e, DELTA);
                    y = v[p];
                }
                z = v[n - 1];
                v[0] -= XxteaGetMX(k, y, z, sum, p, e, DELTA);
                y = v[0];
                sum -= DELTA;
            } while (sum != 0);

        }
    }

    //加密算法
    //buffer 为需要加密的数组
    //begin 加密的开始下标
    //length 加密的长度，必须为4的倍数
    //isdecode 是否为解密
    public static void XxteaEncryption(byte[] buffer, int begin, int length, boolean isdecode) {

        int[] par = new int[]{0x00000000, 0x00000000, 0x00000000, 0x00000000};

        int n = length / 4;

        // The segment buffer[begin, begin+length) is copied out first so the conversion sees
        // exactly those bytes; the transformed bytes then overwrite the same range.
        byte[] temp = new byte[length];
        System.arraycopy(buffer, begin, temp, 0, length);

        int[] par2 = toIntArray(temp, false);

        XxteaUintbtea(par2, n, par, isdecode);

        System.arraycopy(toByteArray(par2, false), 0, buffer, begin, length);
    }

    //计算异或小端和
    public static int CalXorUintChecksum(byte[] source, int position, int count) {
        int checksum = 0;
        for (int cnt = position; cnt < position + count; cnt++) {
            // Each byte is XORed with 0xaa and taken as unsigned 0..255 before summing; bytes 0x00
            // and 0xaa give 170 + 0 = 170.
            checksum += (source[cnt] ^ 0xaa) & 0xff;
        }
        return checksum;
    }

    //验证异或小端和
    public static boolean VarifyXorUintChecksum(byte[] source, int position, int count, int xorUintSmallEndingSum) {
        return (xorUintSmallEndingSum == CalXorUintChecksum(source, position, count));
    }

    //返回按4字节对齐的数值
    public static int CalculateInt4(int length) {
        // Rounds up to the next multiple of 4: 5 gives 8, 8 stays 8 and 0 stays 0.
        return ((length + 3) / 4) * 4;
    }

    //判断两个数组是否相同，长度相同且每个元素相等
    //可以设置检查数组的某一段
    public static boolean ArrayEqual(byte[] first, byte[] second, int begin, int end) {
        // A null array or arrays of different lengths compare unequal even if the checked range
        // matches; end <= 0 means compare through to the end of the array.
        if (first == null || second == null || first.length != second.length)
            return false;

        if (end <= 0)
            end = first.length;

        for (int cnt = begin; cnt < end; cnt++) {
            if (first[cnt] != second[cnt])
                return false;
        }
        return true;
    }

    //设置数组的元素的值
    public static void ArraySet(byte[] data, int startPos, int len, byte value){
        for (int cnt = startPos; cnt < startPos + len; cnt++)
            data[cnt] = value;
    }






    //输入数组长度不一定是四的倍数，按小端序组合为int数组
    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n;
        // A partial last word is zero-padded: 5 bytes give 2 ints, the second holding byte 4 in
        // its low 8 bits.
        if ((data.length & 3) == 0) {  // Length 是四的倍数
            n = data.length >>> 2;
        } else {
            n = (data.length >>> 2) + 1;
        }

        int[] result;

        if (includeLength) {   //末尾附加原始长度
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }

        n = data.length;
        for (int i = 0; i < n; i++) {
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    //按小端序拆分为字节数组，长度不合法时返回null
    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;

        if (includeLength) {
            int m = data[data.length - 1];
            n -= 4;
            // With includeLength the last int holds the byte count, which must lie within 3 bytes
            // below the word total; otherwise null is returned.
            if (m < n - 3 || m > n)
                return null;
            n = m;
        }

        byte[] result = new byte[n];

        for (int i = 0; i < n; i++) {
            result[i] = (byte)(data[i >>> 2] >>> ((i & 3) << 3));
        }

        return result;
    }
}
