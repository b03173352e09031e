/*
 * Borrows a network license onto the client container, returns it, and validates a borrowed
 * license, all through CodeMeter calls on a client handle and a server license handle. borrow
 * reads borrow client info and borrow data from the client and opens the server license in
 * borrow-access mode. It then derives an AES access key through the server, writes a time-limited
 * enable block into the client entry, and stores the server's box and station name as checkout
 * data. returnLicense clears that data, disables the enable block and reopens the server in
 * borrow-release mode. hServer is released by errorHandler on failure and explicitly before each
 * successful return.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.SymmetricEncryption;
import com.solvalor.CodeMeter.util.SR_Base;
import com.solvalor.CodeMeter.util.Serialization.SerializationConstructor;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.logging.Level;

/** Implementation of the borrower. */
public class Borrower {

    /**
     * Client handle; every query and programming call on the client entry goes through it via
     * getClient.
     */
    private final long hcmse;
    /**
     * Optional server station name; when null or empty, borrow leaves cmaccess.servername unset.
     */
    private final String server;
    /**
     * Open server license handle, 0 when none is open; borrow and returnLicense set it, and
     * errorHandler releases it and resets it to 0.
     */
    long hServer = 0;

    /** Disable time value for no disable. */
    public static long CmEBINoDisableTime = 4294967295L; // 0xFFFFFFFF;

    /** Access flag: the returned license is bound to a particular server. */
    private static final long CM_ACCESS_BORROW_SERVER_ONLY	= 4194304L;		// 0x400000

    /**
     * Struct describing the borrow data received while checkout from a server.
     */
    public static class CmBorrowCheckoutData
    {
    	/** Short identifier of the local server box mask. */
        public int serverBoxMask;           // CMUSHORT
        /** Long identifier with serial number of the server installation. */
        public long serverBoxSerial;        // CMULONG
        /** String with the server station name. */
        public byte[] serverName = new byte[128];	// CMBYTE[CM_MAX_STRING_LEN]

    	/**
    	 * Byte layout of the checkout package: a 2-byte box mask at offset 0, a 4-byte serial at 2
    	 * and the 128-byte name at 6; the last item sets the layout's end at 6 + 128 = 134 bytes.
    	 */
    	public SerializationItem[] getSerializer() {
    		return new SerializationItem[] {
    			new SerializationItem(0, "serverBoxMask", "CMUSHORTToInt"),
    			new SerializationItem(2, "serverBoxSerial", "CMULONGToLong"),
    			new SerializationItem(6, "serverName", "CMBYTE", serverName.length),
    			new SerializationItem(6 + serverName.length),
    		};
    	}
    }

    /**
     * Only stores the handle and name; no server is contacted until borrow, returnLicense or
     * validate runs.
     */
    public Borrower(long hcmse, String server) {
        this.hcmse = hcmse;
        this.server = server;
    }

    public long getClient() {
        return hcmse;
    }

    public String getServer() {
        return server;
    }

    /**
     * Returns 0 on success, otherwise an error code; the lifetime is in minutes, and 0 leaves the
     * checkout duration from the server's borrow item uncapped by the request.
     */
    public int borrow(int requestedBorrowLifeTime) {
        // Any bit above the low 24 is rejected, so 0xFFFFFF (16777215) passes while 0x1000000 or
        // any negative value returns 105.
        if ((requestedBorrowLifeTime & ~0xffffff) != 0) {
            StaticLogger.log("BorrowTime too large, maximum 24 bits");
            CodeMeter.cmSetLastErrorCode(105);
            return 105;
        }

        int err;
        CodeMeter.CMBORROWCLIENT borrowClientInfos = new CodeMeter.CMBORROWCLIENT();
        // The borrow client info supplies the firm code, product code, licensed server name and
        // enable block index used through the rest of the method.
        if (!CodeMeter.cmGetInfo(getClient(), 48L, borrowClientInfos)) {
            return errorHandler("CodeMeter.cmGetInfo(48) failed");
        }

        CodeMeter.CMBORROWDATA borrowData = new CodeMeter.CMBORROWDATA();
        if (!CodeMeter.cmGetInfo(getClient(), 49L, borrowData)) {
           return errorHandler("CodeMeter.cmGetInfo(49) failed");
        }

        // none of the required borrow status flags is set
        if ((borrowData.status & 0x101L) == 0) {
            CodeMeter.cmSetLastErrorCode(227);
            return 227;
        } else {
        	StaticLogger.log(Level.FINEST, "Access to server license (" + getServer() + " " + borrowClientInfos.firmCode + ":" + borrowClientInfos.productCode + ")");
        }

        //AccessMode: CM_ACCESS_BORROW_ACCESS
        CodeMeter.CMACCESS2 cmaccess = new CodeMeter.CMACCESS2();
        cmaccess.ctrl = 0x1000000L;
        cmaccess.firmCode = borrowClientInfos.firmCode;
        cmaccess.productCode = borrowClientInfos.productCode;
        cmaccess.borrowData = borrowData; //CmBorrowData
        cmaccess.credential.maxLifeTime = requestedBorrowLifeTime; //in minutes

    	if (requestedBorrowLifeTime > 0) {
    		cmaccess.setUsedRuntimeVersion(5, 20); // set minor version to 20 for maxLifeTime
    	}

        // A requested name is used only if the license info has no server name or the requested
        // name is no longer than it; a licensed name of 5 characters with a requested name of 6
        // ends in an error.
        if (getServer() != null && getServer().length() > 0) {
            if (
                    (borrowClientInfos.serverName == null || borrowClientInfos.serverName.length() == 0) // license information package does not contain server station name, it could be accessed through all station names
                    || (getServer().length() <= borrowClientInfos.serverName.length() // the length of the given station name is less or equal of the one from the license information package
                    )
                )
            {
                cmaccess.servername = getServer();
            } else {
                return errorHandler("Given server name too long (" + getServer().length() + " instead of " + borrowClientInfos.serverName.length() + ")");
            }
        }
        // Kept in the field so errorHandler can release it if any later step fails.
        hServer = CodeMeter.cmAccess2(2L, cmaccess);
        if ((hServer) == 0) {
            return errorHandler("CodeMeter.cmAccess2(CodeMeter.CM_ACCESS_BORROW_ACCESS, " + cmaccess.firmCode + ":" + cmaccess.productCode + ") failed");
        }

        CodeMeter.CMSYSTEM systemInfos = new CodeMeter.CMSYSTEM();
        // The server's system info supplies computerName, which is written into the checkout data
        // below.
        if (!CodeMeter.cmGetInfo(hServer, 10L, systemInfos)) {
            return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_SYSTEM) failed");
        }

        // get the client box info
        CodeMeter.CMBOXINFO clientBoxinfos = new CodeMeter.CMBOXINFO();
        // The client box mask and serial go into the access key, binding it to this client
        // container.
        if (!CodeMeter.cmGetInfo(getClient(), 1L, clientBoxinfos) || clientBoxinfos == null) {
            return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_BOXINFO) failed");
        }
        byte[] accessKey = new byte[16];
        // The key combines the server license codes with the borrow data's codes, feature map and
        // the client box. createAccessKeyUser and updateEB call errorHandler on their own
        // failures, so hServer may already be released when the outer errorHandler runs.
        err = createAccessKeyUser(hServer, cmaccess.firmCode, cmaccess.productCode, borrowData.firmCode, borrowData.productCode, borrowData.featureMap, clientBoxinfos.boxMask, clientBoxinfos.serialNumber, accessKey);
        if (0 != err) {
        	return errorHandler("Create access key user failed with " + err);
        }
        // Minutes until the enable block disables itself: the matching server borrow item's
        // checkout duration, capped by the request when it is positive.
        long disableTime = getDisableTime(hServer, requestedBorrowLifeTime);
        int enableBlock = borrowClientInfos.enableBlock;
        // Enables the client's enable block with that disable time; a nonzero result is the error
        // code from updateEB.
        if (0 != (err = updateEB(true, enableBlock, accessKey, disableTime))) {
        	return errorHandler("Client entry enabling failed with " + err);
        }

        CodeMeter.CMBOXINFO serverBoxinfos = new CodeMeter.CMBOXINFO();
        // The server box mask and serial identify which server container the license came from.
        if (!CodeMeter.cmGetInfo(hServer, 1L, serverBoxinfos)) {
            return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_BOXINFO) failed");
        }

        // store server box mask and serial
        CmBorrowCheckoutData checkoutData = new CmBorrowCheckoutData();
        checkoutData.serverBoxMask = serverBoxinfos.boxMask;
        checkoutData.serverBoxSerial = serverBoxinfos.serialNumber;

        // store server station name
        int max = systemInfos.computerName.length() > borrowClientInfos.serverName.length() ? borrowClientInfos.serverName.length() : systemInfos.computerName.length();
        SerializationConstructor.getFixedString(SerializationItem.StringFormat.UTF8, max).getSerializer().serialize(systemInfos.computerName, checkoutData.serverName, 0);

        // license information package
        byte[] proData = null;

        // Serializes using the 134-byte layout from getSerializer.
        proData = SerializationManager.serialize(checkoutData, checkoutData.getSerializer());

        // Writes the checkout package into the client entry; returnLicense later overwrites it
        // with a package of default values.
        if (!CodeMeter.cmProgram(getClient(), 95L, proData, null)) {
            return errorHandler("CmProgram(CodeMeter.CM_GF_UPDATECHECKOUT_BORROW) failed");
        }
        // Released here on success; every earlier failure after the access has already released it
        // through errorHandler.
        CodeMeter.cmRelease(hServer); hServer = 0;

        return 0;
    }

    /**
     * Undoes a borrow by reopening the recorded server, resetting checkout data, disabling the
     * client's enable block and then reopening the server in borrow-release mode; returns 0 or an
     * error code.
     */
    public int returnLicense() {
         int err;
         CodeMeter.CMBORROWCLIENT borrowClientInfos = new CodeMeter.CMBORROWCLIENT();
         if (!CodeMeter.cmGetInfo(getClient(), 48L, borrowClientInfos)) {
             return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_BORROWCLIENT) failed");
         }

         //access to server
         CodeMeter.CMACCESS2 cmaccess = new CodeMeter.CMACCESS2();
         // The server-only flag, together with the box mask, serial and station name below,
         // restricts access to the server named in the borrow client info.
         cmaccess.ctrl = 0x100L | CM_ACCESS_BORROW_SERVER_ONLY;
         cmaccess.firmCode = borrowClientInfos.firmCode;
         cmaccess.productCode = borrowClientInfos.productCode;
         // do not use cmaccess.borrowData
         cmaccess.boxMask = borrowClientInfos.serverBoxMask;
         cmaccess.serialNumber = borrowClientInfos.serverBoxSerial;
         cmaccess.servername = borrowClientInfos.serverName;

         hServer = CodeMeter.cmAccess2(2L, cmaccess);

         if (hServer == 0) {
             return errorHandler("CodeMeter.cmAccess2(" + cmaccess.firmCode + ":" + cmaccess.productCode + ") failed");
        }

        CodeMeter.CMBOXINFO serverBoxinfos = new CodeMeter.CMBOXINFO();
        // Box info is read from the client handle; its mask and serial go into the access key.
        if (!CodeMeter.cmGetInfo(getClient(), 1L, serverBoxinfos)) {
            return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_BOXINFO) failed");
        }

        // reset checkout data and return license
        byte[] proData = null;
        // A fresh object keeps all default values, so writing it clears the checkout data stored
        // by borrow.
        CmBorrowCheckoutData checkoutData = new CmBorrowCheckoutData();
        proData = SerializationManager.serialize(checkoutData, checkoutData.getSerializer());

        if (!CodeMeter.cmProgram(getClient(), 95L, proData, null)) {
            return errorHandler("CmProgram(CodeMeter.CM_GF_UPDATECHECKOUT_BORROW) failed");
        }

        // retrieve entry info
        CodeMeter.CMBOXENTRY entryInfos = new CodeMeter.CMBOXENTRY();
        // The entry's firm code, product code and feature map take the place of borrow data in the
        // key derivation.
        if (!CodeMeter.cmGetInfo(getClient(), 52L, entryInfos)) {
            return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_ENTRYINFO) failed");
        }

        byte[] accessKey = new byte[16];
        err = createAccessKeyUser(hServer, cmaccess.firmCode, cmaccess.productCode, entryInfos.firmCode, entryInfos.productCode, entryInfos.featureMap, serverBoxinfos.boxMask, serverBoxinfos.serialNumber, accessKey);
        if (0 != err) {
            return errorHandler("Create access key user failed");
        }
        // Disabling passes CmEBINoDisableTime, which updateEB writes as an absolute time rather
        // than a time relative to now.
        err = updateEB(false, borrowClientInfos.enableBlock, accessKey, CmEBINoDisableTime);
        if (0 != err) {
            return errorHandler("Client entry disabling failed");
        }
        // Borrow data is read only after the enable block is disabled, and it is sent with the
        // release access.
        CodeMeter.CMBORROWDATA borrowData = new CodeMeter.CMBORROWDATA();
        if (!CodeMeter.cmGetInfo(getClient(), 49L, borrowData) || borrowData == null) {
        	return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_BORROWDATA) failed");
        }

        // The first handle is released before the second access, which reuses cmaccess with ctrl
        // replaced, so the server-only flag no longer applies.
        CodeMeter.cmRelease(hServer); hServer = 0;

        //accessmode: CM_ACCESS_BORROW_RELEASE
        cmaccess.ctrl = 0x2000000L;
        cmaccess.borrowData = borrowData;

        hServer = CodeMeter.cmAccess2(2L, cmaccess);
        if (hServer == 0) {
            return errorHandler("CodeMeter.cmAccess2(CodeMeter.CM_ACCESS_BORROW_RELEASE, " + cmaccess.firmCode + ":" + cmaccess.productCode + ") failed (Error = %d)");
        }

        CodeMeter.cmRelease(hServer); hServer = 0;

        // err is 0 here, since every nonzero result returned earlier.
        return err;
    }

    /**
     * Opens the borrowed license in borrow-validate mode with the current borrow data and releases
     * the handle at once; returns 0 or an error code.
     */
    public int validate() {

        CodeMeter.CMBORROWCLIENT borrowClientInfos = new CodeMeter.CMBORROWCLIENT();
        if (!CodeMeter.cmGetInfo(getClient(), 48L, borrowClientInfos)) {
            return errorHandler("CodeMeter.cmGetInfo(48) failed");
        }

        CodeMeter.CMBORROWDATA borrowData = new CodeMeter.CMBORROWDATA();
        if (!CodeMeter.cmGetInfo(getClient(), 49L, borrowData)) {
            return errorHandler("CodeMeter.cmGetInfo(49) failed");
        }

        //accessmode: CM_ACCESS_BORROW_VALIDATE
        CodeMeter.CMACCESS2 cmaccess = new CodeMeter.CMACCESS2();
        cmaccess.ctrl = 0x4000000L;
        cmaccess.firmCode = borrowClientInfos.firmCode;
        cmaccess.productCode = borrowClientInfos.productCode;
        cmaccess.borrowData = borrowData;

        // The handle is local, not hServer, so errorHandler has nothing to release on this path.
        long handle = CodeMeter.cmAccess2(2L, cmaccess);
        if (handle == 0) {
            return errorHandler("CodeMeter.cmAccess2(CodeMeter.CM_ACCESS_BORROW_VALIDATE, " + cmaccess.firmCode + ":" + cmaccess.productCode + ") failed");
        }

        CodeMeter.cmRelease(handle);
        return 0;
    }

    /**
     * Gets the disable time.
     *
     * @param hServer
     *            A handle to the server license, used to retrieve the borrow items.
     *
     * @param maxLifeTime
     *            The maximum life time.
     *
     * @return The checkout duration in minutes, or CmEBINoDisableTime if no matching item was found.
     */
    protected long getDisableTime(long hServer, int maxLifeTime) {
        long hCommonRef = hServer;

        CodeMeter.CMBOXENTRY boxentry = new CodeMeter.CMBOXENTRY();
        // Without the client's box entry no firm and product code can be matched, so the method
        // falls back to CmEBINoDisableTime.
        if (!CodeMeter.cmGetInfo(getClient(), 5L, boxentry)) {
            return CmEBINoDisableTime;
        }

        // retrieve BorrowItems info on server container
        CodeMeter.CMBORROWITEM[] compatibility = new CodeMeter.CMBORROWITEM[8];
        // The call returns the item count; with more than 8, for example 12, the array is
        // reallocated to 12 slots and filled by a second call.
        int borrowItemCnt = CodeMeter.cmGetInfo(hCommonRef, 50L, compatibility);
        if (borrowItemCnt > 8) {
            compatibility = new CodeMeter.CMBORROWITEM[borrowItemCnt];
            CodeMeter.cmGetInfo(hCommonRef, 50L, compatibility);
        }
        CodeMeter.CMBORROWITEM[] borrowItems = compatibility;

        if (borrowItems != null && borrowItems.length > 0 && borrowItemCnt > 0) {
            int i = 0;
            // Only filled slots are read; a count of 3 in the 8-slot array limits the loop to
            // indices 0 to 2.
            int len = Math.min(borrowItems.length, borrowItemCnt);
            for (i = 0; i < len; i++) {
                // search appropriate BorrowItemInfo by Firmcode:ProductCode
                if (borrowItems[i].firmCode == boxentry.firmCode && borrowItems[i].productCode == boxentry.productCode) {
                    // The item must cover every feature bit of the entry: entry map 0x5 with item
                    // map 0x7 gives 0x5 and matches, item map 0x4 gives 0x4 and is skipped. The
                    // first match wins.
                    if ((boxentry.featureMap & borrowItems[i].featureMap) == boxentry.featureMap) {
                        // A duration of 1440 with a requested 60 returns 60; a request of 0
                        // returns 1440.
                        if (maxLifeTime > 0) {
                            // respect the requested life time
                            return Math.min(borrowItems[i].checkoutDuration, maxLifeTime);
                        }

                        // appropriate item was found
                        return borrowItems[i].checkoutDuration;
                    }
                }
            }
        }
        return CmEBINoDisableTime;
    }

    /**
     * Builds an enable-block write update, appends a challenge from the client, encrypts all but
     * the first byte with AES-CBC under accessKey and programs the result into the client; returns
     * 0 or an error code.
     */
    protected int updateEB(boolean bEnabling, int enableBlock, byte[] accessKey, long updateTimeMinutes) {
        int err = 0;
         // get the internal client id
        CodeMeter.CMINTERNALENTRYINFO[] clientId= new CodeMeter.CMINTERNALENTRYINFO[CodeMeter.cmGetInfo(getClient(), 6L, (CodeMeter.CMINTERNALENTRYINFO[]) null)];
        long ret = CodeMeter.cmGetInfo(getClient(), 6L, clientId);
        if (ret == 0) {
            return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_INTERNALENTRYINFO) failed");
        }

        if (clientId == null || clientId.length == 0) {
             return errorHandler("CodeMeter.cmGetInfo(CodeMeter.CM_GEI_INTERNALENTRYINFO) failed");
        }

        // Only the first internal entry is used; its firmUpdateCounter goes into the update.
        CodeMeter.CMINTERNALENTRYINFO _clientId = clientId[0];
        CodeMeter.CMENABLING_WRITEUPDATE writeUpdate = new CodeMeter.CMENABLING_WRITEUPDATE();
        // The casts keep the low 8 bits sign-extended, so index 200 becomes -56.
        writeUpdate.enableBlockIndex = (short) (byte) enableBlock;
        writeUpdate.ctrl = 9;
        writeUpdate.firmUpdateCounter = _clientId.firmUpdateCounter;

        // modify entryblock item
        writeUpdate.enableBlockItem.index = (short) (byte) enableBlock;
        // Option 0 for enabling, 1 for disabling.
        writeUpdate.enableBlockItem.option = bEnabling ? 0 : 1;
        writeUpdate.enableBlockItem.type = 16;
        CodeMeter.CMTIME disableTime = new CodeMeter.CMTIME();
        CodeMeter.CMENABLING_TIMEPIN timePin = new CodeMeter.CMENABLING_TIMEPIN();
        if (bEnabling) {
            // make relative to current time
            disableTime.setEpochTimeInSeconds((System.currentTimeMillis() / 1000) + (updateTimeMinutes * 60));
            timePin.disableTime = disableTime;
        } else {
            disableTime.setTimeInSeconds(CmEBINoDisableTime);
            timePin.disableTime = disableTime;
        }

        writeUpdate.enableBlockItem.enablingType = timePin;

        byte[] challenge = new byte[16];
        // size of the update data including the challenge
        long _ulSize = 7 + 4 + 7 + challenge.length;
        CodeMeter.CMENABLING_APPCONTEXT appContext = new CodeMeter.CMENABLING_APPCONTEXT();

        // The challenge is fetched before encryption because it lies inside the encrypted area.
        ret = CodeMeter.cmEnablingGetChallenge(getClient(), appContext, challenge);
        if (ret == 0 ) {
            return errorHandler("CmEnablingGetChallenge() failed");
        }

        long BlockSize = 16;
        long paddedUlSize = _ulSize - 1;
        // Rounds up to whole 16-byte blocks: 34 gives 16 * (2 + 1) = 48, so bufSize is 49.
        paddedUlSize = BlockSize * (_ulSize / BlockSize + ((_ulSize % BlockSize == 0) ? 0 : 1));
        // the first byte stays unencrypted, the challenge fills the last block
        long bufSize = paddedUlSize + 1;

        // 49 - 16 + 16 = 49 bytes; the serialized update must fit in it, or arraycopy throws.
        byte[] updateBuf = new byte[(int) (bufSize - BlockSize + challenge.length)];
        byte[] updateBufFull = SerializationManager.serialize(writeUpdate);
        System.arraycopy(updateBufFull, 0, updateBuf, 0, updateBufFull.length);
        // The challenge fills bytes 33 to 48, the last AES block, and overwrites any serialized
        // bytes there.
        System.arraycopy(challenge, 0, updateBuf, (int) (bufSize - BlockSize),challenge.length);

        byte[] paddedData = new byte[(int) paddedUlSize];
        // Bytes 1 to 48 are copied out, encrypted and copied back, which leaves byte 0 as it was.
        System.arraycopy(updateBuf, 1, paddedData, 0, (int)paddedUlSize);

        SymmetricEncryption crypt = new SymmetricEncryption();
        crypt.setEncryptKey(accessKey);
        crypt.encryptAesCbc(paddedData, 0, paddedUlSize);
        System.arraycopy(paddedData, 0, updateBuf, 1, (int) paddedUlSize);

        // Programs the 49-byte buffer into the client entry.
        if (!CodeMeter.cmProgram(getClient(), 11L, updateBuf, null)) {
            return errorHandler("CmProgram(CodeMeter.CM_GF_UPDATE_ENABLEBLOCK) failed");
        }

        return err;
    }

    /**
     * Derives a 16-byte AES key into aesKey. The codes, feature map, box mask and serial are
     * hashed to a 32-byte digest, and the server license encrypts the first 16 digest bytes.
     * Returns 0 or an error code, and aesKey must hold at least 16 bytes.
     */
    protected int createAccessKeyUser(
        long hServer,
        long ctrlFirmCode,
        long ctrlProductCode,
        long userFirmCode,
        long userProductCode,
        long userFeatureMap,
        int boxmask,
        long serialnumber,
        byte[] aesKey)
    {
         int err = 0;

         // Layout: five 4-byte values at offsets 0, 4, 8, 12 and 16, the 2-byte box mask at 20 and
         // the 4-byte serial at 22, 26 bytes in all.
         byte[] rsaIn = new byte[26];
        // codes, feature map, box mask and serial number
        SR_Base.setUint32Value(rsaIn, 0, ctrlFirmCode);//ctrlFirmCode
        SR_Base.setUint32Value(rsaIn, 4, ctrlProductCode);//ctrlProductCode

        SR_Base.setUint32Value(rsaIn, 8, userFirmCode);
        SR_Base.setUint32Value(rsaIn, 12, userProductCode);
        SR_Base.setUint32Value(rsaIn, 16, userFeatureMap);

        SR_Base.setUint16Value(rsaIn, 20, boxmask);
        SR_Base.setUint32Value(rsaIn, 22, serialnumber);

        byte[] byDigest = new byte[32];
        // Any digest length other than 32 counts as failure.
        int lSize = CodeMeter.cmCalculateDigest(rsaIn, byDigest);
        if (32 != lSize) {
            return errorHandler("CmCalculateDigest returned wrong length " + lSize);
        }
        CodeMeter.CMCRYPT cmcrypt = new CodeMeter.CMCRYPT();
        cmcrypt.cmBaseCrypt.ctrl = 0x3000002L;
        cmcrypt.cmBaseCrypt.keyExtType = 137L;
        byte[] encryptData = new byte[16];
        System.arraycopy(byDigest, 0, encryptData, 0, 16);
        // Encrypts the 16 bytes through the server handle, so the key depends on the server
        // license as well as on the inputs.
        if (0 == CodeMeter.cmCrypt(hServer, 0L, cmcrypt, encryptData)) {
            return errorHandler("CmCrypt() failed (Error = %d)");
        }
        // aesKey is written only on success; on failure the caller's array keeps its earlier
        // contents.
        System.arraycopy(encryptData, 0, aesKey, 0, 16);

    	return err;
    }

    /**
     * Reads the last CodeMeter error code, logs it with the message, releases hServer if it is
     * open and returns the code, so callers can return its result directly.
     */
    private int errorHandler(final String message) {
        int error = CodeMeter.cmGetLastErrorCode();

        StaticLogger.log(message + " (Error = " + error + ")");

        if (hServer != 0) {
            CodeMeter.cmRelease(hServer);
            hServer = 0;
        }

        return error;
    }


}
