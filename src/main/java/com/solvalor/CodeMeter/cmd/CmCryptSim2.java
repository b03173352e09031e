/*
 * Performs the same two-path simulated crypt as CmCryptSim, but its parameter block is a
 * CMCRYPTSIM2, serialized as 176 bytes where CmCryptSim uses 88. Modes 0–2 make one direct
 * request. Modes 3–9 process a key block directly, then run CmCrypt.ExecuteIndirectCrypt on the
 * data with optional CRC-32 store and check. Each failure path returns 0, and most of them also
 * set a last-error code.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.DigestCRC32;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.StaticLogger;

public class CmCryptSim2 extends CmCommand {
	private static final CommandId id = CommandId.IdCryptSim2;
	/**
	 * Masked algorithm value in cmBaseCrypt.ctrl that doubles the key-crypt length from 16 to 32
	 * bytes.
	 */
	private static long CM_CRYPT_AES_RID = 0x04000000L;

	/**
	 * Both request and answer reference the caller's pvDest, so its length decides both payload
	 * sizes.
	 */
	public CmCryptSim2(long handle, long flCtrl, CodeMeter.CMCRYPTSIM2 cmCryptSim2, byte[] pvDest) {
		super(id, handle);
		this.reqObject = new CmCryptSim2Request(handle, flCtrl, cmCryptSim2, pvDest);
		this.ansObject = new CmCryptSim2Answer(cmCryptSim2, pvDest);
	}

	/**
	 * Returns cbDest when every step succeeds. Otherwise it returns 0 and in most cases sets a
	 * code: 105 for bad parameters, 203 for a CRC mismatch and 202 for a length mismatch.
	 */
	public static int cmCryptSim2(long handle, long flCtrl, CodeMeter.CMCRYPTSIM2 cmCryptSim2, byte[] pvDest,
			int srcOffset, long cbDest) {
		
		if (null == cmCryptSim2 || pvDest.length < srcOffset + cbDest) {
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		}

		// The mode is flCtrl's low four bits; values from 10 through 15 fall to the
		// parameter-error default.
		long encryptionMode = flCtrl & 0xfL;

		switch ((int) encryptionMode) {
		// plain modes are passed straight through
		case 0:
		case 1:
		case 2: {
			return ExecuteDirectCryptSim2(handle, flCtrl, cmCryptSim2, pvDest, srcOffset, cbDest);
		}

		// the remaining modes derive an intermediate key before encrypting the data
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9: {
			boolean fWithIV;
			boolean fChk;
			
			fWithIV = ((flCtrl & 0x100L) != 0);
			// Modes other than 3 need one 16-byte block beyond any IV, so mode 4 with IV needs 32
			// bytes and mode 6 without IV needs 16. Zero length is always refused.
			if (3L != encryptionMode && cbDest < (fWithIV ? 32 : 16) || 0L == cbDest) {
				CodeMeter.cmSetLastErrorCode(105);
				return 0;
			}
			if (fWithIV && 3L == encryptionMode) {
				CodeMeter.cmSetLastErrorCode(105);
				return 0;
			}

			long cbCrypt = cbDest;

			// store the CRC of the data before it is processed
			if ((cmCryptSim2.cmBaseCrypt.ctrl & 0x20000L) != 0) {
				DigestCRC32 digest = new DigestCRC32();
				// With a zero offset the buffer is hashed in place from index 0; otherwise the
				// range is copied out because update has no offset argument.
				if (srcOffset == 0) {
					digest.update(pvDest, (int)cbCrypt);
				} else {
					byte[] tempArray = new byte[(int)cbCrypt];
					System.arraycopy(pvDest, srcOffset, tempArray, 0, (int)cbCrypt);
					digest.update(tempArray, (int)cbCrypt);
					System.arraycopy(tempArray, 0, pvDest, srcOffset, (int)cbCrypt);
				}
				long crc32 = digest.digestValue();
				cmCryptSim2.cmBaseCrypt.crc = crc32;
			}


			// verify the stored CRC after the data is processed
			fChk = ((cmCryptSim2.cmBaseCrypt.ctrl & 0x10000L) != 0);
			// The CRC flags are stripped before the nested direct requests, which serialize this
			// same parameter block.
			cmCryptSim2.cmBaseCrypt.ctrl &= ~0x30000L;

			byte[] pbInitSubscriber = new byte[48];
			long cbInitSubscriber = pbInitSubscriber.length;
			int algorithm_is_aes = (((cmCryptSim2.cmBaseCrypt.ctrl & 0x7000000L) == CM_CRYPT_AES_RID) ? 1 : 0);

			if (fWithIV) {
				long encode = 0L;
				// The mode's parity picks where the untouched IV sits in the key block and whether
				// the IV request uses control value 0 or 1.
				switch ((int)encryptionMode) {
					case 4:
					case 6:
					case 8:
					{
						encode = 0L;
						System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 0, 16);
						break;
					}
					case 5:
					case 7:
					case 9:
					{
						encode = 1L;
						System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 16, 16);
						break;
					}
					default:
						break;
				}
				// The buffer is 32 bytes so that an AES-length crypt has room, although only 16 IV
				// bytes are filled.
				byte[] pbInitVect = new byte[32];
				System.arraycopy(pvDest, srcOffset, pbInitVect, 0, 16);
				if (ExecuteDirectCryptSim2(handle, encode, cmCryptSim2, pbInitVect, 0, algorithm_is_aes != 0 ? 32 : 16) == 0) {
					StaticLogger.log("CmCryptSim2 failed!");
					return 0;
				}
				// The processed IV goes back into the caller's range and is also copied into the
				// other half of the key block below.
				System.arraycopy(pbInitVect, 0, pvDest, srcOffset, 16);
				if (encode == 0L) {
					System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 16, 16);
				} else {
					System.arraycopy(pvDest, srcOffset, pbInitSubscriber, 0, 16);
				}
				// The last 16 bytes of the 48-byte block come from initKey, which must hold at
				// least 16 bytes.
				System.arraycopy(cmCryptSim2.initKey, 0, pbInitSubscriber, 32, 16);
				// the IV block itself is not part of the indirect crypt
				srcOffset += 16;
				// The indirect crypt skips the IV block, so cbDest 32 with IV processes 16 bytes.
				cbCrypt = cbDest - 16L;
			} else {
				System.arraycopy(cmCryptSim2.initKey, 0, pbInitSubscriber, 0, cmCryptSim2.initKey.length);
				// Without IV the key block is processed starting at index 0, and cbInitSubscriber
				// drops to 16 so only that many bytes reach the indirect crypt.
				if (ExecuteDirectCryptSim2(handle, 0L, cmCryptSim2, pbInitSubscriber, 0, algorithm_is_aes != 0 ? 32 : 16) == 0) {
					StaticLogger.log("CmCryptSim2 failed!");
					return 0;
				}
				cbInitSubscriber = 16L;
			}

			boolean fOk = CmCrypt.ExecuteIndirectCrypt(flCtrl, pbInitSubscriber, cbInitSubscriber, pvDest, srcOffset, cbCrypt);
			if (!fOk) {
				return 0;
			}
			// Undoing the IV shift lets the CRC check and the length check span the full original
			// range.
			if (fWithIV) {
				srcOffset -= 16;
				cbCrypt += 16L;
			}
			if (fChk) {
				DigestCRC32 digest = new DigestCRC32();
				if (srcOffset == 0) {
					digest.update(pvDest, (int)cbCrypt);
				} else {
					byte[] tempArray = new byte[(int)cbCrypt];
					System.arraycopy(pvDest, srcOffset, tempArray, 0, (int)cbCrypt);
					digest.update(tempArray, (int)cbCrypt);
					System.arraycopy(tempArray, 0, pvDest, srcOffset, (int)cbCrypt);
				}
				long crc32 = digest.digestValue();
				// A mismatch reports error 203 after pvDest has already been rewritten.
				if (cmCryptSim2.cmBaseCrypt.crc != crc32) {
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
	 * Unlike the CmCryptSim helper this takes cbDest as a long and narrows it to int for the
	 * scratch buffer. A result of 0 is treated as failure by callers.
	 */
	static int ExecuteDirectCryptSim2(long handle, long flCtrl, CodeMeter.CMCRYPTSIM2 cmCryptSim2,
			byte[] pvDest, int srcOffset, long cbDest)
	{
		byte[] testBuffer = new byte[(int)cbDest];
		System.arraycopy(pvDest, srcOffset, testBuffer, 0, (int) cbDest);
		CmCryptSim2 cmCryptSim2Action = new CmCryptSim2(handle, flCtrl, cmCryptSim2, testBuffer);
		int value = (int) cmCryptSim2Action.execute();
		System.arraycopy(testBuffer, 0, pvDest, srcOffset, (int) cbDest);
		return value;
	}

	public static class CmCryptSim2Answer extends SerializableAnswerObject {

		public CodeMeter.CMCRYPTSIM2 cmCryptSim2;
		public byte[] pvDest;
		private int length;
		
		public CmCryptSim2Answer(CodeMeter.CMCRYPTSIM2 cmCryptSim2, byte[] pvDest) {
			this.cmCryptSim2 = cmCryptSim2;
			this.pvDest = pvDest;
			length = pvDest.length;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// The answer is a return value, the 176-byte CMCRYPTSIM2 at 4, then length data bytes;
			// 32 data bytes end at 212.
			return new SerializationItem[] { 
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				new SerializationItem(4, "cmCryptSim2", "CMCRYPTSIM2"),			
				new SerializationItem(4 + 176, "pvDest", "CMBYTE", length),
				new SerializationItem(4 + 176 + length)
			};
		}

	}

	public static class CmCryptSim2Request extends SerializableRequestObject {

		public long flCtrl;
		public CodeMeter.CMCRYPTSIM2 cmCryptSim2;
		public byte[] pvDest;

		public CmCryptSim2Request(long handle, long flCtrl, CodeMeter.CMCRYPTSIM2 cmCryptSim2, byte[] pvDest) {
			this.handle = handle;
			this.flCtrl = flCtrl;
			this.cmCryptSim2 = cmCryptSim2;
			this.pvDest = pvDest;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// Same request layout as CmCryptSim with a 176-byte block: the cbDest slot is at 184,
			// the data at 188 and 4 reserved bytes after the data.
			return new SerializationItem[] { 
				new SerializationItem(0, "handle", "CMULONGToLong"),
				new SerializationItem(4, "flCtrl", "CMULONGToLong"),	
				new SerializationItem(8, "cmCryptSim2", "CMCRYPTSIM2"),	
				new SerializationItem(8 + 176, "cbDest", "CMRESERVED", 4),
				SerializationItem.getArrayVariable(8 + 176 + 4, "pvDest", "CMBYTE", -4, "CMULONGToInt"),
				new SerializationItem(8 + 176 + 4 + pvDest.length, "reserved", "CMRESERVED", 4),
				new SerializationItem(8 + 176 + 4 + pvDest.length + 4)
			};
		}

	}

}
