/*
 * Exposes the client API as static methods that each build a command object from the cmd package
 * and run it, or pass the call on to a static helper there. Each method returns that result either
 * unchanged, cast to int, or turned into a boolean. Failure causes are kept in one static last
 * error code, which callers read after a method returns 0 or false. The nested classes are plain
 * field holders that the serializer reads and fills under the layout names passed to it, such as
 * "CMACCESS2" or "CMHARDWAREINFO". Only cmCalculateDigest and the CMTIME helpers compute a result
 * locally instead of asking the runtime.
 */
package com.solvalor.CodeMeter;

import com.solvalor.CodeMeter.cmd.CmAccess;
import com.solvalor.CodeMeter.cmd.CmAccess2;
import com.solvalor.CodeMeter.cmd.CmCrypt;
import com.solvalor.CodeMeter.cmd.CmEnablingGetChallenge;
import com.solvalor.CodeMeter.cmd.CmExecuteRemoteUpdate;
import com.solvalor.CodeMeter.cmd.CmGetBoxes;
import com.solvalor.CodeMeter.cmd.CmGetInfo;
import com.solvalor.CodeMeter.cmd.CmGetLastErrorText;
import com.solvalor.CodeMeter.cmd.CmGetVersion;
import com.solvalor.CodeMeter.cmd.CmProgram;
import com.solvalor.CodeMeter.cmd.CmRelease;
import com.solvalor.CodeMeter.cmd.CmReserveFirmItem;
import com.solvalor.CodeMeter.util.SR_CodeMeter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Facade of the client library: the global last error code, the box entry flags and the structure
 * classes. Each nested structure class carries the public fields of the SerializationContainer
 * layout of the same name.
 */
public class CodeMeter {

	/** The global last error code, one value for the whole process. */
	private static int lastErrorCode = 0;

	/** Returns the global last error code (one global value, not per thread or handle). */
	public static int cmGetLastErrorCode() {
		// Callers read this after a 0 or false result; the CMHARDWAREINFO and CMVERSION overloads
		// below also read it right after execute to decide whether the call succeeded.
		return lastErrorCode;
	}

	/** Sets the global last error code (one global value, not per thread or handle). */
	public static void cmSetLastErrorCode(int errorCode) {
		lastErrorCode = errorCode;
	}

	/**
	 * Entry point of the pure Java client: asks the runtime for its version and prints it, or the
	 * text of the last error when that fails. The arguments are not used.
	 */
	public static void main(String[] args) {
		// Handle 0 is passed, so the version is asked for without an access handle first; a result
		// of 0 is treated as failure and the error text is printed instead.
		long version = cmGetVersion(0L);
		if (version == 0) {
			System.out.println(CmGetLastErrorText.cmGetLastErrorText());
		} else {
			// The version packs major in bits 24 to 31, minor in bits 16 to 23 and build in bits 0
			// to 15, e.g. 0x07500123 prints "Runtime version 7.80 build 291" (0x07 = 7, 0x50 = 80,
			// 0x0123 = 291).
			System.out.println("Runtime version " + (version >>> 24 & 0xFF) + "." + (version >>> 16 & 0xFF)
					+ " build " + (version & 0xFFFF));
		}
	}

	public static long cmAccess(long ctrl, CMACCESS cmAccess) {
		return CmAccess.cmAccess(ctrl, cmAccess);
	}

	/**
	 * Returns 0 on failure, otherwise the value CmAccessBase.afterRun gets from the handle store
	 * for the runtime's answer; later calls pass that value as handle, and CmCommand.beforeRun
	 * maps it back to the stored ticket.
	 */
	public static long cmAccess2(long ctrl, CMACCESS2 cmAccess) {
		return CmAccess2.cmAccess2(ctrl, cmAccess);
	}

	public static long cmRelease(long handle) {
		// The handle is one returned by cmAccess or cmAccess2; the result of execute is returned
		// unchanged.
		return new CmRelease(handle).execute();
	}

	public static long cmGetVersion(long handle) {
		return new CmGetVersion(handle).execute();
	}

	public static int cmGetBoxes(long handle, long port, CMBOXINFO[] boxInfo) {
		// The long result of execute is cast to int, so only its low 32 bits reach the caller.
		return (int) new CmGetBoxes(handle, port, boxInfo).execute();
	}

	/**
	 * The last argument of each single-structure overload is the info code fixed to its structure
	 * type: 1 for CMBOXINFO, 5 for CMBOXENTRY, 10 for CMSYSTEM, 20 for CMCREDENTIAL, 48 for
	 * CMBORROWCLIENT and 49 for CMBORROWDATA. Overload resolution on the structure type picks the
	 * code, while the caller's info value is passed on beside it.
	 */
	public static boolean cmGetInfo(long handle, long info, CMBOXINFO boxInfo) {
		return CmGetInfo.cmGetInfoSingle(handle, info, boxInfo, 1L);
	}

	public static boolean cmGetInfo(long handle, long info, CMBOXENTRY boxEntry) {
		return CmGetInfo.cmGetInfoSingle(handle, info, boxEntry, 5L);
	}

	public static boolean cmGetInfo(long handle, long info, CMSYSTEM system) {
		return CmGetInfo.cmGetInfoSingle(handle, info, system, 10L);
	}

	public static boolean cmGetInfo(long handle, long info, CMCREDENTIAL credential) {
		return CmGetInfo.cmGetInfoSingle(handle, info, credential, 20L);
	}

	public static boolean cmGetInfo(long handle, long info, CMBORROWCLIENT borrowClient) {
		return CmGetInfo.cmGetInfoSingle(handle, info, borrowClient, 48L);
	}

	public static boolean cmGetInfo(long handle, long info, CMBORROWDATA borrowData) {
		return CmGetInfo.cmGetInfoSingle(handle, info, borrowData, 49L);
	}

	public static boolean cmGetInfo(long handle, long info, CMBOXSTATUS boxStatus) {
		// CMBOXSTATUS goes to the general CmGetInfo.cmGetInfo, not cmGetInfoSingle, and gets no
		// fixed info code, so only the caller's info value is sent.
		return CmGetInfo.cmGetInfo(handle, info, boxStatus);
	}

	/**
	 * Info 33 has no case in CmGetInfo, so the structure is requested here directly.
	 */
	public static boolean cmGetInfo(long handle, long info, CMHARDWAREINFO hardwareInfo) {
		// Success needs both results: execute must return exactly the layout size and the last
		// error code must be 0, so a shorter answer or a set error gives false.
		return new CmGetInfo(handle, info, "CMHARDWAREINFO", hardwareInfo, SR_CodeMeter.SizeCmHardwareInfo)
				.execute() == SR_CodeMeter.SizeCmHardwareInfo && cmGetLastErrorCode() == 0;
	}

	/**
	 * Info 32 asks for the version of the API side and is sent as it is; any other info asks for
	 * the runtime version (11).
	 */
	public static boolean cmGetInfo(long handle, long info, CMVERSION version) {
		// Only the low byte of info is compared, so higher bits from the caller don't prevent this
		// branch, e.g. info 0x120 has low byte 0x20 = 32 and is sent here as 0x120.
		if ((info & 0xFF) == 32) {
			return new CmGetInfo(handle, info, "CMVERSION", version, SR_CodeMeter.SizeCmVersion)
					.execute() == SR_CodeMeter.SizeCmVersion && cmGetLastErrorCode() == 0;
		}
		// The caller's info is passed on as it is, and 11 is the code tied to CMVERSION, so any
		// low byte other than 32 ends here.
		return CmGetInfo.cmGetInfoSingle(handle, info, version, 11L);
	}

	public static int cmGetInfo(long handle, long info, CMBORROWITEM[] borrowItems) {
		// The array overloads go to cmGetInfoArray with codes 50, 6 and 8 and return its int
		// result, not a boolean.
		return CmGetInfo.cmGetInfoArray(handle, info, borrowItems, 50L);
	}

	public static int cmGetInfo(long handle, long info, CMINTERNALENTRYINFO[] entryInfos) {
		return CmGetInfo.cmGetInfoArray(handle, info, entryInfos, 6L);
	}

	public static int cmGetInfo(long handle, long info, byte[] data) {
		// A raw byte array takes code 8; its length is the room the caller offers.
		return CmGetInfo.cmGetInfoArray(handle, info, data, 8L);
	}

	public static int cmCrypt(long handle, long flCtrl, CMCRYPT cmCrypt, byte[] data) {
		return CmCrypt.cmCrypt(handle, flCtrl, cmCrypt, data);
	}

	/**
	 * SHA-256 of the whole input into out[0..32), computed here without the runtime. Returns the
	 * length of the digest, 32, or 0 when no SHA-256 is available.
	 */
	public static int cmCalculateDigest(byte[] in, byte[] out) {
		byte[] digest;
		try {
			// The whole input is hashed in one call; a null in makes digest throw
			// NullPointerException.
			digest = MessageDigest.getInstance("SHA-256").digest(in);
		} catch (NoSuchAlgorithmException e) {
			// Every Java SE platform is required to provide SHA-256, so this 0 result is not
			// expected in practice.
			return 0;
		}
		// out must hold at least 32 bytes, otherwise arraycopy throws
		// ArrayIndexOutOfBoundsException; bytes after index 31 are left unchanged.
		System.arraycopy(digest, 0, out, 0, digest.length);
		// Always 32 for SHA-256.
		return digest.length;
	}

	public static long cmEnablingGetChallenge(long handle, CMENABLING_APPCONTEXT appContext, byte[] challenge) {
		// The result of execute is returned unchanged; challenge is the array the command works
		// with.
		return new CmEnablingGetChallenge(handle, appContext, challenge).execute();
	}

	public static boolean cmProgram(long handle, long flCtrl, byte[] abCtrl, byte[] abVerify) {
		// Raw control bytes go to cmProgramBoolean, a CMPROGRAM_DELETE_FIRMITEM goes to
		// CmProgram.cmProgram; both report the outcome as a boolean.
		return CmProgram.cmProgramBoolean(handle, flCtrl, abCtrl, abVerify);
	}

	public static boolean cmProgram(long handle, long flCtrl, CMPROGRAM_DELETE_FIRMITEM firmItem, byte[] abCtrl) {
		return CmProgram.cmProgram(handle, flCtrl, firmItem, abCtrl);
	}

	public static boolean cmReserveFirmItem(long handle, long firmCode, CMRESERVEFI reserveFi) {
		// Any non-zero result of execute counts as success, and only 0 gives false.
		return new CmReserveFirmItem(handle, firmCode, reserveFi).execute() != 0;
	}

	public static int cmExecuteRemoteUpdate(long handle, long flCtrl, byte[] buffer, CMFAS[] fasSelect,
			CMFAS[] fasResult) {
		// Both CMFAS arrays and the buffer are passed to the helper untouched, and its int result
		// is returned as it is.
		return CmExecuteRemoteUpdate.cmExecuteRemoteUpdate(handle, flCtrl, buffer, fasSelect, fasResult);
	}

	/**
	 * Box entry flags, OR-ed into setPios and CMENTRYDATA.ctrl. The first five match
	 * GlobalEntryOption2 in ReadBoxContent.
	 */
	public static final long CM_BE_EXTPROTDATA = 0x00000040L;
	/**
	 * Each flag is a single bit, so flags combine with OR and are tested with AND, e.g.
	 * CM_BE_LICENSEQUANTITY | CM_BE_COLI = 0x9000.
	 */
	public static final long CM_BE_LICENSEQUANTITY = 0x00001000L;
	public static final long CM_BE_BORROWCLIENT = 0x00002000L;
	public static final long CM_BE_BORROWSERVER = 0x00004000L;
	public static final long CM_BE_COLI = 0x00008000L;
	/**
	 * These two values are chosen above the entry option mask 0x1FFFF so they collide with no
	 * other flag.
	 */
	public static final long CM_BE_LINGERTIME = 0x00020000L;
	/**
	 * 0x40000 is the bit after 0x20000; both give 0 when AND-ed with the mask 0x1FFFF.
	 */
	public static final long CM_BE_MINIMUMVERSION = 0x00040000L;

	/** Layout CMACCESS, 176 bytes. */
	public static class CMACCESS {
		public long ctrl;
		public long firmCode;
		public long productCode;
		public long featureCode;
		public long usedRuntimeVersion;
		public long idProcess;
		public int productItemReference;
		public int session;
		/**
		 * Created as 4 bytes, so the address can be written into the existing array without
		 * allocating first.
		 */
		public byte[] ipv4address = new byte[4];
		/**
		 * The nested box info is created up front, unlike the CMTIME fields of other layouts,
		 * which stay null until set.
		 */
		public CMBOXINFO cmBoxInfo = new CMBOXINFO();
	}

	/** Layout CMACCESS2, 704 bytes. */
	public static class CMACCESS2 {
		public long ctrl;
		public long firmCode;
		public long productCode;
		public long featureCode;
		public long usedRuntimeVersion;
		public long productItemReference;
		public short minBoxMajorVersion;
		public short minBoxMinorVersion;
		public int boxMask;
		public long serialNumber;
		/**
		 * Starts as an empty string, not null.
		 */
		public String servername = "";
		/**
		 * Stays null unless the caller assigns a CMTIME; CMBASECRYPT2 instead creates its
		 * releaseDate up front.
		 */
		public CMTIME releaseDate;
		public CMBORROWDATA borrowData = new CMBORROWDATA();
		public CMCREDENTIAL credential = new CMCREDENTIAL();

		/** Sets usedRuntimeVersion to major in bits 24 to 31 and minor in bits 16 to 23. */
		public void setUsedRuntimeVersion(int major, int minor) {
			// Example: major 7, minor 80 gives (7 << 24) | (80 << 16) = 0x07500000, with the build
			// bits 0 to 15 left at 0, the same packing main decodes. minor must stay within 0 to
			// 255, otherwise it spills into the major byte.
			usedRuntimeVersion = ((long) major << 24) | ((long) minor << 16);
		}
	}

	/** Layout CMAUTHENTICATE, 200 bytes. */
	public static class CMAUTHENTICATE {
		public long ctrl;
		public long keyExtType;
		public long firmCode;
		public long productCode;
		public long encryptionCodeOptions;
		public long featureCode;
		public CMBOXINFO cmBoxInfo = new CMBOXINFO();
		public byte[] digest = new byte[32];
	}

	/** Layout CMBASECRYPT, 24 bytes. */
	public static class CMBASECRYPT {
		public long ctrl;
		public long keyExtType;
		public long encryptionCode;
		public long encryptionCodeOptions;
		public long featureCode;
		public long crc;
	}

	/** Layout CMBASECRYPT2, 80 bytes. */
	public static class CMBASECRYPT2 {
		public long ctrl;
		public long keyExtType;
		public long encryptionCode;
		public long encryptionCodeOptions;
		public long featureCode;
		/**
		 * Created up front, so its fields can be set directly.
		 */
		public CMTIME releaseDate = new CMTIME();
		public long crc;
	}

	/** Layout CMBORROWCLIENT, 216 bytes. */
	public static class CMBORROWCLIENT {
		public long status;
		public int enableBlock;
		public int cps;
		public long firmCode;
		public long productCode;
		public byte[] updateProgSeq = new byte[32];
		public byte[] serverID = new byte[8];
		public int serverBoxMask;
		public long serverBoxSerial;
		/**
		 * Empty string, not null, until the caller or a read fills it.
		 */
		public String serverName = "";
	}

	/** Layout CMBORROWDATA, 256 bytes. */
	public static class CMBORROWDATA {
		public long status;
		public int enableBlock;
		public int cps;
		public long firmCode;
		public long productCode;
		public long featureMap;
		public int boxMask;
		public long boxSerial;
		public byte[] serialPublicKey = new byte[64];
		public byte[] serverID = new byte[8];
		public String clientName = "";
		public byte[] trailingValidationBlock = new byte[16];
		public long clientRequestTime;
		/**
		 * Both maintenance period times start as null.
		 */
		public CMTIME maintenancePeriodStart;
		public CMTIME maintenancePeriodEnd;
	}

	/** Layout CMBORROWITEM, 64 bytes. */
	public static class CMBORROWITEM {
		public int cps;
		public long firmCode;
		public long productCode;
		public long featureMap;
		public long licenseQuantity;
		public long checkoutDuration;
		public byte[] serverID = new byte[8];
		public int usedLicenses;
		public int freeLicenses;
	}

	/** Layout CMBOXENTRY, 588 bytes. */
	public static class CMBOXENTRY {
		public long fiCtrl;
		public long firmCode;
		public int firmAccessCounter;
		public long firmUpdateCounter;
		public long firmPreciseTime;
		/**
		 * Empty string rather than null.
		 */
		public String firmItemText = "";
		public long setPios;
		public long productCode;
		public long featureMap;
		public long unitCounter;
		/**
		 * Both times start as null, as do the CMTIME fields of CMBOXENTRY2.
		 */
		public CMTIME expirationTime;
		public CMTIME activationTime;
		public short dependencyPC;
		public short dependencyFM;
		public short dependencyUC;
		public short dependencyET;
		public short dependencyAT;
		public int productItemRef;
	}

	/** Layout CMBOXENTRY2, 1024 bytes. */
	public static class CMBOXENTRY2 {
		public long fiCtrl;
		public long firmCode;
		public int firmAccessCounter;
		public long firmUpdateCounter;
		public long firmPreciseTime;
		public String firmItemText = "";
		public long setPios;
		public long productCode;
		public long featureMap;
		public CMTIME maintenancePeriodStart;
		public CMTIME maintenancePeriodEnd;
		public long unitCounter;
		public CMTIME expirationTime;
		public CMTIME activationTime;
		public long usagePeriodLifeTime;
		public CMTIME usagePeriodStartTime;
		public long licenseQuantity;
		public long lingerTime;
		/**
		 * Starts as null like the CMTIME fields.
		 */
		public CMVERSION minimumRuntimeVersion;
		public short dependencyPC;
		public short dependencyFM;
		public short dependencyMP;
		public short dependencyUC;
		public short dependencyET;
		public short dependencyAT;
		public short dependencyUP;
		public short dependencyLQ;
		public short dependencyLT;
		public short dependencyMV;
		public int productItemRef;
	}

	/** Layout CMBOXINFO, 144 bytes. */
	public static class CMBOXINFO {
		public short majorVersion;
		public short minorVersion;
		public int boxMask;
		public long serialNumber;
		public int boxKeyId;
		public int userKeyId;
		/**
		 * Both keys are created as 64-byte arrays.
		 */
		public byte[] boxPublicKey = new byte[64];
		public byte[] serialPublicKey = new byte[64];
	}

	/** Layout CMBOXSTATUS, 4 bytes. */
	public static class CMBOXSTATUS {
		/**
		 * Held as a long although the layout is 4 bytes; setFromLong stores its argument
		 * unchanged.
		 */
		public long value;

		/** Sets value. */
		public void setFromLong(long v) {
			value = v;
		}
	}

	/** Layout CMCPIO_EXTPROTDATA, 264 bytes. */
	public static class CMCPIO_EXTPROTDATA {
		public short extType;
		/**
		 * Starts as null; the caller supplies the array and its length.
		 */
		public byte[] data;
	}

	/** Layout CMCPIO_HIDDENDATA, 272 bytes. */
	public static class CMCPIO_HIDDENDATA {
		public short extType;
		public short cbTotal;
		public long hiddenDataAccessCode;
		/**
		 * Starts as null, like data in the other CMCPIO classes.
		 */
		public byte[] data;
	}

	/** Layout CMCPIO_MAINTENANCEPERIOD, 32 bytes. */
	public static class CMCPIO_MAINTENANCEPERIOD {
		public CMTIME startPeriod;
		public CMTIME endPeriod;
	}

	/** Layout CMCPIO_PRODUCTCODE, 16 bytes. */
	public static class CMCPIO_PRODUCTCODE {
		public long tvbCtrl;
		public int firmItemReference;
		public int productItemReference;
		public long productCode;
	}

	/** Layout CMCPIO_PROTDATA, 264 bytes. */
	public static class CMCPIO_PROTDATA {
		public byte[] data;
	}

	/** Layout CMCPIO_SECRETDATA, 264 bytes. */
	public static class CMCPIO_SECRETDATA {
		public short extType;
		public short total;
		public byte[] data;
	}

	/** Layout CMCPIO_TEXT, 520 bytes. */
	public static class CMCPIO_TEXT {
		public String text = "";
	}

	/** Layout CMCPIO_USERDATA, 264 bytes. */
	public static class CMCPIO_USERDATA {
		public byte[] data;
	}

	/** Layout CMCREATEITEM, 168 bytes. */
	public static class CMCREATEITEM {
		public long firmCode;
		public long firmItemType;
		public CMBOXINFO cmBoxInfoUser = new CMBOXINFO();
		public long firmUpdateCounter;
		public long productCode;
		public long idOem;
		public long firmwareBuild;
	}

	/** Layout CMCREDENTIAL, 240 bytes. */
	public static class CMCREDENTIAL {
		public long pid;
		public long session;
		public long cleanupTime;
		public long maxLifeTime;
		public long creationTime;
		public long accessCtrl;
		public long expirationTime;
		public long userDefinedID;
		public String userDefinedText = "";
		public String username = "";
		public long otherBorrowFirmCode;
		public long otherBorrowProductCode;
		public long otherBorrowFeatureMap;
		public long otherBorrowSerial;
		public int otherBorrowMask;
		public String domainName = "";
	}

	/** Layout CMCRYPT, 40 bytes. */
	public static class CMCRYPT {
		public CMBASECRYPT cmBaseCrypt = new CMBASECRYPT();
		public byte[] initKey = new byte[16];
	}

	/** Layout CMCRYPT2, 144 bytes. */
	public static class CMCRYPT2 {
		public CMBASECRYPT2 cmBaseCrypt = new CMBASECRYPT2();
		public byte[] directAesKey = new byte[16];
		public byte[] initKey = new byte[16];
	}

	/** Layout CMCRYPTSIM, 88 bytes. */
	public static class CMCRYPTSIM {
		public long ctrl;
		public long firmCode;
		public long productCode;
		public CMBASECRYPT cmBaseCrypt = new CMBASECRYPT();
		public byte[] initKey = new byte[16];
		/**
		 * Starts as null, while initKey is created as 16 bytes.
		 */
		public byte[] extFirmKey;
	}

	/** Layout CMCRYPTSIM2, 176 bytes. */
	public static class CMCRYPTSIM2 {
		public long ctrl;
		public long firmCode;
		public long productCode;
		public CMBASECRYPT2 cmBaseCrypt = new CMBASECRYPT2();
		public byte[] initKey = new byte[16];
		public byte[] extFirmKey;
	}

	/** Layout CMENTRYDATA, 528 bytes. */
	public static class CMENTRYDATA {
		public long ctrl;
		public long dependency;
		/**
		 * Starts as null; ctrl takes the CM_BE flags.
		 */
		public byte[] data;
	}

	/** Layout CMFAS, 144 bytes. */
	public static class CMFAS {
		public long select;
		public long itemType;
		public long serial;
		public long mask;
		public long firmCode;
		public long result;
	}

	/** Layout CMINTERNALENTRYINFO, 16 bytes. */
	public static class CMINTERNALENTRYINFO {
		public int firmItemReference;
		public int productItemReference;
		public long firmItemType;
		public long firmUpdateCounter;
	}

	/** Layout CMLICENSEINFO, 536 bytes. */
	public static class CMLICENSEINFO {
		public long ctrl;
		public long firmCode;
		public long idOem;
		public long fsbFirmCode;
		public long fsbProductCode;
		public String description = "";
		public String firmItemText = "";
	}

	/** Layout CMPROGRAM_ADD_FIRMITEM, 646 bytes. */
	public static class CMPROGRAM_ADD_FIRMITEM {
		public int firmItemReference;
		public int firmItemTypePlain;
		public byte[] publicLicensorKey = new byte[64];
		public int firmItemTypeEncrypted;
		public int firmAccessCounter;
		public long firmUpdateCounter;
		public long firmPreciseTime;
		public long reserved;
		public byte[] firmKey = new byte[32];
		public byte[] sessionId = new byte[16];
		public String text = "";
	}

	/** Layout CMPROGRAM_ADD_PRODUCTITEM. */
	public static class CMPROGRAM_ADD_PRODUCTITEM {
		public int firmItemReference;
		public int productItemSuccessorReference;
		/**
		 * Each instance allocates a 61440-byte buffer (60 KiB), as does
		 * CMPROGRAM_UPDATE_PRODUCTITEM.
		 */
		public byte[] productItemOptionBuffer = new byte[61440];
	}

	/** Layout CMPROGRAM_BOXCONTROL, 8 bytes. */
	public static class CMPROGRAM_BOXCONTROL {
		public long ctrl;
		public int indicatorFlags;
	}

	/** Layout CMPROGRAM_BOXLOCK, 40 bytes. */
	public static class CMPROGRAM_BOXLOCK {
		public long ctrl;
		public byte[] userKey = new byte[32];
	}

	/** Layout CMPROGRAM_BOXPASSWORD, 128 bytes. */
	public static class CMPROGRAM_BOXPASSWORD {
		public String oldPassword = "";
		public String newPassword = "";
	}

	/** Layout CMPROGRAM_DELETE_FIRMITEM, 18 bytes. */
	public static class CMPROGRAM_DELETE_FIRMITEM {
		public int firmItemReference;
		public byte[] trailingValidationBlock = new byte[16];
	}

	/** Layout CMPROGRAM_DELETE_PRODUCTITEM, 20 bytes. */
	public static class CMPROGRAM_DELETE_PRODUCTITEM {
		public int firmItemReference;
		public int productItemReference;
		public byte[] trailingValidationBlock = new byte[16];
	}

	/** Layout CMPROGRAM_UPDATE_FIRMITEM. */
	public static class CMPROGRAM_UPDATE_FIRMITEM {
		public int firmItemReference;
		public int ctrl;
		public int firmAccessCounter;
		public long firmUpdateCounter;
		public long firmPreciseTime;
		public String text = "";
	}

	/** Layout CMPROGRAM_UPDATE_PRODUCTITEM. */
	public static class CMPROGRAM_UPDATE_PRODUCTITEM {
		public int firmItemReference;
		public int productItemReference;
		public int ctrl;
		public byte[] productItemOptionBuffer = new byte[61440];
	}

	/** Layout CMRESERVEFI, 24 bytes. */
	public static class CMRESERVEFI {
		public int firmItemRef;
		public byte[] sessionId = new byte[16];
	}

	/** Layout CMSECUREDATA, 48 bytes. */
	public static class CMSECUREDATA {
		public CMBASECRYPT cmBaseCrypt = new CMBASECRYPT();
		public int pioType;
		public int extType;
		public byte[] pioEncryptionKey = new byte[16];
	}

	/** Layout CMSYSTEM, 280 bytes. */
	public static class CMSYSTEM {
		public long idPlatform;
		public long systemKernelVersion;
		public String ipAddress = "";
		public String computerName = "";
	}

	/**
	 * Converter target for the CMTIME and CMULONGToCMTIME layouts: seconds since 01.01.2000 UTC
	 * and the same instant broken down in UTC (month 1-based).
	 */
	public static class CMTIME {
		public int year;
		public int month;
		public int day;
		public int hours;
		public int minutes;
		public int seconds;
		/**
		 * Kept alongside the broken-down fields and set first by setTimeInSeconds.
		 */
		public long secondsSince01_01_2000;

		/** Sets the seconds since 01.01.2000 and derives the UTC fields from them. */
		public void setTimeInSeconds(long secondsSince2000) {
			secondsSince01_01_2000 = secondsSince2000;
			// 946684800 is the number of seconds from 1970-01-01 to 2000-01-01 UTC (10957 days of
			// 86400 seconds), so 0 gives 2000-01-01 00:00:00 and 86400 gives 2000-01-02 00:00:00;
			// negative values give instants before 2000.
			LocalDateTime t = LocalDateTime.ofEpochSecond(secondsSince2000 + 946684800L, 0, ZoneOffset.UTC);
			year = t.getYear();
			// getMonthValue runs 1 to 12, not 0 to 11.
			month = t.getMonthValue();
			day = t.getDayOfMonth();
			hours = t.getHour();
			minutes = t.getMinute();
			seconds = t.getSecond();
		}

		/** Same as setTimeInSeconds, from seconds since 01.01.1970. */
		public void setEpochTimeInSeconds(long unixSeconds) {
			// Example: 946684800 becomes 0 and gives 2000-01-01 00:00:00.
			setTimeInSeconds(unixSeconds - 946684800L);
		}
	}

	/** Layout CMUSAGEPERIOD, 20 bytes. */
	public static class CMUSAGEPERIOD {
		public long period;
		public CMTIME cmStartTime;
	}

	/** Layout CMVERSION, 16 bytes. */
	public static class CMVERSION {
		public int version;
		public int subVersion;
		public int build;
		public int count;
		public int year;
		public int month;
		public int day;
	}

	/** Layout CMENABLING_CONTEXT, 678 bytes. */
	public static class CMENABLING_CONTEXT {
		public long firmcode;
		public long productcode;
		public int option;
		public int index;
		public int type;
		public CMTIME disableTime;
		public String text = "";
		public int flags;
		public int itemType;
		/**
		 * Starts as null, while text and enablePassword start as empty strings.
		 */
		public byte[] enableAccessCode;
		public String enablePassword = "";
		public int enableLevel;
		public int disableLevel;
	}

	/** Layout CMENABLING_APPCONTEXT, 200 bytes. */
	public static class CMENABLING_APPCONTEXT {
		public long firmCode;
		public long productCode;
		public CMBOXINFO boxInfo = new CMBOXINFO();
		public long ctrl;
		public int enableBlockItem;
		public long firmUpdateCounter;
		public long identity;
		public String companyName = "";
	}

	/** Layout CMENABLING_ENABLELOOKUPENTRY, 8 bytes. */
	public static class CMENABLING_ENABLELOOKUPENTRY {
		public int option;
		public short enableBlockIndex;
		public short enableLevel;
		public short disableLevel;
		public short type;
		public int status;
	}

	/** Layout CMENABLING_SIMPLEPIN, 17 bytes. */
	public static class CMENABLING_SIMPLEPIN {
		public byte[] enableAccessCode;
	}

	/** Layout CMENABLING_SIMPLEPIN_LIST, 17 bytes. */
	public static class CMENABLING_SIMPLEPIN_LIST {
		public short cbEnableAccessCode;
		public byte[] enableAccessCode;
	}

	/** Layout CMENABLING_TIMEPIN. */
	public static class CMENABLING_TIMEPIN {
		public CMTIME disableTime;
		public short cbEnableAccessCode;
		public int[] cchText = new int[2];
		/**
		 * An empty array rather than null, and cchText is a two-element array.
		 */
		public byte[] enableAccessCode = new byte[0];
		public String text = "";
	}

	/** Layout CMENABLING_TIMEPIN_LIST, 519 bytes. */
	public static class CMENABLING_TIMEPIN_LIST {
		public CMTIME disableTime;
		public short cbEnableAccessCode;
		public String mausText = "";
	}

	/** Layout CMENABLING_WRITEADD. */
	public static class CMENABLING_WRITEADD {
		public long length;
		public int firmItemReference;
		public CMENABLING_ENABLEBLOCKITEM enableBlockItem = new CMENABLING_ENABLEBLOCKITEM();
		public byte[] internal;
	}

	/** Layout CMENABLING_WRITEATTACHDETACH, 33 bytes. */
	public static class CMENABLING_WRITEATTACHDETACH {
		public short enableBlockIndex;
		public int firmItemReference;
		public int productItemReference;
		public long firmUpdateCounter;
		public CMENABLING_ENABLELOOKUPENTRY enableLookupEntry = new CMENABLING_ENABLELOOKUPENTRY();
		public byte[] trailingValidationBlock = new byte[16];
	}

	/** Layout CMENABLING_WRITEDELETE, 19 bytes. */
	public static class CMENABLING_WRITEDELETE {
		public int firmItemReference;
		public short enableBlockIndex;
		public byte[] trailingValidationBlock = new byte[16];
	}

	/** Layout CMENABLING_WRITEUPDATE. */
	public static class CMENABLING_WRITEUPDATE {
		public short enableBlockIndex;
		public int ctrl;
		public long firmUpdateCounter;
		public CMENABLING_ENABLEBLOCKITEM enableBlockItem = new CMENABLING_ENABLEBLOCKITEM();
	}

	/** Layout CMENABLING_ENABLEBLOCKITEM. */
	public static class CMENABLING_ENABLEBLOCKITEM {
		public int option;
		public short index;
		public short type;
		/**
		 * Declared as Object, so any enabling structure can be assigned here.
		 */
		public Object enablingType;
	}

	/** Layout CMENABLING_ENABLEBLOCKITEM_LIST, 523 bytes. */
	public static class CMENABLING_ENABLEBLOCKITEM_LIST {
		public int option;
		public short index;
		public short type;
		public Object enablingListType;
	}

	/** Layout CMHARDWAREINFO, 764 bytes. */
	public static class CMHARDWAREINFO {
		public short firmwareMajor;
		public short firmwareMinor;
		public int boxMask;
		public long serialNumber;
		public long hardwareType;
		public long licenseCapability;
		/**
		 * Fixed-size arrays: 4 ints here, 2 for musArticleRes and 32 for internal.
		 */
		public int[] articleNumber = new int[4];
		public int[] musArticleRes = new int[2];
		public int hwFirmwareMajor;
		public int hwFirmwareMinor;
		public long flashSize;
		public long res;
		public int featureFlags;
		public int internal0;
		public long internal1;
		public long internal2;
		public long internal3;
		public long internal4;
		public long internalC1;
		public long internalC2;
		public long internalC3;
		public long internalC4;
		public long internalC5;
		public long internalC6;
		public long internalC7;
		public long internalC8;
		public long firmwareBuild;
		public long firmwareBuildTop;
		public long ddfaLba;
		public int chipType;
		public int siliconRevision;
		public int factory;
		public int productYear;
		public int lotNumber;
		public int wafer;
		public int chipOnWafer;
		public int downgradeCount;
		public int[] internal = new int[32];
		public String nodeDescription = "";
		public String nodes = "";
	}
}
