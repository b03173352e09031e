/*
 * Runs a simulated crypt over a range of a caller's buffer on the server selected by handle. Modes
 * 0–2 go out as one direct request. Modes 3–9 run a key block through a direct request, then pass
 * it with the data range to CmCrypt.ExecuteIndirectCrypt, optionally storing and checking a CRC-32
 * over the whole range. Each direct request copies its range into a scratch array of exactly that
 * size, because the request and answer layouts take their data length from the array.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.DigestCRC32;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.StaticLogger;

public class CmCryptSim extends CmCommand {
	private static final CommandId id = CommandId.IdCryptSim;
	/**
	 * Value of the bits masked by 0x7000000 in cmBaseCrypt.ctrl that makes the key crypt below run
	 * over 32 bytes instead of 16.
	 */
	private static long CM_CRYPT_AES_RID = 0x04000000L;

	/**
	 * Request and answer share the same cmCryptSim and pvDest references, so this array's length
	 * sizes both the outgoing data and the expected answer.
	 */
	public CmCryptSim(long handle, long flCtrl, CodeMeter.CMCRYPTSIM cmCryptSim, byte[] pvDest) {
		super(id, handle);
		reqObject = new CmCryptSimRequest(handle, flCtrl, cmCryptSim, pvDest);
		ansObject = new CmCryptSimAnswer(cmCryptSim, pvDest);
	}

	/**
	 * Returns cbDest on success and 0 after setting a last-error code. The range check needs
	 * srcOffset + cbDest within pvDest; for example, a 40-byte array with srcOffset 8 allows
	 * cbDest up to 32.
	 */
	public static int cmCryptSim(long handle, long flCtrl, CodeMeter.CMCRYPTSIM cmCryptSim, byte[] pvDest, int srcOffset,
			long cbDest) {

		if (null == cmCryptSim || pvDest.length < srcOffset + cbDest)
		{
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		}

		// Only the low four bits select the mode. The IV bit 0x100 is tested separately, and the
		// full flCtrl is forwarded unchanged.
		long encryptionMode = flCtrl & 0xfL;


		switch ((int) encryptionMode) {
		// plain modes are passed straight through
		case 0:
		case 1:
		case 2: {
			return ExecuteDirectCryptSim(handle, flCtrl, cmCryptSim, pvDest, srcOffset, (int) cbDest);
		}

		// the remaining modes derive an intermediate key before encrypting the data
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9: {
			boolean fWithIV = ((flCtrl & 0x100L) != 0);

			// By precedence this reads (mode is not 3 and cbDest is below 32 with IV or below 16
			// without) or cbDest is 0. Mode 3 accepts any non-zero length, while mode 5 with IV
			// and cbDest 24 is rejected.
			if (3L != encryptionMode && cbDest < (fWithIV ? 32 : 16) || 0L == cbDest) {
				CodeMeter.cmSetLastErrorCode(105);
				return 0;
			}
			// Mode 3 has no IV form, so combining it with bit 0x100 is a parameter error.
			if (fWithIV && 3L == encryptionMode) {
				CodeMeter.cmSetLastErrorCode(105);
				return 0;
			}

			long cbCrypt = cbDest;

			// store the CRC of the data before it is processed
			if ((cmCryptSim.cmBaseCrypt.ctrl & 0x20000L) != 0) {
				DigestCRC32 digest = new DigestCRC32();
				// DigestCRC32.update takes only a length, so a range at a non-zero offset is
				// hashed from a temporary copy.
				if (srcOffset == 0) {
					digest.update(pvDest, (int) cbCrypt);
				} else {
					byte[] tempArray = new byte[(int) cbCrypt];
					System.arraycopy(pvDest, srcOffset, tempArray, 0, (int) cbCrypt);
					digest.update(tempArray, (int) cbCrypt);
					System.arraycopy(tempArray, 0, pvDest, srcOffset, (int) cbCrypt);
				}
				long crc32 = digest.digestValue();
				cmCryptSim.cmBaseCrypt.crc = crc32;
			}

			// verify the stored CRC after the data is processed
			boolean fChk = ((cmCryptSim.cmBaseCrypt.ctrl & 0x10000L) != 0);
			// Both CRC bits are cleared before any direct request, so the cmCryptSim those
			// requests serialize has neither flag set; the check request survives only in fChk.
			cmCryptSim.cmBaseCrypt.ctrl &= ~0x30000L;

			byte[] pbInitSubscriber = new byte[48];
			long cbInitSubscriber = pbInitSubscriber.length;
			int algorithm_is_aes = (((cmCryptSim.cmBaseCrypt.ctrl & 0x7000000L) == CM_CRYPT_AES_RID) ? 1
					: 0);

			if (fWithIV) {
				long encode = 0L;
				// Modes 4, 6 and 8 put the original IV in bytes 0–15 with encode 0. Modes 5, 7 and
				// 9 put it in bytes 16–31 with encode 1. The other half receives the processed IV
				// below, and bytes 32–47 take initKey.
				switch ((int) encryptionMode) {
				case 4:
				case 6:
				case 8: {
					encode = 0L;
					System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 0, 16);
					break;
				}
				case 5:
				case 7:
				case 9: {
					encode = 1L;
					System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 16, 16);
					break;
				}
				default:
					break;
				}
				// Only 16 IV bytes go into this 32-byte buffer, so a 32-byte crypt also covers 16
				// zero bytes; only the first 16 result bytes are kept.
				byte[] pbInitVect = new byte[32];
				System.arraycopy(pvDest, srcOffset, pbInitVect, 0, 16);
				// encode replaces flCtrl as the control value, so this request runs in mode 0 or 1
				// without the IV bit.
				if (ExecuteDirectCryptSim(handle, encode, cmCryptSim, pbInitVect, 0,
						algorithm_is_aes != 0 ? 32 : 16) == 0) {
					StaticLogger.log("CmCryptSim failed!");
					return 0;
				}
				// The processed IV overwrites the caller's IV block, so the returned range still
				// starts with a 16-byte IV.
				System.arraycopy(pbInitVect, 0, pvDest, srcOffset, 16);
				if (encode == 0L) {
					System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 16, 16);
				} else {
					System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 0, 16);
				}
				System.arraycopy(cmCryptSim.initKey, 0, pbInitSubscriber, 32, 16);
				// the IV block itself is not part of the indirect crypt
				srcOffset += 16;
				// For example, cbDest 48 leaves 32 data bytes starting 16 bytes past the original
				// offset.
				cbCrypt = cbDest - 16L;
			} else {
				System.arraycopy(cmCryptSim.initKey, 0, pbInitSubscriber, 0, cmCryptSim.initKey.length);
				// Without IV, initKey must fit in the 48-byte block; only the first 16 result
				// bytes reach the indirect crypt.
				if (ExecuteDirectCryptSim(handle, 0L, cmCryptSim, pbInitSubscriber, 0,
						algorithm_is_aes != 0 ? 32 : 16) == 0) {
					StaticLogger.log("CmCryptSim failed!");
					return 0;
				}
				cbInitSubscriber = 16L;
			}

			// The indirect crypt gets the full flCtrl and 48 key bytes with IV or 16 without; its
			// failure returns 0 with no error code set here.
			boolean fOk = CmCrypt.ExecuteIndirectCrypt(flCtrl, pbInitSubscriber, cbInitSubscriber, pvDest,
					srcOffset, cbCrypt);
			if (!fOk) {
				return 0;
			}
			if (fWithIV) {
				srcOffset -= 16;
				cbCrypt += 16L;
			}
			if (fChk) {
				DigestCRC32 digest = new DigestCRC32();
				if (srcOffset == 0) {
					digest.update(pvDest, (int) cbCrypt);
				} else {
					byte[] tempArray = new byte[(int) cbCrypt];
					System.arraycopy(pvDest, srcOffset, tempArray, 0, (int) cbCrypt);
					digest.update(tempArray, (int) cbCrypt);
					System.arraycopy(tempArray, 0, pvDest, srcOffset, (int) cbCrypt);
				}
				long crc32 = digest.digestValue();
				// On a mismatch pvDest already holds the processed data, yet the call reports 203
				// and returns 0.
				if (cmCryptSim.cmBaseCrypt.crc != crc32) {
					CodeMeter.cmSetLastErrorCode(203);
					return 0;
				}
			}
			if (fOk && cbCrypt == cbDest) {
				return (int) cbCrypt;
			}
			CodeMeter.cmSetLastErrorCode(202);
			break;
		}

		default: {
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		}
		}

		return 0;
	}

	/**
	 * Returns the execute() result narrowed to int, which callers treat as failure when it is 0.
	 */
	static int ExecuteDirectCryptSim(long handle, long flCtrl, CodeMeter.CMCRYPTSIM cmCryptSim, byte[] pvDest,
			int srcOffset, int cbDest) {
		byte[] pabTestDest = new byte[cbDest];
		System.arraycopy(pvDest, srcOffset, pabTestDest, 0, cbDest);
		int answer = (int) new CmCryptSim(handle, flCtrl, cmCryptSim, pabTestDest).execute();
		System.arraycopy(pabTestDest, 0, pvDest, srcOffset, cbDest);
		return answer;
	}

	public static class CmCryptSimAnswer extends SerializableAnswerObject {
		public CodeMeter.CMCRYPTSIM cmCryptSim;
		public byte[] pvDest;
		private int length;

		public CmCryptSimAnswer(CodeMeter.CMCRYPTSIM cmCryptSim, byte[] pvDest) {
			this.cmCryptSim = cmCryptSim;
			this.pvDest = pvDest;
			length = pvDest.length;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// Answer layout is a 4-byte return value, the 88-byte CMCRYPTSIM at 4, then the data.
			// With 16 data bytes the closing item sits at 108.
			return new SerializationItem[] { 
					new SerializationItem(0, "retValue", "CMULONGToLong"),
					new SerializationItem(4, "cmCryptSim", "CMCRYPTSIM"),
					new SerializationItem(4 + 88, "pvDest", "CMBYTE", length),
					new SerializationItem(4 + 88 + length) };
		}
	}

	public static class CmCryptSimRequest extends SerializableRequestObject {
		public long flCtrl;
		public CodeMeter.CMCRYPTSIM cmCryptSim;
		public byte[] pvDest;

		public CmCryptSimRequest(long handle, long flCtrl, CodeMeter.CMCRYPTSIM cmCryptSim, byte[] pvDest) {
			this.handle = handle;
			this.flCtrl = flCtrl;
			this.cmCryptSim = cmCryptSim;
			this.pvDest = pvDest;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// Request layout is handle, flCtrl, the 88-byte CMCRYPTSIM at 8, a 4-byte cbDest slot
			// at 96, the data at 100 sized from the 4 bytes before it, then 4 reserved bytes. With
			// 16 data bytes it ends at 120.
			return new SerializationItem[] { new SerializationItem(0, "handle", "CMULONGToLong"),
					new SerializationItem(4, "flCtrl", "CMULONGToLong"),
					new SerializationItem(8, "cmCryptSim", "CMCRYPTSIM"),
					new SerializationItem(8 + 88, "cbDest", "CMRESERVED", 4),
					SerializationItem.getArrayVariable(8 + 88 + 4, "pvDest", "CMBYTE", -4,
							"CMULONGToInt"),
					new SerializationItem(8 + 88 + 4 + pvDest.length, "reserved", "CMRESERVED", 4),
					new SerializationItem(8 + 88 + 4 + pvDest.length + 4) };
		}

	}
}
