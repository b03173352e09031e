package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.CodeMeterAct;
import com.solvalor.CodeMeter.cmd.CmActLicenseControl;
import com.solvalor.CodeMeter.cmd.CmControl;
import com.solvalor.CodeMeter.util.Converter;
import com.solvalor.CodeMeter.util.SR_Base;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only static members and no fields, so the state shared between calls is the CodeMeter
 * last-error code and the handles passed in.
 */
public class Commands {

    /**
     * Memory variant: the context text is appended to contextFileBuffer, which must be non-null
     * because the hardware path calls toString on it. Returns 1 on success and 0 on failure.
     */
    public static int cmGetRemoteContextBuffer(long handle, long request, long[] firmCodes, StringBuffer contextFileBuffer) {
        return GetRemoteContext(contextFileBuffer, request, handle, firmCodes, Profiling.Mode.MemoryString) ? 1 : 0;
    }

    /**
     * File variant: contextFileIni is the path of the file to produce. It is wrapped in a new
     * StringBuffer so both variants share one routine, and an empty path is refused with 105
     * further on.
     */
    public static int cmGetRemoteContext(long handle, long request, long[] firmCodes, String contextFileIni) {
        return GetRemoteContext(new StringBuffer(contextFileIni), request, handle, firmCodes, Profiling.Mode.IniFile) ? 1 : 0;
    }

    /**
     * The do/while(true) is a single-pass block in which every branch ends in break, so there is
     * one return point. The error code is reset first so the caller sees only this call's error. A
     * null or empty firm-code list fails with 105 in both modes, but an empty buffer fails only in
     * IniFile mode, because MemoryString output is appended to it.
     */
    public static boolean GetRemoteContext(StringBuffer contextFileBuffer, long request, long handle, long[] firmCodes, Profiling.Mode modeContext) {
        boolean success = false;
        CodeMeter.cmSetLastErrorCode(0);
        do {
            if (null == firmCodes || 0 == firmCodes.length) {
                CodeMeter.cmSetLastErrorCode(105);
                break;
            }
            if (Profiling.Mode.IniFile == modeContext && (null == contextFileBuffer || "".equals(contextFileBuffer.toString()))) {
                CodeMeter.cmSetLastErrorCode(105);
                break;
            }
            CodeMeter.CMBOXSTATUS status = new CodeMeter.CMBOXSTATUS();
            // When the status query fails, its own last-error code is left for the caller and the
            // result stays false.
            if (!CodeMeter.cmGetInfo(handle, 16L, status)) {
                break;
            }
            if (null == status) {
                break;
            }
            // CmActLicense containers are handled separately from hardware containers
            if (8L == (status.value & 0x8L)) {
                // The CmAct branch returns its own result; the hardware branch below is skipped.
                success = GetRemoteContextForCmAct(contextFileBuffer, request, handle, firmCodes, modeContext);
                break;
            }
            success = GetRemoteContextForCmHw(contextFileBuffer, request, handle, firmCodes, modeContext);
            break;
        } while (true);
        return success;
    }

    /**
     * Reads box info (1L) and hardware info (33L), creates the context file, and probes whether
     * the box opens with the base access settings. For each firm code it then writes a topic with
     * box and hardware data plus either a signed list or a reservation. The first failure closes
     * the file and returns false; otherwise success stays true.
     */
    private static boolean GetRemoteContextForCmHw(StringBuffer contextFileBuffer, long request, long handle, long[] firmCodes, Profiling.Mode modeContext) {
        boolean success = true;
        do {
            CodeMeter.CMBOXINFO boxInfo = new CodeMeter.CMBOXINFO();
            if (!CodeMeter.cmGetInfo(handle, 1L, boxInfo)) {
                success = false;
                break;
            }
            if (null == boxInfo) {
                success = false;
                break;
            }
            CodeMeter.CMHARDWAREINFO hardwareInfo = new CodeMeter.CMHARDWAREINFO();
            if (!CodeMeter.cmGetInfo(handle, 33L, hardwareInfo)) {
                success = false;
                break;
            }
            if (null == boxInfo) {
                success = false;
                break;
            }
            int usePermission = 0;
            WibuCmRemoteFile cmRemoteFile = new WibuCmRemoteFile(RemoteActivationFileType.Context, modeContext);
            try {
                // Only bit 0 of request is tested to choose the second argument of Create. For
                // example, request 3 gives true and request 2 gives false.
                if (0L < (request & 0x1L)) {
                    cmRemoteFile.Create(contextFileBuffer.toString(), true);
                } else {
                    cmRemoteFile.Create(contextFileBuffer.toString(), false);
                }
            }
            catch (Exception e) {
                StaticLogger.log(e.getMessage());
                CodeMeter.cmSetLastErrorCode(219);
                success = false;
                break;
            }
            CodeMeter.CMACCESS2 access2 = new CodeMeter.CMACCESS2();
            access2.ctrl = 65792L;
            access2.boxMask = boxInfo.boxMask;
            access2.serialNumber = boxInfo.serialNumber;
            // The probe opens an access with the box mask and serial only. A non-zero handle sets
            // usePermission to 1, which disables the server-name retry below. The handle is
            // released at once because only the outcome is needed.
            long probeHandle = CodeMeter.cmAccess2(0L, access2);
            if (0L != probeHandle) {
                usePermission = 1;
                CodeMeter.cmRelease(probeHandle);
            }
            // All firm codes write into the same cmRemoteFile, each under a topic keyed by box
            // mask, serial number and firm code.
            for (long firmCode : firmCodes) {
                try {
                    cmRemoteFile.WriteTopic(boxInfo.boxMask, boxInfo.serialNumber, firmCode);
                    cmRemoteFile.WriteBoxInfo(boxInfo);
                    cmRemoteFile.WriteHardwareInfo(hardwareInfo);
                    // access2 is reused across iterations. firmCode is reset here each time, but a
                    // servername set by an earlier retry stays in it for later firm codes.
                    access2.firmCode = firmCode;
                    long firmAccess2 = 0L;
                    firmAccess2 = CodeMeter.cmAccess2(2L, access2);
                    // The retry runs only when both this access and the earlier probe failed. It
                    // takes the server name from the CMSYSTEM query (10L), preferring the computer
                    // name and using the IP address when the name is empty.
                    if (0L == firmAccess2 && 0 == usePermission) {
                        CodeMeter.CMSYSTEM serverInfo = new CodeMeter.CMSYSTEM();
                        if (CodeMeter.cmGetInfo(handle, 10L, serverInfo) && null != serverInfo) {
                            if (0 != serverInfo.computerName.length()) {
                                access2.servername = serverInfo.computerName.toString();
                            } else {
                                access2.servername = serverInfo.ipAddress.toString();
                            }
                            firmAccess2 = CodeMeter.cmAccess2(2L, access2);
                        }
                    }
                    if (0L != firmAccess2) {
                        // Two-call pattern: the first call with a null array returns the entry
                        // count, and the second fills an array of that size. A zero result or an
                        // empty list aborts the whole context.
                        int entries = CodeMeter.cmGetInfo(firmAccess2, 6L, (CodeMeter.CMINTERNALENTRYINFO[])null);
                        CodeMeter.CMINTERNALENTRYINFO[] caList = new CodeMeter.CMINTERNALENTRYINFO[entries];
                        if (0 == CodeMeter.cmGetInfo(firmAccess2, 6L, caList)) {
                            // The error code is saved before Close and cmRelease and restored
                            // afterwards, so the caller sees the failure's code rather than one
                            // left by the cleanup.
                            int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                            cmRemoteFile.Close();
                            CodeMeter.cmRelease(firmAccess2);
                            CodeMeter.cmSetLastErrorCode(lastErrorCode);
                            return false;
                        }
                        if (null == caList || 0 == caList.length) {
                            int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                            cmRemoteFile.Close();
                            CodeMeter.cmRelease(firmAccess2);
                            CodeMeter.cmSetLastErrorCode(lastErrorCode);
                            return false;
                        }
                        // Only the first entry is inspected. When bit 0x8000 of its firmItemType
                        // is set, the item is reserved or deleted; otherwise the signed list is
                        // read.
                        if (0L != (caList[0].firmItemType & 0x8000L)) {
                            CodeMeter.CMRESERVEFI reservedFi = new CodeMeter.CMRESERVEFI();
                            // Clearing firmCode and productCode opens an access not tied to a firm
                            // item. cmReserveFirmItem then receives the loop's firm code
                            // explicitly. On success, FirmCode and the reservation data are
                            // written and both handles are released before moving on.
                            access2.firmCode = 0L;
                            access2.productCode = 0L;
                            long reserveAccess2 = CodeMeter.cmAccess2(2L, access2);
                            if (0L != reserveAccess2) {
                                if (CodeMeter.cmReserveFirmItem(reserveAccess2, firmCode, reservedFi)) {
                                    cmRemoteFile.WriteInteger("FirmCode", firmCode);
                                    cmRemoteFile.WriteReserveFi(reservedFi);
                                    CodeMeter.cmRelease(reserveAccess2);
                                    CodeMeter.cmRelease(firmAccess2);
                                    continue;
                                }
                                CodeMeter.cmRelease(reserveAccess2);
                            }
                            // When reserving through the access fails, the entry referenced by
                            // caList[0] is deleted with cmProgram control 2L.
                            CodeMeter.CMPROGRAM_DELETE_FIRMITEM deleteFirmItem = new CodeMeter.CMPROGRAM_DELETE_FIRMITEM();
                            deleteFirmItem.firmItemReference = caList[0].firmItemReference;
                            boolean result = CodeMeter.cmProgram(firmAccess2, 2L, deleteFirmItem, null);
                            int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                            CodeMeter.cmRelease(firmAccess2);
                            CodeMeter.cmSetLastErrorCode(lastErrorCode);
                            // Zeroing firmAccess2 after a successful delete sends control to the
                            // reservation through the container handle below.
                            firmAccess2 = 0L;
                            if (!result) {
                                cmRemoteFile.Close();
                                return false;
                            }
                        } else {
                            // Same sizing pattern for the 8L data. A null or empty result aborts
                            // with the saved error code.
                            int innerLength = CodeMeter.cmGetInfo(firmAccess2, 8L, (byte[])null);
                            byte[] innerData = new byte[innerLength];
                            CodeMeter.cmGetInfo(firmAccess2, 8L, innerData);
                            if (null == innerData) {
                                int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                                cmRemoteFile.Close();
                                CodeMeter.cmRelease(firmAccess2);
                                CodeMeter.cmSetLastErrorCode(lastErrorCode);
                                return false;
                            }
                            if (0 == innerData.length) {
                                int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                                cmRemoteFile.Close();
                                CodeMeter.cmRelease(firmAccess2);
                                CodeMeter.cmSetLastErrorCode(lastErrorCode);
                                return false;
                            }
                            cmRemoteFile.WriteBinary("SignedList", innerData, true);
                            // firmAccess2 is released but keeps its non-zero value, so the check
                            // below moves on to the next firm code.
                            CodeMeter.cmRelease(firmAccess2);
                        }
                    }
                    // A zero value here means no firm access could be opened, even after the
                    // retry, or the entry was just deleted. The firm item is then reserved
                    // directly on the container handle, and a failed reservation ends the whole
                    // call with false.
                    if (0L != firmAccess2) continue;
                    CodeMeter.CMRESERVEFI reservedFi = new CodeMeter.CMRESERVEFI();
                    if (CodeMeter.cmReserveFirmItem(handle, firmCode, reservedFi)) {
                        cmRemoteFile.WriteInteger("FirmCode", firmCode);
                        cmRemoteFile.WriteReserveFi(reservedFi);
                        continue;
                    }
                    cmRemoteFile.Close();
                    return false;
                }
                catch (Exception e) {
                    // An exception for any one firm code aborts the whole context with error 219,
                    // after closing the file.
                    cmRemoteFile.Close();
                    StaticLogger.log(e.getMessage());
                    CodeMeter.cmSetLastErrorCode(219);
                    return false;
                }
            }
            // The buffer is appended only after Close and only in MemoryString mode. In IniFile
            // mode, the file named by the buffer string is the output.
            cmRemoteFile.Close();
            if (Profiling.Mode.MemoryString == modeContext) {
                contextFileBuffer.append(cmRemoteFile.GetBuffer());
            }
        } while (false);
        return success;
    }

    /**
     * Requires the API version query (32L) to succeed with a non-zero version, else error 270, and
     * requires box info. It then asks CmActLicenseControl (control 25) to fill a fixed-size buffer
     * and uses the returned rc as the count of valid bytes at the start of that buffer.
     */
    private static boolean GetRemoteContextForCmAct(StringBuffer contextFileBuffer, long request, long handle, long[] firmCodes, Profiling.Mode modeContext) {
        boolean success = true;
        do {
            CodeMeter.CMVERSION apiVersion = new CodeMeter.CMVERSION();
            if (!CodeMeter.cmGetInfo(handle, 32L, apiVersion)) {
                CodeMeter.cmSetLastErrorCode(270);
                success = false;
                break;
            }
            if (null == apiVersion || apiVersion.version == 0) {
                CodeMeter.cmSetLastErrorCode(270);
                success = false;
                break;
            }
            CodeMeter.CMBOXINFO boxInfo = new CodeMeter.CMBOXINFO();
            if (!CodeMeter.cmGetInfo(handle, 1L, boxInfo)) {
                success = false;
                break;
            }
            if (null == boxInfo) {
                success = false;
                break;
            }
            try {
                byte[] requestFile = null;
                CodeMeterAct act = new CodeMeterAct();
                CodeMeterAct.CMACTREQUEST actRequest = new CodeMeterAct.CMACTREQUEST();
                actRequest.productSubType = 0L;
                requestFile = new byte[176128];
                int rc = act.cmActLicenseControl(handle, 25L, actRequest, requestFile);
                // A zero count means the control call failed, and its error code is left as set.
                if (0 == rc) {
                    success = false;
                    break;
                }
                if (requestFile == null) {
                    success = false;
                    break;
                }
                if (Profiling.Mode.MemoryString == modeContext) {
                    // In memory mode the rc bytes are decoded as US-ASCII and appended to the
                    // caller's buffer.
                    contextFileBuffer.append(new String(requestFile, 0, rc, Charset.forName("US-ASCII")));
                } else {
                    File file = new File(contextFileBuffer.toString());
                    // The buffer string is the output path. An existing file is overwritten, and
                    // try-with-resources closes the stream even when write throws, which the catch
                    // turns into error 219.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(requestFile, 0, rc);
                    }
                }
                success = true;
            }
            catch (Exception e) {
                StaticLogger.log(e.getMessage());
                CodeMeter.cmSetLastErrorCode(219);
                success = false;
            }
        } while (false);
        return success;
    }

    /**
     * updateFileBuffer must be non-empty even when updateFileData is supplied, because the
     * hardware path reopens it. Without data, MemoryString mode takes the string's US-ASCII bytes
     * and file mode reads the named file. The local dispatch runs when ignoreVersion is set or
     * Utility.CheckServerVersions returns false for 4 and 21. Otherwise the data goes to
     * RemoteActivation.RunCmExecuteRemoteUpdate.
     */
    public static int SetRemoteUpdate(String updateFileBuffer, byte[] updateFileData, long handle, Profiling.Mode modeUpdate, boolean ignoreVersion) {
        int rc = 0;
        CodeMeter.cmSetLastErrorCode(0);
        do {
            if (null == updateFileBuffer || "".equals(updateFileBuffer)) {
                CodeMeter.cmSetLastErrorCode(105);
                break;
            }
            try {
                if (null == updateFileData) {
                    if (Profiling.Mode.MemoryString == modeUpdate) {
                        updateFileData = updateFileBuffer.getBytes(Charset.forName("US-ASCII"));
                    } else {
                        File file = new File(updateFileBuffer);
                        // A missing file ends the call with error 220 and rc 0.
                        if (!file.exists()) {
                            CodeMeter.cmSetLastErrorCode(220);
                            break;
                        }
                        FileInputStream fileInputStream = new FileInputStream(file);
                        // The array is sized from available() before reading, and a single read
                        // call is made for at most that many bytes.
                        updateFileData = new byte[fileInputStream.available()];
                        fileInputStream.read(updateFileData, 0, Math.min(updateFileData.length, fileInputStream.available()));
                        fileInputStream.close();
                    }
                }
                CodeMeter.CMVERSION version = new CodeMeter.CMVERSION();
                version.version = 4;
                version.subVersion = 21;
                if (ignoreVersion || !Utility.CheckServerVersions(handle, version)) {
                    // Any type other than the three listed falls to the hardware path. That path
                    // is given updateFileBuffer, a string or a path, and opens it itself instead
                    // of using updateFileData.
                    switch (ImportFileType.GetImportFileType(updateFileData)) {
                        case CmActLicenseFile:
                            rc = SetRemoteUpdateForCmAct(handle, updateFileData);
                            break;
                        case CmActFirmItemTemplate:
                            rc = ImportFirmItemTemplate(handle, updateFileData);
                            break;
                        case CmFirmWBC:
                            rc = MergeCmFirmWbc(handle, updateFileData);
                            break;
                        default:
                            rc = SetRemoteUpdateForCmHw(updateFileBuffer, handle, modeUpdate);
                            break;
                    }
                } else {
                    // The boolean result is mapped to 1 or 0.
                    rc = RemoteActivation.RunCmExecuteRemoteUpdate(handle, updateFileData) ? 1 : 0;
                }
            }
            catch (Exception e) {
                // Any exception from loading or dispatch ends with error 220. rc keeps whatever
                // value it held before the exception.
                StaticLogger.log(e.getMessage());
                CodeMeter.cmSetLastErrorCode(220);
                break;
            }
            break;
        } while (true);
        return rc;
    }

    /**
     * Opens the update file and then handles each entry that SearchSerial finds for this box's
     * mask and serial. For each entry it reads the control value, codes, item reference, update
     * counter and programming sequence, opens an access and programs the sequence. result starts
     * at 1, so a file with no matching entry returns 1 without programming anything. The first
     * failure sets result to 0 and leaves the loop.
     */
    public static int SetRemoteUpdateForCmHw(String updateFileBuffer, long handle, Profiling.Mode modeUpdate) {
        int result = 1;
        CodeMeter.cmSetLastErrorCode(0);
        do {
            if (null == updateFileBuffer || "".equals(updateFileBuffer)) {
                CodeMeter.cmSetLastErrorCode(105);
                result = 0;
                break;
            }
            CodeMeter.CMBOXINFO boxInfo = new CodeMeter.CMBOXINFO();
            if (!CodeMeter.cmGetInfo(handle, 1L, boxInfo)) {
                result = 0;
                break;
            }
            if (null == boxInfo) {
                result = 0;
                break;
            }
            WibuCmRemoteFile cmRemoteFile = new WibuCmRemoteFile(RemoteActivationFileType.Update, modeUpdate);
            try {
                cmRemoteFile.Open(updateFileBuffer);
            }
            catch (Exception e) {
                StaticLogger.log(e.getMessage());
                CodeMeter.cmSetLastErrorCode(220);
                result = 0;
                break;
            }
            CodeMeter.CMACCESS access = new CodeMeter.CMACCESS();
            // The access is built from this handle's boxInfo, so entries apply only to the
            // container the handle refers to.
            access.ctrl = 65792L;
            access.cmBoxInfo = boxInfo;
            long accessHandle = 0L;
            while (cmRemoteFile.SearchSerial(boxInfo.boxMask, boxInfo.serialNumber)) {
                try {
                    byte[] programSequence;
                    long ctrl = cmRemoteFile.readCtrl();
                    access.firmCode = cmRemoteFile.readFirmCode();
                    access.productCode = cmRemoteFile.readProductCode();
                    access.featureCode = cmRemoteFile.readFeatureCode();
                    long reference = cmRemoteFile.readProductItemReference();
                    // The cast keeps only the low 16 bits; for example, reference 0x12345 becomes
                    // 0x2345.
                    access.productItemReference = (short)reference;
                    long firmUpdateCounter = cmRemoteFile.readFirmUpdateCounter();
                    programSequence = cmRemoteFile.ReadProgrammingSequence();
                    // An empty programming sequence fails with 220 before any access is opened.
                    if (0 == programSequence.length) {
                        CodeMeter.cmSetLastErrorCode(220);
                        cmRemoteFile.Close();
                        result = 0;
                        break;
                    }
                    accessHandle = CodeMeter.cmAccess(2L, access);
                    if (0L == accessHandle) {
                        int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                        cmRemoteFile.Close();
                        CodeMeter.cmRelease(accessHandle);
                        CodeMeter.cmSetLastErrorCode(lastErrorCode);
                        result = 0;
                        break;
                    }
                    // the update must match the current firm update counter of the container
                    if (0xFFFFFFFFL != firmUpdateCounter && 0L != ctrl) {
                        CodeMeter.CMBOXENTRY boxEntry = new CodeMeter.CMBOXENTRY();
                        CodeMeter.cmGetInfo(accessHandle, 5L, boxEntry);
                        if (null != boxEntry) {
                            // Both comparisons are skipped when the file's counter is 0xFFFFFFFF
                            // or ctrl is 0. A lower container counter gives 228 and a higher one
                            // gives 229. For example, file 5 against container 4 gives 228, so
                            // only an equal counter goes on to programming.
                            if (boxEntry.firmUpdateCounter < firmUpdateCounter) {
                                CodeMeter.cmRelease(accessHandle);
                                cmRemoteFile.Close();
                                CodeMeter.cmSetLastErrorCode(228);
                                result = 0;
                                break;
                            }
                            if (boxEntry.firmUpdateCounter > firmUpdateCounter) {
                                CodeMeter.cmRelease(accessHandle);
                                cmRemoteFile.Close();
                                CodeMeter.cmSetLastErrorCode(229);
                                result = 0;
                                break;
                            }
                        }
                    }
                    // The ctrl read from the file is passed straight through as the cmProgram
                    // control value. Its error code is kept across the cleanup.
                    if (!CodeMeter.cmProgram(accessHandle, ctrl, programSequence, null)) {
                        int lastErrorCode = CodeMeter.cmGetLastErrorCode();
                        cmRemoteFile.Close();
                        CodeMeter.cmRelease(accessHandle);
                        CodeMeter.cmSetLastErrorCode(lastErrorCode);
                        result = 0;
                        break;
                    }
                    // The handle is zeroed after release so the catch below does not release it a
                    // second time.
                    CodeMeter.cmRelease(accessHandle);
                    accessHandle = 0L;
                }
                catch (Exception e) {
                    // The catch releases only a handle opened in the current iteration.
                    if (0L != accessHandle) {
                        CodeMeter.cmRelease(accessHandle);
                    }
                    cmRemoteFile.Close();
                    StaticLogger.log(e.getMessage());
                    CodeMeter.cmSetLastErrorCode(220);
                    result = 0;
                    break;
                }
            }
        } while (false);
        return result;
    }

    /**
     * Needs the version query 11L to succeed with a non-zero version, else error 270. It imports
     * through CmActLicenseControl control 21, which also fills a CMACTFILEINFO. Returns 1 only
     * when that import succeeds, and 0 on every other path, including a handle whose box info
     * query succeeds.
     */
    public static int SetRemoteUpdateForCmAct(long handle, byte[] updateFileData) {
        CodeMeter.CMVERSION version = new CodeMeter.CMVERSION();
        if (!CodeMeter.cmGetInfo(handle, 11L, version)) {
            CodeMeter.cmSetLastErrorCode(270);
            return 0;
        }
        if (null == version || version.version == 0) {
            CodeMeter.cmSetLastErrorCode(270);
            return 0;
        }
        boolean success = false;
        try {
            CodeMeter.CMBOXINFO boxInfo = new CodeMeter.CMBOXINFO();
            // The licence is imported only through a handle that is not a container's: there the
            // box info query fails with 115, the wrong handle type.
            if (!CodeMeter.cmGetInfo(handle, 1L, boxInfo) && 115 != CodeMeter.cmGetLastErrorCode()) {
                return 0;
            }
            if (115 == CodeMeter.cmGetLastErrorCode()) {
                CodeMeterAct.CMACTFILEINFO fileInfo = new CodeMeterAct.CMACTFILEINFO();
                CodeMeterAct act = new CodeMeterAct();
                if (!act.cmActLicenseControl(handle, 21L, updateFileData, fileInfo)) {
                    return 0;
                }
                success = true;
            }
        }
        catch (Exception e) {
            StaticLogger.log(e.getMessage());
            CodeMeter.cmSetLastErrorCode(220);
            return 0;
        }
        return success ? 1 : 0;
    }

    /**
     * Despite its name, this drops bytes from the front. It advances one byte at a time until
     * getWibuFileType recognises a header at the current position, then returns a copy from there
     * to the end. For example, two stray bytes before a header are removed. A read-only duplicate
     * is passed on each attempt so detection cannot move bb's own position.
     */
    public static byte[] removeTrailingInvalidByte(byte[] dataFile) {
        ByteBuffer bb = ByteBuffer.wrap(dataFile);
        WibuFileType type = null;
        while (null == type && bb.hasRemaining()) {
            type = WibuFileType.getWibuFileType(bb.asReadOnlyBuffer());
            if (type != null) continue;
            bb.get();
        }
        // Reached with nothing left only when no header was found anywhere, or when the input was
        // empty; both return null.
        if (!bb.hasRemaining()) {
            return null;
        }
        byte[] result = new byte[bb.remaining()];
        bb.get(result);
        return result;
    }

    /**
     * Needs the 32L version query to succeed with a non-zero version, else error 270. The template
     * is imported only when the box info query leaves error 115. The result of CmControl is
     * returned, which is 0 on failure or the control call's result.
     */
    public static int ImportFirmItemTemplate(long handle, byte[] fwiFileData) {
        int returnValue = 0;
        do {
            CodeMeter.CMVERSION version = new CodeMeter.CMVERSION();
            if (!CodeMeter.cmGetInfo(handle, 32L, version)) {
                CodeMeter.cmSetLastErrorCode(270);
                break;
            }
            if (null == version || version.version == 0) {
                CodeMeter.cmSetLastErrorCode(270);
                break;
            }
            try {
                CodeMeter.CMBOXINFO boxInfo = new CodeMeter.CMBOXINFO();
                // As for a licence, only a handle that is not a container's (115) imports it.
                if (!CodeMeter.cmGetInfo(handle, 1L, boxInfo) && 115 != CodeMeter.cmGetLastErrorCode()) {
                    returnValue = 0;
                    break;
                }
                if (115 == CodeMeter.cmGetLastErrorCode()) {
                    // CmControl refuses an empty output buffer.
                    byte[] inputBuffer = new byte[16];
                    returnValue = CmControl(handle, ControlFlags.ImportFiTemplate, fwiFileData, inputBuffer);
                }
            }
            catch (Exception e) {
                // toString is logged here, so the exception's class name appears along with its
                // message.
                StaticLogger.log(e.toString());
                CodeMeter.cmSetLastErrorCode(220);
                returnValue = 0;
            }
        } while (false);
        return returnValue;
    }

    /**
     * The box info result itself is ignored; only the last-error code after the query decides
     * whether the merge runs. Otherwise 0 is returned with no version check.
     */
    public static int MergeCmFirmWbc(long handle, byte[] wbcFileData) {
        int returnValue = 0;
        CodeMeter.CMBOXINFO boxInfo = new CodeMeter.CMBOXINFO();
        CodeMeter.cmGetInfo(handle, 1L, boxInfo);
        // As for a licence, only a handle that is not a container's (115) merges the file.
        if (115 == CodeMeter.cmGetLastErrorCode()) {
            // CmControl refuses an empty output buffer.
            byte[] inputBuffer = new byte[16];
            returnValue = CmControl(handle, ControlFlags.MergeCmfirm, wbcFileData, inputBuffer);
        }
        return returnValue;
    }

    /**
     * Both arrays must be non-empty, or 0 is returned without touching the error code. Version is
     * answered locally, the Prof codes are refused with 0, and every other code, including the
     * no-op cases, falls through to CmControl.execute.
     */
    public static int CmControl(long handle, ControlFlags controlcode, byte[] contextFileData, byte[] updateFile) {
        if (null == contextFileData || 0 == contextFileData.length) {
            return 0;
        }
        if (null == updateFile || 0 == updateFile.length) {
            return 0;
        }
        switch (controlcode) {
            case None: 
            case Eject: 
            case Defrag: 
            case EnableAll: 
            case DisableAll: 
            case Enable: 
            case Disable: 
            case EnableTemp: 
            case Backup: 
            case GetBackupPath: 
            case SetBackupPath: 
            case ServerQuit: 
            case Restore: 
            case ReadEventLog: {
                break;
            }
            case Version: {
                // The version is written as a uint32 at offset 0 of a buffer that must be exactly
                // 16 bytes; for example, a 32-byte buffer returns 0.
                if (16 != updateFile.length) {
                    return 0;
                }
                SR_Base.setUint32Value(updateFile, 0, CodeMeter.cmGetVersion(0L));
                return 1;
            }
            case ProfBindAdr: 
            case ProfNetPort: 
            case ProfExePath: 
            case ProfProxySrv: 
            case ProfProxyUser: 
            case ProfProxyPwd: 
            case ProfProxyPort: 
            case ProfUkiPwd: 
            case ProfHelpFile: 
            case ProfFieldSrv: 
            case ProfNetTimeout: 
            case ProfCertAuto: 
            case ProfCertMaxD: {
                return 0;
            }
            case GetTrayState: 
            case GetLedState: 
            case GetLoggingState: 
            case RegisterClient: 
            case Statistic: 
            case TrgEncryption: {
                break;
            }
            case SetLedState: 
            case SetLoggingState: 
            case UnloadCmact: 
            case ImportFiTemplate: 
            case RunInsideVm: {
                break;
            }
            case MergeCmfirm: {
                break;
            }
            default: {
                break;
            }
        }
        // The numeric code comes from the enum, for example 258 for ImportFiTemplate and 257 for
        // MergeCmfirm.
        CmControl controlcall = new CmControl(handle, controlcode.toInt(), contextFileData, updateFile);
        long rc = controlcall.execute();
        // A non-zero rc still counts as failure when the last-error code is non-zero after
        // execute. A successful rc is returned truncated to its low 32 bits.
        if (0L == rc || 0 != CodeMeter.cmGetLastErrorCode()) {
            StaticLogger.log("CmControl failed!");
            return 0;
        }
        return (int)rc;
    }

    public static int internalCmActLicenseControl(long handle, long controlcode, byte[] contextFileData, byte[] updateFile) {
        byte[] wrappedOutput;
        byte[] ccFile = null == contextFileData ? new byte[]{} : contextFileData;
        byte[] cuUnwrappedFile;
        boolean unwrapFile = false;
        int rc = 0;
        if (26L == controlcode) {
            unwrapFile = true;
        } else if (21L == controlcode || 30L == controlcode || 35L == controlcode) {
            // Data with no recognised header is kept as it is.
            byte[] validFile = Commands.removeTrailingInvalidByte(ccFile);
            // Data with a header at offset 3 loses those three bytes. Data with no header stays
            // whole and, not being WBB, is then unwrapped.
            ccFile = null == validFile ? ccFile : validFile;
            ByteBuffer cu = ByteBuffer.wrap(ccFile);
            if (WibuFileType.getWibuFileType(cu) != WibuFileType.WBB) {
                unwrapFile = true;
            }
        }
        CmActLicenseControl cmActU;
        if (unwrapFile) {
            // the input is an obfuscated control file; extract its raw data first
            WibuFileSpec contextSpec = new WibuFileSpec(2L, "CodeMeterAct License Request File", WibuGuid.WbcCmActRaC, 1, 0);
            WibuFileSpec updateSpec = new WibuFileSpec(2L, "CodeMeterAct License Update File", WibuGuid.WbcCmActRaU, 1, 0);
            WibuCtrlFile wrappedFile = new WibuCtrlFile(Profiling.Mode.MemoryString);
            wrappedFile.SetSpecification(26L == controlcode ? contextSpec : updateSpec);
            wrappedFile.OpenBuffer(new String(ccFile, 0, ccFile.length, Charset.forName("UTF-8")), 1L);
            wrappedFile.SelectTopic("Info");
            long timeStamp = wrappedFile.GetUnsignedNumber("TimeStamp");
            wrappedFile.GetUnsignedNumber("Size");
            wrappedFile.SelectTopic("Data");
            byte[] ccData = Converter.deobfuscate(wrappedFile.GetTopicData(), timeStamp);
            cmActU = new CmActLicenseControl(handle, controlcode, ccData, updateFile);
        } else {
            cmActU = new CmActLicenseControl(handle, controlcode, ccFile, updateFile);
        }
        rc = (int)cmActU.execute();
        // cuUnwrappedFile takes the first rc bytes of updateFile. Bytes beyond updateFile's
        // length, or all bytes when updateFile is null, stay zero.
        cuUnwrappedFile = new byte[rc];
        if (updateFile != null) {
            System.arraycopy(updateFile, 0, cuUnwrappedFile, 0, Math.min(rc, updateFile.length));
        }
        if (0 == rc) {
            StaticLogger.log("CmActLicenseControl failed!");
            return 0;
        }
        // Control 25 wraps its output as a request file and control 28 as an update file.
        if (25L == controlcode || 28L == controlcode) {
            boolean reportOverflowAsError;
            WibuCtrlFile ctrlFile;
            WibuFileSpec updateSpec;
            WibuFileSpec contextSpec;
            SimpleDateFormat sdf;
            long cctime;
            if (25L == controlcode) {
                contextSpec = new WibuFileSpec(2L, "CodeMeterAct License Request File", WibuGuid.WbcCmActRaC, 1, 0);
                updateSpec = new WibuFileSpec(2L, "CodeMeterAct License Update File", WibuGuid.WbcCmActRaU, 1, 0);
                ctrlFile = new WibuCtrlFile(Profiling.Mode.MemoryString);
                ctrlFile.SetSpecification(contextSpec);
            } else {
                contextSpec = new WibuFileSpec(2L, "CodeMeterAct License Request File", WibuGuid.WbcCmActRaC, 1, 0);
                updateSpec = new WibuFileSpec(2L, "CodeMeterAct License Update File", WibuGuid.WbcCmActRaU, 1, 0);
                ctrlFile = new WibuCtrlFile(Profiling.Mode.MemoryString);
                ctrlFile.SetSpecification(updateSpec);
            }
            // Starts from an empty buffer with mode 2L, unlike the 1L used when reading the
            // wrapped input.
            ctrlFile.OpenBuffer("", 2L);
            CodeMeter.CMTIME time = new CodeMeter.CMTIME();
            long secondsSinceEpoch = System.currentTimeMillis() / 1000L;
            time.setEpochTimeInSeconds(secondsSinceEpoch);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cctime = time.secondsSince01_01_2000;
            // When the last error is already 112, the wrapper is built only to learn its length
            // and nothing is copied into updateFile. Otherwise an empty result returns 0.
            reportOverflowAsError = 112 == CodeMeter.cmGetLastErrorCode();
            if (!reportOverflowAsError && 0 == cuUnwrappedFile.length) {
                return 0;
            }
            // Size records the raw byte count; for example, rc 300 writes "Size=300".
            String[] topicText = new String[]{"CreationTime=" + sdf.format(new Date()), "TimeStamp=" + cctime, "Size=" + cuUnwrappedFile.length};
            ctrlFile.SelectTopic("Info");
            ctrlFile.SetTopicText(topicText);
            ctrlFile.SelectTopic("Data");
            byte[] accuData = Converter.obfuscate(cuUnwrappedFile, cctime);
            ctrlFile.SetTopicText(Converter.byteArrayToBase64LineArray(accuData, 64));
            ctrlFile.Close();
            wrappedOutput = ctrlFile.GetBuffer().getBytes(Charset.forName("UTF-8"));
            if (updateFile != null) {
                if (!reportOverflowAsError) {
                    // The copy is cut to updateFile's length. For example, a 1000-byte wrapper
                    // into a 600-byte buffer copies 600 bytes, sets 112 and still returns 1000.
                    System.arraycopy(wrappedOutput, 0, updateFile, 0, Math.min(wrappedOutput.length, updateFile.length));
                }
                if (updateFile.length < wrappedOutput.length) {
                    CodeMeter.cmSetLastErrorCode(112);
                }
            }
            rc = wrappedOutput.length;
        }
        return rc;
    }

    /**
     * Maps each control to the numeric code that CmControl passes to the control call through
     * toInt. RegisterClient and UnregisterClient both carry 0x90, which is 144.
     */
    enum ControlFlags {
        None(0),
        Eject(1),
        Defrag(2),
        EnableAll(3),
        DisableAll(4),
        Enable(5),
        Disable(6),
        EnableTemp(7),
        Backup(9),
        GetBackupPath(10),
        SetBackupPath(11),
        ServerQuit(20),
        Restore(21),
        ReadEventLog(22),
        ProfBindAdr(64),
        ProfNetPort(65),
        ProfExePath(66),
        ProfProxySrv(67),
        ProfProxyUser(68),
        ProfProxyPwd(69),
        ProfProxyPort(70),
        ProfUkiPwd(71),
        ProfHelpFile(72),
        ProfFieldSrv(73),
        ProfNetTimeout(80),
        ProfCertAuto(81),
        ProfCertMaxD(82),
        GetTrayState(112),
        GetLedState(113),
        SetLedState(114),
        GetLoggingState(115),
        SetLoggingState(116),
        Version(128),
        RegisterClient(0x90),
        UnregisterClient(0x90),
        Statistic(145),
        TrgEncryption(146),
        UnloadCmact(256),
        MergeCmfirm(257),
        ImportFiTemplate(258),
        RunInsideVm(259),
        Mask(65535);

        /**
         * Set once by the constructor and never changed afterwards.
         */
        private int value = 0;

        private ControlFlags(int v) {
            this.value = v;
        }

        public int toInt() {
            return this.value;
        }
    }

}
