/*
 * Reads and writes packed config and profile files that share one layout. A 256-byte descriptor
 * comes first, and only its bytes 64 to 255 go through ExtCalculate.XxteaEncryption. After it come
 * an extend map (settings), a record map (groups or one profile) and an image map (covers). Each
 * item is a 128-byte header plus a body, and both are passed through the same routine and guarded
 * by XOR checksums; the flag is true when reading and false when writing. Imports fill the
 * singleton Manager and Settings. Exports first write a placeholder descriptor, stream the items
 * while tracking offsets, then write the final descriptor over the first 256 bytes.
 */
package com.syvira.gamepademulator.core;

import android.content.ContextWrapper;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.common.ExtCalculate;
import com.syvira.gamepademulator.common.ExtConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class FileCurrentHandle {
    /**
     * An import is rejected with -2 when the descriptor's mMinVersion is greater than this value.
     */
    public static final int FILE_MIN_VERESION = 2;
    public static final int FILE_CUR_VERESION = 2;

    /**
     * Single shared instance; the class has no instance fields, so all loaded data lives in
     * Manager and Settings.
     */
    private static FileCurrentHandle ourInstance = new FileCurrentHandle();

    public static FileCurrentHandle getInstance() {
        return ourInstance;
    }

    private FileCurrentHandle() {
    }



    /**
     * Loads a config file into Settings and into Manager's group and cover lists. It returns -1 on
     * I/O error or a failed descriptor check, -2 on a too-new file, and 0 otherwise. A bad or
     * truncated item only ends that section's loop, and the method still returns 0 with whatever
     * was loaded up to that point.
     */
    public int ImportConfigFile(File fname) {
        int errcode = 0;
        // 1 MiB scratch buffer; settings and group bodies must fit after their 128-byte header,
        // while cover reads grow it when needed.
        int bufLen = 1024 * 1024 * 1;
        byte[] buf = new byte[bufLen];

        Manager manager = Manager.getInstance();

        // The do/while(false) lets every failed check break straight to the single return.
        do {
            try {
                FileInputStream fs = new FileInputStream(fname);
                if (fs == null) {
                    errcode = -1;
                    break;
                }

                int start = 0;

                long fileLen = fname.length();
                // A file shorter than the 256-byte descriptor cannot hold a valid header.
                if (fileLen < 256) {
                    errcode = -1;
                    fs.close();
                    break;
                }

                int readCnt = fs.read(buf, 0, 256);
                // start tracks the current file position, so the later skip loops know how far to
                // read forward.
                start += readCnt;

                // Only bytes 64 to 255 are decoded (64 + 192 = 256); the first 64 bytes are parsed
                // as they were read.
                ExtCalculate.XxteaEncryption(buf, 64, 192, true);
                FileDescriptor fd = new FileDescriptor(buf, 0);

                // The descriptor checksum covers the 188 bytes from 68 to 255 and is compared with
                // the value FileDescriptor parsed.
                if (!ExtCalculate.VarifyXorUintChecksum(buf, 68,
                        188, fd.mHeaderChecksum)) {
                    errcode = -1;
                    fs.close();
                    break;
                }

                if (!fd.VerifyConfigFileSignature()) {
                    errcode = -1;
                    fs.close();
                    break;
                }

                if (!fd.VerifyConfigInnerSignature()) {
                    errcode = -1;
                    fs.close();
                    break;
                }

                // The declared length must equal the real file size, so a truncated or extended
                // file is rejected.
                if (fd.mFileLength != fileLen) {
                    errcode = -1;
                    fs.close();
                    break;
                }

                if (fd.mMinVersion > FILE_MIN_VERESION) {
                    errcode = -2;
                    fs.close();
                    break;
                }


                // Skips to the extend map by reading into the scratch buffer in chunks of at most
                // bufLen, advancing start by the bytes actually read.
                while (fd.mExtendMapStart > start) {
                    if (fd.mExtendMapStart - start > bufLen) {
                        readCnt = fs.read(buf, 0, bufLen);
                    } else {
                        readCnt = fs.read(buf, 0, fd.mExtendMapStart - start);
                    }
                    start += readCnt;
                }

                // An extend map shorter than one 128-byte header cannot hold a settings item, so
                // its count is forced to zero.
                if (fd.mExtendMapLength < 128) {
                    fd.mExtendTotal = 0;
                }

                for (int i = 0; i < fd.mExtendTotal; i++) {
                    // Only the first extend item is parsed; later indexes do nothing, and their
                    // bytes are passed over by the skip to mRecordMapStart.
                    if (i == 0) {
                        readCnt = fs.read(buf, 0, 128);
                        start += readCnt;
                        if (readCnt != 128) {
                            break;
                        }
                        ExtCalculate.XxteaEncryption(buf, 0, 128, true);
                        SettingsHeader sh = new SettingsHeader(buf, 0);
                        // The header checksum covers bytes 2 to 127 of the decoded 128-byte
                        // header.
                        if (!ExtCalculate.VarifyXorUintChecksum(buf, 2, 126, sh.headerChecksum)) {
                            break;
                        }
                        // Rejects a negative size or one that would overrun the buffer after the
                        // header; with 1 MiB the limit is 1048576 - 128 = 1048448 bytes.
                        if (sh.bodySize < 0 || sh.bodySize > bufLen - 128) {
                            break;
                        }
                        readCnt = fs.read(buf, 128, sh.bodySize);
                        start += readCnt;
                        if (readCnt != sh.bodySize) {
                            break;
                        }

                        // The body is decoded in place at offset 128 before its checksum is
                        // checked, the reverse of the export order.
                        ExtCalculate.XxteaEncryption(buf, 128, sh.bodySize, true);
                        if (!ExtCalculate.VarifyXorUintChecksum(buf, 128, sh.bodySize, sh.bodyChecksum)) {
                            break;
                        }

                        Settings settings = Settings.GetInstance();
                        // The Settings singleton is updated in place from the decoded body.
                        settings.ParseStructure(buf, 128);
                    }

                }

                while (fd.mRecordMapStart > start) {
                    if (fd.mRecordMapStart - start > bufLen) {
                        readCnt = fs.read(buf, 0, bufLen);
                    } else {
                        readCnt = fs.read(buf, 0, fd.mRecordMapStart - start);
                    }
                    start += readCnt;
                }

                // Both lists are cleared before any record is read, so the import replaces the
                // current groups and covers instead of merging with them.
                manager.mListGroup.clear();
                manager.mListCover.clear();
                for (int i = 0; i < fd.mRecordTotal; i++) {
                    readCnt = fs.read(buf, 0, 128);
                    start += readCnt;
                    if (readCnt != 128) {
                        break;
                    }

                    ExtCalculate.XxteaEncryption(buf, 0, 128, true);
                    GroupHeader gh = new GroupHeader(buf, 0);
                    if (!ExtCalculate.VarifyXorUintChecksum(buf, 2, 126, gh.headerChecksum)) {
                        break;
                    }

                    if (gh.bodySize < 0 || gh.bodySize > bufLen - 128) {
                        break;
                    }
                    readCnt = fs.read(buf, 128, gh.bodySize);
                    start += readCnt;
                    if (readCnt != gh.bodySize) {
                        break;
                    }

                    ExtCalculate.XxteaEncryption(buf, 128, gh.bodySize, true);
                    if (!ExtCalculate.VarifyXorUintChecksum(buf, 128, gh.bodySize, gh.bodyChecksum)) {
                        break;
                    }

                    Group global = new Group();
                    global.ParseStructure(buf, 128);
                    global.PatchVersion(global.mVersion);

                    manager.mListGroup.add(global);
                    // After the first group is added, mStructureVersion is taken from
                    // Manager.GetInUseGroup().
                    if(manager.mListGroup.size()==1)
                        manager.mStructureVersion=manager.GetInUseGroup().mVersion;
                }

                // The image map is optional; with zero length, no cover records are read.
                if (fd.mImageMapLength > 0) {
                    while (fd.mImageMapStart > start) {
                        if (fd.mImageMapStart - start > bufLen) {
                            readCnt = fs.read(buf, 0, bufLen);
                        } else {
                            readCnt = fs.read(buf, 0, fd.mImageMapStart - start);
                        }
                        start += readCnt;
                    }

                    for (int i = 0; i < fd.mImageTotal; i++) {
                        readCnt = fs.read(buf, 0, 128);
                        start += readCnt;
                        if (readCnt != 128) {
                            break;
                        }

                        ExtCalculate.XxteaEncryption(buf, 0, 128, true);
                        CoverHeader ch = new CoverHeader(buf, 0);
                        if (!ExtCalculate.VarifyXorUintChecksum(buf, 2, 126, ch.headerChecksum)) {
                            break;
                        }

                        // Cover bodies are bounded by the bytes left in the file rather than by
                        // the buffer, because the buffer can be enlarged below.
                        if (ch.bodySize < 0 || ch.bodySize > fileLen - start) {
                            break;
                        }

                        // image already on disk, or stored without image data: skip the body
                        boolean isFileExist = false;
                        // A cover with the empty GUID never takes the skip path, so its body is
                        // always read.
                        if (!ch.mGuid.equals(Cover.EMPTY_UUID)) {
                            if (Cover.checkCoverFile(ch.mGuid) || (ch.mImageType == 0)) {
                                isFileExist = true;
                                start += ch.bodySize;
                                fs.skip(ch.bodySize);
                            }
                        }

                        if (!isFileExist) {
                            // Grows the buffer to exactly 128 + bodySize, for example 2097280
                            // bytes for a 2 MiB body. Losing the old contents is harmless because
                            // the header has already been parsed into ch.
                            if (bufLen < (128 + ch.bodySize)) {
                                bufLen = (128 + ch.bodySize);
                                buf = new byte[bufLen];
                            }
                        } else {
                            // Registers the cover id and GUID with no image bytes, then moves on
                            // to the next cover.
                            manager.SetCover((byte) ch.mCoverId, ch.mGuid, null);
                            continue;
                        }
                        readCnt = fs.read(buf, 128, ch.bodySize);
                        start += readCnt;
                        if (readCnt != ch.bodySize) {
                            break;
                        }

                        ExtCalculate.XxteaEncryption(buf, 128, ch.bodySize, true);
                        if (!ExtCalculate.VarifyXorUintChecksum(buf, 128, ch.bodySize, ch.bodyChecksum)) {
                            break;
                        }

                        // realSize must fit inside the body; bytes past it are padding and are
                        // dropped by the copy below.
                        if (ch.realSize < 0 || ch.realSize > ch.bodySize) {
                            break;
                        }

                        byte[] img = new byte[ch.realSize];
                        System.arraycopy(buf, 128, img, 0, ch.realSize);

                        manager.SetCover((byte) ch.mCoverId, ch.mGuid, img);
                    }
                }

                fs.close();

                // After the file is closed, each profile whose cover GUID makes
                // Manager.GetCover(0, guid) return null gets a cover entry with id 0 and no image.
                for (Group global : manager.mListGroup) {
                    // Slots below mProfileAmount may be null and are passed over.
                    for (int i = 0; i < global.mProfileAmount; i++) {
                        Profile inUseProfile = global.mProfiles[i];
                        if (inUseProfile == null) {
                            continue;
                        }
                        if (!inUseProfile.mCoverGuid.equals(Cover.EMPTY_UUID)) {
                            Cover optimizeCover = manager.GetCover(0, inUseProfile.mCoverGuid);
                            if (optimizeCover == null) {
                                manager.SetCover((byte) 0,inUseProfile.mCoverGuid,null);
                            }
                        }

                    }
                }


                errcode = 0;

            } catch (IOException e) {
                errcode = -1;
                break;
            }
        } while (false);

        return errcode;
    }

    /**
     * Writes the settings, every group and, when isSavePictures is true, each cover's PNG. Output
     * goes to a temp file in the target directory that then replaces fname. Returns 1 on success;
     * on I/O failure it returns -1 and deletes the temp file.
     */
    public int ExportConfigFile(File fname, boolean isSavePictures) {
        int errcode = 0;
        int bufLen = 1024 * 1024 * 1;
        byte[] buf = new byte[bufLen];

        Manager manager = Manager.getInstance();

        do {
            File fnameTemp = null;
            FileOutputStream fs = null;
            try {
                // Writing to a temp file beside the target leaves any existing fname untouched
                // until the final rename.
                fnameTemp = File.createTempFile("abcd", "tmp", fname.getParentFile());
                fs = new FileOutputStream(fnameTemp);
                if (fs == null) {
                    errcode = -1;
                    fnameTemp.delete();
                    break;
                }

                int start = 0;

                FileDescriptor fd = FileDescriptor.CreateConfigDescriptor();
                // This descriptor only reserves 256 bytes; it is written again at offset 0 once
                // the offsets, counts and length are known.
                fs.write(fd.GetStructureBytes(), 0, 256);
                start += 256;

                fd.mExtendMapStart = start;
                fd.mExtendTotal = 0;
                fd.mExtendItemSize = 0;


                // The extend map always holds exactly one item, the settings.
                int totalCount = 1;
                for (int i = 0; i < totalCount; i++) {
                    Settings settings = Settings.GetInstance();

                    SettingsHeader sh = new SettingsHeader();

                    { //body
                        // realSize and bodySize come from the SettingsHeader constructor: the copy
                        // uses realSize, while the checksum and write use bodySize.
                        System.arraycopy(settings.GetUpdatedStructure(), 0, buf, 128, sh.realSize);

                        // The checksum is taken over the plain body before encoding, matching
                        // import, which decodes and then verifies.
                        sh.bodyChecksum = ExtCalculate.CalXorUintChecksum(buf, 128, sh.bodySize);

                        // The header is copied only after bodyChecksum is set, so the checksum is
                        // part of the header bytes.
                        System.arraycopy(sh.GetStructureBytes(), 0, buf, 0, 128);

                        // The body and header are encoded separately, in the same split that
                        // import uses to decode them.
                        ExtCalculate.XxteaEncryption(buf, 128, sh.bodySize, false);
                        ExtCalculate.XxteaEncryption(buf, 0, 128, false);

                        int writeCnt = (sh.bodySize + 128);
                        fs.write(buf, 0, writeCnt);

                        fd.mExtendTotal++;
                        start += writeCnt;

                    }

                }

                // Each map length is the byte count written since that map's start offset.
                fd.mExtendMapLength = (start - fd.mExtendMapStart);

                fd.mRecordMapStart = start;
                fd.mRecordTotal = 0;
                fd.mRecordItemSize = 0;
                for (int i = 0; i < manager.mListGroup.size(); i++) {

                    Group global = manager.mListGroup.get(i);
                    GroupHeader gh = new GroupHeader();


                    { //body
                        System.arraycopy(global.GetUpdatedStructure(), 0, buf, 128, gh.realSize);

                        gh.bodyChecksum = ExtCalculate.CalXorUintChecksum(buf, 128, gh.bodySize);

                        System.arraycopy(gh.GetStructureBytes(), 0, buf, 0, 128);

                        ExtCalculate.XxteaEncryption(buf, 128, gh.bodySize, false);
                        ExtCalculate.XxteaEncryption(buf, 0, 128, false);

                        int writeCnt = (gh.bodySize + 128);
                        fs.write(buf, 0, writeCnt);

                        fd.mRecordTotal++;
                        start += writeCnt;
                    }


                }
                fd.mRecordMapLength = (start - fd.mRecordMapStart);

                fd.mImageMapStart = start;

                fd.mImageItemSize = 0;
                fd.mImageTotal = 0;
                // Covers are walked by index; an index with no cover or a null mImage writes no
                // record.
                for (int i = 0; i < manager.mListCover.size(); i++) {
                    Cover cover = manager.GetCover(i);
                    if (cover == null) {
                        continue;
                    }
                    if (cover.mImage == null) {
                        continue;
                    }

                    CoverHeader ch = new CoverHeader();
                    ch.mCoverId = cover.mPictureId;
                    ch.mGuid = cover.mGuid;
                    // Type 2 embeds the picture file; type 0 falls through to a case that writes
                    // nothing, so the image map stays empty.
                    if(isSavePictures)
                    {
                        ch.mImageType=2;
                    }
                    else
                    {
                        ch.mImageType=0;
                    }

                    switch (ch.mImageType) {

                        case 2: {
                            // The picture is read from the app's files directory under the cover
                            // GUID plus ".png".
                            ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
                            File directory = cw.getFilesDir();
                            String picName = cover.mGuid.toString() + ".png";
                            File myPath = new File(directory, picName);
                            FileInputStream is = null;
                            // bodySize equals the file length, so config covers carry no padding.
                            ch.bodySize = (int) myPath.length();
                            ch.realSize = ch.bodySize;
                            if (bufLen < 128 + ch.bodySize) {
                                bufLen = 128 + ch.bodySize;
                                buf = new byte[bufLen];
                            }
                            is = new FileInputStream(myPath);
                            try {
                                // A short read throws, so the catch block deletes the temp file
                                // and the target is left as it was.
                                if (is.read(buf, 128, ch.bodySize) != ch.bodySize) {
                                    throw new IOException("short read");
                                }
                            } finally {
                                is.close();
                            }
                            ch.bodyChecksum = ExtCalculate.CalXorUintChecksum(buf, 128, ch.bodySize);

                            System.arraycopy(ch.GetStructureBytes(), 0, buf, 0, 128);

                            { //encrypte
                                ExtCalculate.XxteaEncryption(buf, 128, ch.bodySize, false);
                                ExtCalculate.XxteaEncryption(buf, 0, 128, false);
                            }

                            int writeCnt = (ch.bodySize + 128);
                            fs.write(buf, 0, writeCnt);

                            fd.mImageTotal++;
                            start += writeCnt;
                            break;
                        }

                        case 0:

                            break;

                        default:
                            break;

                    }
                }

                fd.mImageMapLength = (start - fd.mImageMapStart);

                // The stream is closed before RandomAccessFile reopens the same temp file.
                fs.flush();
                fs.close();

                // start now equals the total bytes written, which is the value import compares
                // with the real file size.
                fd.mFileLength = start;

                System.arraycopy(fd.GetStructureBytes(), 0, buf, 0, 256);
                ExtCalculate.XxteaEncryption(buf, 64, 192, false);


                { //fill file descriptor fields
                    // Rewrites only the first 256 bytes, replacing the placeholder descriptor and
                    // leaving the items after it untouched.
                    RandomAccessFile raf = new RandomAccessFile(fnameTemp, "rw");

                    raf.seek(0);
                    raf.write(buf, 0, 256);

                    raf.close();
                }

                // An existing target is deleted first; a failed rename then throws into the catch
                // block.
                if (fname.exists()) {
                    fname.delete();
                }

                if (!fnameTemp.renameTo(fname)) {
                    throw new IOException("rename failed");
                }

                errcode = 1;

            } catch (
                    IOException e)

            {
                errcode = -1;
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fnameTemp != null) {
                    fnameTemp.delete();
                }
                break;
            }

        } while (false);

        return errcode;
    }

    /**
     * Parses a single-profile stream: a descriptor, one profile record and at most one cover. The
     * results go to Manager.mDownloadedProfile and mDownloadedImageData, which are cleared first
     * so nothing from an earlier call remains. Returns -1 on a null stream, I/O error or failed
     * descriptor check, -2 on a too-new file, and 0 otherwise.
     */
    public int GetProfileFromStream(InputStream is, long streamLen) {
        int errcode = 0;
        int bufLen = 1024 * 1024 * 1;
        byte[] buf = new byte[bufLen];

        Manager.getInstance().mDownloadedProfile = null;
        Manager.getInstance().mDownloadedImageData = null;

        do {
            if (is == null) {
                errcode = -1;
                break;
            }

            int start = 0;

            try {
                // The caller supplies the length, because an InputStream cannot report it; it is
                // checked against the descriptor below.
                if (streamLen < 256) {
                    errcode = -1;
                    is.close();
                    break;
                }

                int readCnt = is.read(buf, 0, 256);
                start += readCnt;

                ExtCalculate.XxteaEncryption(buf, 64, 192, true);
                FileDescriptor fd = new FileDescriptor(buf, 0);

                if (!ExtCalculate.VarifyXorUintChecksum(buf, 68,
                        188, fd.mHeaderChecksum)) {
                    errcode = -1;
                    is.close();
                    break;
                }

                // Uses the profile signature checks in place of the config checks used by
                // ImportConfigFile.
                if (!fd.VerifyProfileFileSignature()) {
                    errcode = -1;
                    is.close();
                    break;
                }

                if (!fd.VerifyProfileInnerSignature()) {
                    errcode = -1;
                    is.close();
                    break;
                }

                if (fd.mFileLength != streamLen) {
                    errcode = -1;
                    is.close();
                    break;
                }

                if (fd.mMinVersion > FILE_MIN_VERESION) {
                    errcode = -2;
                    is.close();
                    break;
                }


                while (fd.mExtendMapStart > start) {
                    if (fd.mExtendMapStart - start > bufLen) {
                        readCnt = is.read(buf, 0, bufLen);
                    } else {
                        readCnt = is.read(buf, 0, fd.mExtendMapStart - start);
                    }
                    start += readCnt;
                }

                if (fd.mExtendMapLength < 128) {
                    fd.mExtendTotal = 0;
                }


                // Any extend data is read past without being parsed, since a profile stream uses
                // only the record and image maps.
                while (fd.mRecordMapStart > start) {
                    if (fd.mRecordMapStart - start > bufLen) {
                        readCnt = is.read(buf, 0, bufLen);
                    } else {
                        readCnt = is.read(buf, 0, fd.mRecordMapStart - start);
                    }
                    start += readCnt;
                }


                // One profile record is tried. A bad record leaves mDownloadedProfile null, but
                // parsing still goes on to the image map.
                for (int i = 0; i < 1; i++) {
                    readCnt = is.read(buf, 0, 128);
                    start += readCnt;
                    if (readCnt != 128) {
                        break;
                    }

                    ExtCalculate.XxteaEncryption(buf, 0, 128, true);
                    ProfileHeader ph = new ProfileHeader(buf, 0);
                    if (!ExtCalculate.VarifyXorUintChecksum(buf, 2, 126, ph.headerChecksum)) {
                        break;
                    }

                    if (ph.bodySize < 0 || ph.bodySize > bufLen - 128) {
                        break;
                    }

                    readCnt = is.read(buf, 128, ph.bodySize);
                    start += readCnt;
                    if (readCnt != ph.bodySize) {
                        break;
                    }

                    ExtCalculate.XxteaEncryption(buf, 128, ph.bodySize, true);
                    if (!ExtCalculate.VarifyXorUintChecksum(buf, 128, ph.bodySize, ph.bodyChecksum)) {
                        break;
                    }

                    Profile profile = new Profile();
                    profile.ParseStructure(buf, 128);
                    // The header version, which ExportProfileStream sets to 5, is passed to
                    // PatchVersion.
                    profile.PatchVersion(ph.version);

                    Manager.getInstance().mDownloadedProfile = profile;
                }

                // A stream with no image map ends here with the profile alone.
                if (fd.mImageMapLength == 0) {
                    is.close();
                    errcode = 0;
                    break;
                }


                while (fd.mImageMapStart > start) {
                    if (fd.mImageMapStart - start > bufLen) {
                        readCnt = is.read(buf, 0, bufLen);
                    } else {
                        readCnt = is.read(buf, 0, fd.mImageMapStart - start);
                    }
                    start += readCnt;
                }


                for (int i = 0; i < 1; i++) {
                    readCnt = is.read(buf, 0, 128);
                    start += readCnt;
                    if (readCnt != 128) {
                        break;
                    }

                    ExtCalculate.XxteaEncryption(buf, 0, 128, true);
                    CoverHeader ch = new CoverHeader(buf, 0);
                    if (!ExtCalculate.VarifyXorUintChecksum(buf, 2, 126, ch.headerChecksum)) {
                        break;
                    }

                    // The body is bounded by the fixed buffer, which is never grown here, unlike
                    // in ImportConfigFile.
                    if (ch.bodySize < 0 || ch.bodySize > bufLen - 128) {
                        break;
                    }

                    readCnt = is.read(buf, 128, ch.bodySize);
                    start += readCnt;
                    if (readCnt != ch.bodySize) {
                        break;
                    }

                    ExtCalculate.XxteaEncryption(buf, 128, ch.bodySize, true);
                    if (!ExtCalculate.VarifyXorUintChecksum(buf, 128, ch.bodySize, ch.bodyChecksum)) {
                        break;
                    }

                    if (ch.realSize < 0 || ch.realSize > ch.bodySize) {
                        break;
                    }

                    // Keeps only realSize bytes, dropping the padding that ExportProfileStream
                    // adds to bodySize.
                    byte[] img = ExtConverter.GetSubBytes(buf, 128, ch.realSize);

                    Manager.getInstance().mDownloadedImageData = img;
                }

                errcode=0;

            } catch (IOException e) {
                errcode = -1;
                break;
            }
        } while (false);

        return errcode;
    }

    /**
     * Parses a profile file through GetProfileFromStream. When it carried a cover, the image is
     * given a new random GUID, which is set on the downloaded profile and added to Manager.
     * Returns the parser's negative code, or -1 on an I/O error.
     */
    public int ImportProfileFile(String fname) {
        int errcode = 0;

        do {
            try {
                FileInputStream fs = new FileInputStream(fname);
                if (fs == null) {
                    errcode = -1;
                    break;
                }

                // The real file length is passed so that the descriptor's declared length can be
                // checked.
                errcode = GetProfileFromStream(fs, new File(fname).length());
                if (errcode < 0) {
                    break;
                }

                Profile downloadedProfile = Manager.getInstance().mDownloadedProfile;

                byte[] downloadedImage = Manager.getInstance().mDownloadedImageData;
                if (downloadedImage != null) {
                    // Each import generates a fresh GUID, so importing the same file twice creates
                    // two cover entries.
                    UUID guid = UUID.randomUUID();
                    {
                        downloadedProfile.mCoverGuid = guid;
                    }

                    Manager.getInstance().AddCover(guid, downloadedImage);
                }

                fs.close();
                errcode = 0;
            } catch (IOException e) {
                errcode = -1;
                break;
            }
        } while (false);

        return errcode;
    }

    /**
     * Does the same as ImportProfileFile but for an in-memory stream; a negative code from the
     * parser is returned unchanged.
     */
    public int ImportProfileMemory(ByteArrayInputStream is, long streamLen) {
        int errcode = GetProfileFromStream(is, streamLen);
        if (errcode < 0) {
            ;
        } else {
            Profile downloadedProfile = Manager.getInstance().mDownloadedProfile;

            byte[] downloadedImage = Manager.getInstance().mDownloadedImageData;
            if (downloadedImage != null) {
                UUID guid = UUID.randomUUID();
                {
                    downloadedProfile.mCoverGuid = guid;
                }

                Manager.getInstance().AddCover(guid, downloadedImage);
            }

            errcode = 0;
        }

        return errcode;
    }

    /**
     * Builds a profile stream in memory with an empty extend map, one profile record and, when
     * coverImg is not null, one padded cover with the empty GUID and id 0. The result is the
     * output bytes with the final descriptor copied over their first 256 bytes.
     */
    public byte[] ExportProfileStream(Profile exportProfile, byte[] coverImg) {
        byte[] stream = null;

        int bufLen = 1024 * 1024 * 1;
        byte[] buf = new byte[bufLen];

        do {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int start = 0;

            FileDescriptor fd = FileDescriptor.CreateProfileDescriptor();
            os.write(fd.GetStructureBytes(), 0, 256);
            start += 256;

            fd.mExtendMapStart = start;
            fd.mExtendTotal = 0;
            fd.mExtendItemSize = 0;

            // Nothing is written between these two offsets, so the extend map length is 0.
            fd.mExtendMapLength = (start - fd.mExtendMapStart);

            fd.mRecordMapStart = start;
            fd.mRecordTotal = 0;
            fd.mRecordItemSize = 0;

            int totalCnt = 1;
            for (int i = 0; i < totalCnt; i++) {
                ProfileHeader ph = new ProfileHeader();
                // Version 5 is written into the header and is read back by GetProfileFromStream.
                ph.version = 5;

                { //body
                    System.arraycopy(exportProfile.GetUpdatedStructure(), 0, buf, 128, ph.realSize);

                    ph.bodyChecksum = ExtCalculate.CalXorUintChecksum(buf, 128, ph.bodySize);

                    System.arraycopy(ph.GetStructureBytes(), 0, buf, 0, 128);

                    { //encrypte
                        ExtCalculate.XxteaEncryption(buf, 128, ph.bodySize, false);
                        ExtCalculate.XxteaEncryption(buf, 0, 128, false);
                    }

                    int writeCnt = (ph.bodySize + 128);
                    os.write(buf, 0, writeCnt);

                    fd.mRecordTotal++;
                    start += writeCnt;
                }

            }

            fd.mRecordMapLength = (start - fd.mRecordMapStart);

            fd.mImageMapStart = start;
            fd.mImageItemSize = 0;
            fd.mImageTotal = 0;

            totalCnt = 1;
            for (int i = 0; i < totalCnt; i++) {
                if (coverImg == null) {
                    continue;
                }


                CoverHeader ch = new CoverHeader();
                ch.mCoverId = 0;
                ch.mGuid = Cover.EMPTY_UUID;
                ch.mImageType = 2;
                ch.realSize = coverImg.length;
                // Rounds up to the next multiple of 128 KiB and always adds padding. For example,
                // 200000 becomes 200000 + 131072 - 68928 = 262144, and 131072 also becomes 262144.
                // The buffer grows when needed so that 128 + bodySize fits.
                ch.bodySize = (ch.realSize + 128 * 1024) - (ch.realSize % (128 * 1024));
                if (bufLen < 128 + ch.bodySize) {
                    bufLen = 128 + ch.bodySize;
                    buf = new byte[bufLen];
                }

                System.arraycopy(coverImg, 0, buf, 128, ch.realSize);
                // The checksum covers the whole padded bodySize, which is the range
                // GetProfileFromStream verifies.
                ch.bodyChecksum = ExtCalculate.CalXorUintChecksum(buf, 128, ch.bodySize);

                System.arraycopy(ch.GetStructureBytes(), 0, buf, 0, 128);

                { //encrypte
                    ExtCalculate.XxteaEncryption(buf, 128, ch.bodySize, false);
                    ExtCalculate.XxteaEncryption(buf, 0, 128, false);
                }

                int writeCnt = (ch.bodySize + 128);
                os.write(buf, 0, writeCnt);

                fd.mImageTotal++;
                start += writeCnt;


            }

            fd.mImageMapLength = (start - fd.mImageMapStart);

            fd.mFileLength = start;


            System.arraycopy(fd.GetStructureBytes(), 0, buf, 0, 256);
            // The same bytes 64 to 255 are encoded as on the config path.
            ExtCalculate.XxteaEncryption(buf, 64, 192, false);

            stream = os.toByteArray();

            // Overwrites the placeholder descriptor in the copied array; os still holds the
            // original placeholder bytes.
            System.arraycopy(buf, 0, stream, 0, 256);

        } while (false);


        return stream;
    }

}
