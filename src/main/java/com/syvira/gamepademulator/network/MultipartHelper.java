/*
 * Assembles a multipart/form-data request body in memory. Callers add text fields and file parts,
 * read getContentType for the request header, then call getBody. getBody writes every text field
 * first, then every file, then the closing delimiter. The header and the body share one boundary
 * chosen once per instance, so both must come from the same helper.
 */
package com.syvira.gamepademulator.network;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MultipartHelper {
    private ArrayList<NameValuePart> mListParam;
    private ArrayList<FilePart> mListFile;
    private String mBoundary;
    
    public MultipartHelper() {
        mListParam = new ArrayList<NameValuePart>();
        mListFile = new ArrayList<FilePart>();
        mBoundary = getNewBoundary();
    }
    
    /**
     * Sixteen dashes followed by two eight-digit uppercase hex numbers: a random int and the
     * current Unix time in seconds. For example, a random value of 255 yields 000000FF as the
     * first half.
     */
    public static String getNewBoundary() {
        return String.format(
                "----------------%08X%08X", 
                new Random().nextInt(), 
                (int)(System.currentTimeMillis() / 1000));
    }
    
    public String getContentType() {
        return String.format("multipart/form-data; boundary=%s", mBoundary);
    }
    
    /**
     * Each call rebuilds the bytes from the current lists, so parts added between calls appear in
     * later calls. Text fields always precede files, however the add calls were interleaved.
     */
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        for (NameValuePart nvp : mListParam)
            nvp.copyTo(dos);
        
        for (FilePart fp : mListFile)
            fp.copyTo(dos);
        
        try {
            // The closing delimiter ends with an extra -- and is written even when no parts were
            // added.
            dos.write(String.format("--%s--\r\n", mBoundary).getBytes("UTF-8"));
        } catch (IOException e) {
        }
        
        return bos.toByteArray();
    }
    
    public void add(String name, String value) {
        mListParam.add(new NameValuePart(name, value));
    }
    
    public void add(String name, String fileName, String contentType, byte[] streamData) {
        mListFile.add(new FilePart(name, fileName, contentType, streamData));
    }
    
    /**
     * These classes are inner and non-static, so each part's copyTo reads the enclosing helper's
     * boundary.
     */
    abstract class MimePart {
        String mName;
        String mContentDisposition;
        String mContentType;
        
        public abstract void copyTo(OutputStream outputStream);
    }
    
    public final class FilePart extends MimePart {
        String mFileName;
        byte[] mStreamData;
        
        public FilePart(String name, String fileName, String contentType, ByteArrayInputStream stream) {
            mName = name;
            mFileName = fileName;
            mContentDisposition = String.format("Content-Disposition: form-data; name=\"%s\";", mName);
            mContentType = String.format("content-type: %s", contentType);

            // For a ByteArrayInputStream, available() is the count of unread bytes, so a single
            // read takes the rest of the stream.
            byte[] bytes = new byte[stream.available()];
            try {
                stream.read(bytes);
                mStreamData = bytes;
            } catch (IOException e) {}
        }
        
        public FilePart(String name, String fileName, String contentType, byte[] streamData) {
            mName = name;
            mFileName = fileName;
            mContentDisposition = String.format("Content-Disposition: form-data; name=\"%s\";", mName);
            mContentType = String.format("content-type: %s", contentType);
            mStreamData = streamData;
        }
        
        @Override
        public void copyTo(OutputStream outputStream) {
            StringBuilder sb = new StringBuilder();
            sb.append("--");
            sb.append(mBoundary);
            sb.append("\r\n");
            sb.append(mContentDisposition);
            // The disposition already ends with a semicolon, so the filename is appended after a
            // space, and only when it is non-empty. Otherwise the header line ends at the
            // semicolon.
            if (!TextUtils.isEmpty(mFileName)) {
                sb.append(String.format(" filename=\"%s\"", mFileName));
            }
            sb.append("\r\n");
            sb.append(mContentType);
            sb.append("\r\n");
            // The blank line separates the part headers from the raw bytes. The CRLF written after
            // the data comes before the next boundary line.
            sb.append("\r\n");
            try {
                outputStream.write(sb.toString().getBytes("UTF-8"));
                outputStream.write(mStreamData);
                sb.setLength(0);
                sb.append("\r\n");
                outputStream.write(sb.toString().getBytes("UTF-8"));
            } catch (IOException e) {}
        }
    }
    
    public final class NameValuePart extends MimePart {
        String mValue;
        
        public NameValuePart(String name, String value) {
            mName = name;
            mValue = value;
            mContentDisposition = String.format("Content-Disposition: form-data; name=\"%s\";", mName);
            mContentType = "content-type: application/x-www-form-urlencoded; charset=utf-8";
        }
        
        @Override
        public void copyTo(OutputStream outputStream) {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(mBoundary);
            sb.append("\r\n");
            sb.append(mContentDisposition);
            sb.append("\r\n");
            sb.append(mContentType);
            sb.append("\r\n");
            sb.append("\r\n");
            sb.append(mValue);
            sb.append("\r\n");
            try {
                outputStream.write(sb.toString().getBytes("UTF-8"));
            } catch (IOException e) {}
        }
    }
}
