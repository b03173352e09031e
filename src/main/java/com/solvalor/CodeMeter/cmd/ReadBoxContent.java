/*
 * Parses a serialized box content buffer into CMBOXENTRY2 records, one per product item, each
 * carrying the fields of its firm item. QueryFirmItemList walks the firm items. For each one it
 * decodes the 20-byte FirmItemBase header and the UTF-16LE text, passes over the enable block
 * table and then the enable lookup table, and calls QueryProductItem once per product item.
 * QueryProductItem reads option bytes and steps over each with GetProductItemOptionSize. The
 * cursor moves between these methods in a one-element int array, so each callee writes back how
 * far it read. The nested classes decode fixed little field layouts at offset 0 with SR_Base, and
 * Convert maps raw dependency bits and license data to output values.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.CodeMeter.CMBOXENTRY2;
import com.solvalor.CodeMeter.CodeMeter.CMENABLING_ENABLEBLOCKITEM_LIST;
import com.solvalor.CodeMeter.CodeMeter.CMENABLING_ENABLELOOKUPENTRY;
import com.solvalor.CodeMeter.CodeMeter.CMENABLING_SIMPLEPIN_LIST;
import com.solvalor.CodeMeter.CodeMeter.CMENABLING_TIMEPIN_LIST;
import com.solvalor.CodeMeter.CodeMeter.CMENTRYDATA;
import com.solvalor.CodeMeter.CodeMeter.CMTIME;
import com.solvalor.CodeMeter.CodeMeter.CMUSAGEPERIOD;
import com.solvalor.CodeMeter.CodeMeter.CMVERSION;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.SR_Base;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

class ReadBoxContent {
	
	/**
	 * Has the same value 0x80 as EPD_TYPE_CTSKI_IFI. The type check in GetLicenseQ therefore
	 * accepts the same entries that the CTSKI_IFI branch of QueryProductItem handles.
	 */
	private final static int EPD_TYPE_LICENSEQUANTITY = 0x80;
	/**
	 * Four-byte signature compared with bytes 4 to 7 of an extended protected data option, which
	 * are the first four data bytes. Either this or the next signature admits a license quantity.
	 */
	private static final byte[] EPD128_SIGNATURE_OLD					= { 'c', 'm', 'n', 'w' }; // Old Network Counter signature (not Document)
	private static final byte[] EPD128_SIGNATURE_1_TRIPLE_MODE_REDUNDANCY			= { 'c', 'm', 'l', 1 };
	private final static int EPD_TYPE_CTSKI_IFI = 0x80;
	private final static int EPD_TYPE_CLIENTDATA = 0x82;
	/**
	 * Has the same value 0x83 as EPD_TYPE_CLIENTCHECKOUT. Only this name is used as a case label
	 * in QueryProductItem, since two labels with one value in a switch do not compile.
	 */
	private final static int EPD_TYPE_HARDWARE_INFO_IFI = 0x83;
	private final static int EPD_TYPE_CLIENTCHECKOUT = 0x83;
	private final static int EPD_TYPE_SERVERITEMS = 0x84;
	private final static int EPD_TYPE_SERVERMANAGE = 0x85;
	private final static int EPD_TYPE_LINGERTIME = 0x86;
	private final static int EPD_TYPE_MINIMUM_RUNTIME_VERSION = 0x87;
	private final static int EPD_TYPE_COLI = 0xfa;

	public ReadBoxContent() {
	}

    /**
	 * Get the size of the ProductItem (not extended).
     * @param byte[] serializedEntry (serialized entry.)
     * @param int position (at which to start reading.)
     * @return long size (of ProductItem.)
     **/
	public static long GetProductItemOptionSize(byte[] serializedEntry, int position) {
		return GetProductItemOptionSize(serializedEntry, position, false);
	}

    /**
	 * Get the size of the ProductItem.
     * @param byte[] serializedEntry (serialized entry.)
     * @param int position (at which to start reading.)
     * @param boolean extended (true if extended, otherwise false).
     * @return long size (of ProductItem.)
     **/
	public static long GetProductItemOptionSize(byte[] serializedEntry, int position, boolean extended) {
		// The low nibble of the option byte selects the layout, and the high three bits are
		// dependency flags that do not affect size. The result is the total byte count of the
		// option, header included. Example: a Text option with a character count of 5 takes 3 + 2
		// * 5 = 13 bytes. That is one option byte, a 2-byte count and 10 bytes of UTF-16 text.
		long epdSize;

		// Reading past the end yields 0, so a caller that adds the result to its cursor does not
		// move.
		if (position >= serializedEntry.length) {
			return 0;
		}

		byte option = serializedEntry[position];

		if (option == 0xe0) {
			return 1;
		}

		epdSize = 0;
		// Masking with 0x0f drops the dependency bits. For example 0x2f and 0xaf both size as a
		// product code option of 5 bytes.
		switch ((option & 0x0f)) {
		case 0x0: // END
			epdSize = 1;
			break;
		case 0x2: // Text
			// The stored count is in characters, and each character takes two bytes after the
			// 3-byte header.
			epdSize = 3 + 2 * SR_Base.getUint16Value(serializedEntry, position + 1);
			break;
		case 0x3: // User Data
			epdSize = 3 + SR_Base.getUint16Value(serializedEntry, position + 1);
			break;
		case 0x4: // Extended Protected Data
			// The layout is an option byte, a type byte, then a 16-bit data length at +2, so the
			// header is 4 bytes. Example: a length of 6 gives 10 bytes.
			epdSize = 4 + SR_Base.getUint16Value(serializedEntry, position + 2);
			break;
		case 0x5: // Protected Data
			epdSize = 3 + SR_Base.getUint16Value(serializedEntry, position + 1);
			break;
		case 0x6:
		case 0xd:
			// Shares the extended protected data layout with the length at +2. QueryProductItem
			// reads option 0xd as a type byte at +1 and two 4-byte times at +3 and +7.
			epdSize = 4 + SR_Base.getUint16Value(serializedEntry, position + 2);
			break;
		case 0x7: // Secret Data
			// A fixed 4 bytes: QueryProductItem reads only the single byte at +1 of these.
			epdSize = 4;
			break;
		case 0x8:
			if(extended){
				//Hidden Data DataSize does not include the 4-bytes header
				epdSize = 10 + SR_Base.getUint16Value(serializedEntry, position + 4) - 4;
			} else{
				// In non-extended mode only the 4-byte header is counted, matching the secret data
				// case.
				epdSize = 4;
			}
			break;				
		case 0x9: // Usage Period
			// One option byte, a 4-byte start time at +1 and a 4-byte period at +5. These are the
			// offsets QueryProductItem reads.
			epdSize = 9;
			break;
		case 0xa:
		case 0xc:
		case 0xb:
		case 0xe:
		case 0xf: // ExpirationTime, UnitCounter, ActivationTime, FeatureMap, Product Code
			// One option byte followed by a single 4-byte value read at +1.
			epdSize = 5;
			break;
		default:
			// Only nibble 0x1 reaches here, and epdSize stays 0. QueryProductItem throws for that
			// nibble before it asks for the size.
			StaticLogger.log("unknown Product Item Option " + Byte.valueOf(option).toString());
			break;
		}
		return epdSize;
	}
	
    @Deprecated
	/**
	 * Query the enable block table.
     * @param byte[] serializedEntry (serialized entry.)
     * @param int position (at which to start reading.)
     * @param CMENABLING_ENABLEBLOCKITEM_LIST[] enableBlockList (return-value.)
     * @return number of enable block items read.
     * @throws CmException
     **/
	public static long QueryEnableBlockTable(byte[] serializedEntry, int position, CMENABLING_ENABLEBLOCKITEM_LIST[] enableBlockList) throws CmException {
		CMENABLING_ENABLEBLOCKITEM_LIST[] ret = new CMENABLING_ENABLEBLOCKITEM_LIST[0];

		List<CMENABLING_ENABLEBLOCKITEM_LIST> enableBlockItems = new ArrayList<CMENABLING_ENABLEBLOCKITEM_LIST>();

		// Each block starts with a 16-bit option whose top bit marks a present item. The first
		// value without that bit is the end marker, and its 2 bytes are stepped over. This
		// overload maps only type 0x00, and any other type sets last error code 215 and throws
		// RuntimeException.
		do {
			int currentOption = SR_Base.getUint16Value(serializedEntry, position);
			if ((currentOption & (1 << 15)) == 0) {
				position += 2;
				break;
			}

			EnableBlockItem block = new EnableBlockItem();

			// The remaining buffer is copied so that EnableBlockItem.Set can parse from offset 0.
			// The copy costs time in proportion to the rest of the buffer for every item.
			byte[] tmp = new byte[serializedEntry.length - position];
			System.arraycopy(serializedEntry, position, tmp, 0, serializedEntry.length - position);

			block.Set(tmp);

			CMENABLING_ENABLEBLOCKITEM_LIST cmBlock = new CMENABLING_ENABLEBLOCKITEM_LIST();
			cmBlock.option = block.musOption;
			cmBlock.index = (short) block.mbIndex;
			cmBlock.type = (short) block.mbType;

			switch (block.mbType) {
			case /* CMENABLING_SIMPLEPIN_COMMAND */0x00:
				CMENABLING_SIMPLEPIN_LIST simplePinList = new CMENABLING_SIMPLEPIN_LIST();
				simplePinList.cbEnableAccessCode = (short) block.getMebl().getMeblsp().mcbEnableAccessCode;
				cmBlock.enablingListType = simplePinList;
				break;
			default:
				StaticLogger.log("unknown Enable Type " + block.mbType);
				CodeMeter.cmSetLastErrorCode(215);
				throw new RuntimeException();
			}

			// After the 4-byte header of option, index and type, the first two bytes give mcb, and
			// the next item starts 4 + mcb bytes later.
			position += 4;
			position += block.getMebl().mcb;

			enableBlockItems.add(cmBlock);
		} while (true);

		ret = enableBlockItems.toArray(ret);
		return enableBlockItems.size();
	}

    /**
	 * Query the enable block table (not deprecated).
     * @param byte[] serializedEntry (serialized entry.)
     * @param int[] position (at which to start reading.)
     * @param CMENABLING_ENABLEBLOCKITEM_LIST[] enableBlockList (return-value.)
     * @return number of enable block items read.
     * @throws CmException
     **/
	public static long QueryEnableBlockTable(byte[] serializedEntry, int[] position, CMENABLING_ENABLEBLOCKITEM_LIST[] enableBlockList) throws CmException {
		// The cursor is kept in a local copy and written back to position[0] only after the end
		// marker is passed. An exception thrown for an unknown type therefore leaves the caller's
		// cursor where it was.
		int positionValue = position[0];
		CMENABLING_ENABLEBLOCKITEM_LIST[] ret = new CMENABLING_ENABLEBLOCKITEM_LIST[0];

		List<CMENABLING_ENABLEBLOCKITEM_LIST> enableBlockItems = new ArrayList<CMENABLING_ENABLEBLOCKITEM_LIST>();

		do {
			int currentOption = SR_Base.getUint16Value(serializedEntry, positionValue);
			// Example: an option of 0x8001 has bit 15 set and is parsed as a block, while 0x0000
			// ends the table and consumes 2 bytes.
			if ((currentOption & (1 << 15)) == 0) {
				positionValue += 2;
				break;
			}

			EnableBlockItem block = new EnableBlockItem();

			byte[] tmp = new byte[serializedEntry.length - positionValue];
			System.arraycopy(serializedEntry, positionValue, tmp, 0, serializedEntry.length - positionValue);

			// Set splits off musOption, mbIndex and mbType and keeps the rest of the copied buffer
			// as payload. getMebl then reads mcb from the first two payload bytes.
			block.Set(tmp);

			CMENABLING_ENABLEBLOCKITEM_LIST cmBlock = new CMENABLING_ENABLEBLOCKITEM_LIST();

			cmBlock.option = block.musOption;
			cmBlock.index = (short) block.mbIndex;
			cmBlock.type = (short) block.mbType;

			switch (block.mbType) {
			case /* CMENABLING_SIMPLEPIN_COMMAND */0x00:
				CMENABLING_SIMPLEPIN_LIST simplePinList = new CMENABLING_SIMPLEPIN_LIST();
				// The simple-pin access code count is the first byte after mcb in the Ebl payload.
				simplePinList.cbEnableAccessCode = (short) block.getMebl().getMeblsp().mcbEnableAccessCode;
				cmBlock.enablingListType = simplePinList;
				break;
			// Types 0x10 and 0x30 are read with the time-pin layout. That layout is a 4-byte
			// disable time, a 1-byte access code length, a 2-byte character count, the code bytes
			// and then UTF-16LE text.
			case 0x10:
			case 0x30:
				CMENABLING_TIMEPIN_LIST timePinList = new CMENABLING_TIMEPIN_LIST();

				timePinList.disableTime = block.getMebl().getMebltp().DisableTime;
				// The text as the time pin parsed it, behind the enable access code.
				timePinList.mausText = block.getMebl().getMebltp().Text;
				cmBlock.enablingListType = timePinList;
				break;
			default:
				StaticLogger.log("unknown Enable Type " + block.mbType);
				CodeMeter.cmSetLastErrorCode(215);
				throw new RuntimeException();
			}

			// Example: an mcb of 8 moves the cursor 12 bytes to the next item's option word.
			positionValue += 4;
			positionValue += block.getMebl().mcb;

			enableBlockItems.add(cmBlock);
		} while (true);

		ret = enableBlockItems.toArray(ret);
		position[0] = positionValue;
		return enableBlockItems.size();
	}

    @Deprecated
	/**
	 * Query the enable lookup table.
     * @param byte[] serializedEntry (serialized entry.)
     * @param int position (at which to start reading.)
     * @param CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable (return-value.)
     * @return number of enable lookup entries read.
     **/
	public static long QueryEnableLookupTable(byte[] serializedEntry, int position, CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable) {
		CMENABLING_ENABLELOOKUPENTRY[] ret = new CMENABLING_ENABLELOOKUPENTRY[0];

		List<CMENABLING_ENABLELOOKUPENTRY> lst = new ArrayList<CMENABLING_ENABLELOOKUPENTRY>();

		// The bound guarantees two readable bytes for the option word. Without a zero-topped end
		// word the loop stops only when fewer than two bytes remain.
		while (position <= serializedEntry.length - 2) {
			int currentOption = SR_Base.getUint16Value(serializedEntry, position);
			if ((currentOption & (1 << 15)) == 0) {
				break;
			}

			// Each lookup entry is exactly 5 bytes: a 2-byte option and three single bytes. That
			// is why the cursor steps by 5.
			EnableLookupEntry epd = new EnableLookupEntry();

			byte[] tmp = new byte[serializedEntry.length - position];
			System.arraycopy(serializedEntry, position, tmp, 0, serializedEntry.length - position);

			epd.Set(tmp);

			CMENABLING_ENABLELOOKUPENTRY enablingLookupEntry = Convert.ConvertELT(epd);

			position += 5;
			lst.add(enablingLookupEntry);
		}

		position += 2; // skip end option

		ret = lst.toArray(ret);
		if (enableLookupTable != null) {
			// The result is copied into the caller's array only up to the shorter of the two
			// lengths, and a null array is skipped. The returned count is the full number read, so
			// a caller can size its array.
			System.arraycopy(ret, 0, enableLookupTable, 0, Math.min(ret.length, enableLookupTable.length));
		}

		return lst.size();
	}
	
	/**
	 * Query the enable lookup table. (not deprecated)
     * @param byte[] serializedEntry (serialized entry.)
     * @param int[] position (at which to start reading.)
     * @param CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable (return-value.)
     * @return number of enable lookup entries read.
     **/
	public static long QueryEnableLookupTable(byte[] serializedEntry, int[] position, CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable) {
		// Same walk as the overload above, but the final cursor, end word included, goes back
		// through position[0].
		int positionValue = position[0];
		
		CMENABLING_ENABLELOOKUPENTRY[] ret = new CMENABLING_ENABLELOOKUPENTRY[0];

		List<CMENABLING_ENABLELOOKUPENTRY> lst = new ArrayList<CMENABLING_ENABLELOOKUPENTRY>();

		while (positionValue <= serializedEntry.length - 2) {
			int currentOption = SR_Base.getUint16Value(serializedEntry, positionValue);
			if ((currentOption & (1 << 15)) == 0) {
				break;
			}

			EnableLookupEntry epd = new EnableLookupEntry();

			byte[] tmp = new byte[serializedEntry.length - positionValue];
			System.arraycopy(serializedEntry, positionValue, tmp, 0, serializedEntry.length - positionValue);

			epd.Set(tmp);

			CMENABLING_ENABLELOOKUPENTRY enablingLookupEntry = Convert.ConvertELT(epd);

			positionValue += 5;
			lst.add(enablingLookupEntry);
		}

		positionValue += 2; // skip end option

		ret = lst.toArray(ret);
		// Example: if 4 entries are read into an array of length 2, only the first 2 are stored
		// and the method still returns 4.
		if (enableLookupTable != null) {
			System.arraycopy(ret, 0, enableLookupTable, 0, Math.min(ret.length, enableLookupTable.length));
		}
		position[0] = positionValue;
		return lst.size();
	}

    /**
	 * Query the product item.
     * @param byte[] serializedEntry (serialized entry.)
     * @param int[] position (at which to start reading.)
     * @param CMBOXENTRY2 boxEntry (containing all the information.)
     * @param CMENTRYDATA[] entryData (contains the data.)
     * @param CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable (lookup table.)
     * @param boolean extended (whether extended or not).
     * @return boolean (true if a product item was read, false at the end of the product item list).
     * @throws CmException
     **/
	public static boolean QueryProductItem(byte[] serializedEntry, int[] position, CMBOXENTRY2 boxEntry, CMENTRYDATA[] entryData, CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable, boolean extended) throws CmException {
		// Reads one product item starting at position[0] into boxEntry. It returns false at the
		// zero terminator of the product list, and true once the item's END option byte is
		// reached.
		int positionValue = position[0];
		boolean retVal = true;
		CMENTRYDATA[] ret = new CMENTRYDATA[0];
		CMENABLING_ENABLELOOKUPENTRY[] lookupTable = new CMENABLING_ENABLELOOKUPENTRY[0];

		List<CMENTRYDATA> epdLst = new ArrayList<CMENTRYDATA>();
		int pi;

		// A product item reference of 0 terminates the list. Its 2 bytes are consumed and the new
		// cursor is published before returning false.
		if ((pi = SR_Base.getUint16Value(serializedEntry, positionValue)) == 0) {
			retVal = false;
			positionValue += 2;
			position[0] = positionValue;
			return retVal;
		} else {
			boxEntry.productItemRef = pi;

			positionValue += 2;

			int[] fix = new int[1];
			fix[0] = positionValue;
			// lookupTable has length 0, so this call only moves the cursor past the lookup table.
			// The entries are counted but not kept.
			QueryEnableLookupTable(serializedEntry, fix, lookupTable);
			positionValue = fix[0];

			// The cursor is not advanced here, so the loop below reads this same option again. If
			// its low nibble is 0xf, case 0xf sets productCode and its dependency flag as well.
			boxEntry.productCode = SR_Base.getUint32Value(serializedEntry, positionValue + 1);
			boxEntry.setPios |= GlobalEntryOption.Productcode.toInt();
		}

		// Each pass decodes one option and then steps over it. The loop ends only through the END
		// case or an exception.
		do {
			int currentOption = serializedEntry[positionValue];
			// The top three bits are dependency flags. Example: option byte 0xaf gives dependency
			// 0xa0, which GetDependencyFlag maps to Fuc | Data = 3, and low nibble 0xf, the
			// product code.
			int dependency = (currentOption & 0xe0);
			// an option byte of 0xe0 carries no data and is only skipped
			boolean skipOption = currentOption == (byte) 0xe0;
			// The low nibble is taken after the dependency so that both come from the same raw
			// byte.
			currentOption &= 0xf;
			CMENTRYDATA entry = new CMENTRYDATA();

			if (!skipOption) {
				switch (currentOption) {
				// END is a single byte. The cursor after it is published so that the next call
				// starts on the next product item reference.
				case 0x0: // END
					positionValue++;
					ret = epdLst.toArray(ret);
					position[0] = positionValue;
					return retVal;
				case 0x2: // Text
				{
					// setPios collects GlobalEntryOption2 bits, while ctrl uses GlobalEntryOption.
					// For this and the other shared options both enums use the same bit values.
					boxEntry.setPios |= GlobalEntryOption2.Text.toInt();
					entry.ctrl = GlobalEntryOption.Text.toInt();
					int len = SR_Base.getUint16Value(serializedEntry, positionValue + 1);
					entry.data = new byte[len];
					System.arraycopy(serializedEntry, positionValue + 3, entry.data, 0, len);
					entry.dependency = Convert.GetDependencyFlag((byte) dependency);
					break;
				}
				case 0x3: // User Data
				{
					boxEntry.setPios |= GlobalEntryOption2.UserData.toInt();
					entry.ctrl = GlobalEntryOption.UserData.toInt();
					int len = SR_Base.getUint16Value(serializedEntry, positionValue + 1);
					entry.data = new byte[len];
					System.arraycopy(serializedEntry, positionValue + 3, entry.data, 0, len);
					entry.dependency = Convert.GetDependencyFlag((byte) dependency);
					break;
				}
				case 0x4: // Extended Protected Data
				{
					// ctrl holds the extended protected data bit and, in bits 16 to 23, the EPD
					// type. The block at the end of this case then sets ctrl again from the
					// unsigned type byte.
					boxEntry.setPios |= CodeMeter.CM_BE_EXTPROTDATA;
					entry.ctrl = CodeMeter.CM_BE_EXTPROTDATA;
					entry.ctrl |= (long) serializedEntry[positionValue + 1] << 16;
					// The data starts at +4, after the option, type and 2-byte length, so the data
					// offsets below are +4 lower than the buffer offsets.
					int len = SR_Base.getUint16Value(serializedEntry, positionValue + 2);
					int epdType = SR_Base.getUint8Value(serializedEntry, positionValue + 1);
					switch (epdType) {
					case EPD_TYPE_CTSKI_IFI:
						byte[] epdSig = Arrays.copyOfRange(serializedEntry, positionValue + 4, positionValue + 8);
						// A quantity is taken only when the first four data bytes match one of the
						// two signatures and the data length is 6 or 16. Length 6 holds a 16-bit
						// count at +8 and length 16 a 32-bit count at +8.
						if ((Arrays.equals(EPD128_SIGNATURE_OLD, epdSig) || Arrays.equals(EPD128_SIGNATURE_1_TRIPLE_MODE_REDUNDANCY, epdSig))
								&& (len == 6 || len == 16)) {

							if (len == 6) {
								boxEntry.setPios |= CodeMeter.CM_BE_LICENSEQUANTITY;
								boxEntry.dependencyLQ = (short) Convert.GetDependencyFlag((byte) dependency);
								boxEntry.licenseQuantity = SR_Base.getUint16Value(serializedEntry, positionValue + 8);
							} else if (len == 16) {
								boxEntry.setPios |= CodeMeter.CM_BE_LICENSEQUANTITY;
								boxEntry.dependencyLQ = (short) Convert.GetDependencyFlag((byte) dependency);
								boxEntry.licenseQuantity = SR_Base.getUint32Value(serializedEntry, positionValue + 8);
							}
						}
						break;
					case EPD_TYPE_CLIENTDATA: // Nethernet Lease Entry
						// Types 0x82, 0x84, 0x86, 0x87 and 0xfa each add their own setPios bit.
						// Types 0x83 and 0x85 rely only on the extended protected data bit set
						// above.
						boxEntry.setPios |= CodeMeter.CM_BE_BORROWCLIENT;
						break;
					case EPD_TYPE_HARDWARE_INFO_IFI:
						break;
					case EPD_TYPE_SERVERITEMS: // Nethernet Checkout Entry
					{
						boxEntry.setPios |= CodeMeter.CM_BE_BORROWSERVER;
						break;
					}
					case EPD_TYPE_SERVERMANAGE:
						break;
					case EPD_TYPE_LINGERTIME: {// Entry Option: NetCounter Lingertime
						boxEntry.setPios |= CodeMeter.CM_BE_LINGERTIME;
						boxEntry.dependencyLT = (short) Convert.GetDependencyFlag((byte)dependency);
						// The linger time is the 32-bit value at +8, which is the fifth data byte.
						boxEntry.lingerTime = SR_Base.getUint32Value(serializedEntry, positionValue + 8);
						break;
					}
					case EPD_TYPE_MINIMUM_RUNTIME_VERSION: {// Entry Option: Minimum Runtime Version
						boxEntry.setPios |= CodeMeter.CM_BE_MINIMUMVERSION;
						boxEntry.dependencyMV = (short) Convert.GetDependencyFlag((byte)dependency);
						// The version and subversion are single bytes at +8 and +9, and the build
						// is the 16-bit value at +10.
						byte version = SR_Base.getUint8ValueToByte(serializedEntry, positionValue + 8);
						byte subVersion = SR_Base.getUint8ValueToByte(serializedEntry, positionValue + 9);
						short build = (short)SR_Base.getUint16Value(serializedEntry, positionValue + 10);
						boxEntry.minimumRuntimeVersion = new CMVERSION();
						boxEntry.minimumRuntimeVersion.version = version;
						boxEntry.minimumRuntimeVersion.subVersion = subVersion;
						boxEntry.minimumRuntimeVersion.build = build;
						break;
					}
					case EPD_TYPE_COLI:
						boxEntry.setPios |= CodeMeter.CM_BE_COLI;
						break;
					default:
						boxEntry.setPios |= CodeMeter.CM_BE_EXTPROTDATA;
						break;
					}
					if (entry != null) {
						// The entry keeps a copy of the raw EPD data, and ctrl becomes the
						// GlobalEntryOption bit 0x40 with the unsigned type in bits 16 to 23. For
						// type 0x80 that is exactly what GetLicenseQ tests.
						entry.ctrl = GlobalEntryOption.ExtendedProtectedData.toInt();
						entry.ctrl |= (long) SR_Base.getUint8Value(serializedEntry, positionValue + 1) << 16;
						entry.data = new byte[len];
						System.arraycopy(serializedEntry, positionValue + 4, entry.data, 0, len);
						entry.dependency = Convert.GetDependencyFlag((byte) dependency);

						switch (epdType) {
						case EPD_TYPE_CTSKI_IFI: // Network Counter
						{
							// GetLicenseQ returns 0 for any entry it does not accept, so only a
							// positive result replaces licenseQuantity.
							long lq = Convert.GetLicenseQ(entry, false);
							if (lq > 0) {
								StaticLogger.log(Level.FINEST, "EPD is a Network Counter with " + lq + " licenses!");
								boxEntry.licenseQuantity = lq;
							}
							break;
						}
						default:
							break;
						}
					}
					break;
				}
				case 0x5: // Protected Data
				{
					// Protected data uses a 3-byte header with the length at +1, so the data
					// begins at +3.
					boxEntry.setPios |= GlobalEntryOption2.ProtectedData.toInt();
					entry.ctrl = GlobalEntryOption.ProtectedData.toInt();
					int len = SR_Base.getUint16Value(serializedEntry, positionValue + 1);
					entry.data = new byte[len];
					System.arraycopy(serializedEntry, positionValue + 3, entry.data, 0, len);
					entry.dependency = Convert.GetDependencyFlag((byte) dependency);
					break;
				}
				// Nothing is decoded. An entry with default fields is still added, and the cursor
				// steps by 4 plus the length at +2.
				case 0x6: // Reserved
					break;
				case 0x7: // Secret Data
					// Only the byte at +1 is kept, in ctrl bits 16 to 23. No data bytes are copied
					// for secret data.
					boxEntry.setPios |= GlobalEntryOption2.SecretData.toInt();
					entry.ctrl = GlobalEntryOption.SecretData.toInt();
					entry.ctrl |= (long) SR_Base.getUint8Value(serializedEntry, positionValue + 1) << 16;
					entry.dependency = Convert.GetDependencyFlag((byte) dependency);
					break;
				case 0x8: // Hidden Data - Secret Data
					// Like secret data, only the byte at +1 is kept. In extended mode the cursor
					// still steps over the hidden payload.
					boxEntry.setPios |= GlobalEntryOption2.HiddenData.toInt();
					entry.ctrl = GlobalEntryOption.HiddenData.toInt();
					entry.ctrl |= (long) SR_Base.getUint8Value(serializedEntry, positionValue + 1) << 16;
					entry.dependency = Convert.GetDependencyFlag((byte) dependency);
					break;
				case 0x9: // Usage Period
				{
					boxEntry.setPios |= GlobalEntryOption2.UsagePeriod.toInt();
					entry.ctrl = GlobalEntryOption.UsagePeriod.toInt();

					int size = 20;

					CMUSAGEPERIOD usageP = new CMUSAGEPERIOD();
					// Both times are 4-byte values converted by the CMULONGToCMTIME serializer,
					// with the start at +1 and the period at +5.
					usageP.cmStartTime = (CMTIME) SerializationManager.getSerializerFor("CMULONGToCMTIME").deserialize(serializedEntry, positionValue + 1);
					usageP.period = SR_Base.getUint32Value(serializedEntry, positionValue + 5);
					// The period is re-serialized in CMUSAGEPERIOD form and its first 20 bytes
					// become entry.data. The serialized form must be at least 20 bytes, or the
					// copy below throws IndexOutOfBoundsException.
					byte[] bytes = SerializationManager.serialize(usageP, "CMUSAGEPERIOD");

					entry.data = new byte[size];
					System.arraycopy(bytes, 0, entry.data, 0, size);
					entry.dependency = Convert.GetDependencyFlag((byte) dependency);

					boxEntry.usagePeriodLifeTime = usageP.period;
					boxEntry.usagePeriodStartTime = usageP.cmStartTime;
					break;
				}
				case 0xa: // Expiration Time
					// The expiration and activation times are 4-byte values at +1 converted to
					// CMTIME by the named serializer.
					boxEntry.expirationTime = (CMTIME) SerializationManager.getSerializerFor("CMULONGToCMTIME").deserialize(serializedEntry, positionValue + 1);
					boxEntry.setPios |= GlobalEntryOption2.ExpirationTime.toInt();
					boxEntry.dependencyET = (short) Convert.GetDependencyFlag((byte) dependency);
					break;
				case 0xb: // Activation Time
					boxEntry.activationTime = (CMTIME) SerializationManager.getSerializerFor("CMULONGToCMTIME").deserialize(serializedEntry, positionValue + 1);
					boxEntry.setPios |= GlobalEntryOption2.ActivationTime.toInt();
					boxEntry.dependencyAT = (short) Convert.GetDependencyFlag((byte) dependency);
					break;
				case 0xc: // Unit Counter
					boxEntry.unitCounter = SR_Base.getUint32Value(serializedEntry, positionValue + 1);
					boxEntry.setPios |= GlobalEntryOption2.UnitCounter.toInt();
					boxEntry.dependencyUC = (short) Convert.GetDependencyFlag((byte) dependency);
					break;
				case 0xd: // Maintenance Period
					// Only sub-type 0x80 at +1 is decoded, with start and end times at +3 and +7.
					// Other sub-types are stepped over using the length at +2 without setting any
					// field.
					if ((serializedEntry[positionValue + 1] & 0xFF) == 0x80) {
						boxEntry.setPios |= GlobalEntryOption2.MaintenancePeriod.toInt();
						boxEntry.dependencyMP = (short) Convert.GetDependencyFlag((byte) dependency);
						boxEntry.maintenancePeriodStart = (CMTIME) SerializationManager.getSerializerFor("CMULONGToCMTIME").deserialize(serializedEntry, positionValue + 3);
						boxEntry.maintenancePeriodEnd = (CMTIME) SerializationManager.getSerializerFor("CMULONGToCMTIME").deserialize(serializedEntry, positionValue + 7);
					}
					break;
				case 0xe: // Feature Map
					boxEntry.featureMap = SR_Base.getUint32Value(serializedEntry, positionValue + 1);
					boxEntry.setPios |= GlobalEntryOption2.FeatureMap.toInt();
					boxEntry.dependencyFM = (short) Convert.GetDependencyFlag((byte) dependency);
					break;
				case 0xf: // Product Code
					boxEntry.productCode = SR_Base.getUint32Value(serializedEntry, positionValue + 1);
					boxEntry.setPios |= GlobalEntryOption2.Productcode.toInt();
					boxEntry.dependencyPC = (short) Convert.GetDependencyFlag((byte) dependency);
					break;
				default:
					// This is reached only for nibble 0x1. The CmException propagates before
					// position[0] is written, so the caller's cursor still points at this product
					// item.
					StaticLogger.log("unknown Product Item Option " + (currentOption));
					throw new CmException(215);
				}
			}

			// A skipped 0xe0 byte has low nibble 0, so GetProductItemOptionSize sizes it as 1 and
			// the cursor moves one byte.
			positionValue += (int) GetProductItemOptionSize(serializedEntry, positionValue, extended);// increase position

			// Every option that does not end the item adds an entry to epdLst, including skipped
			// and reserved options.
			epdLst.add(entry);

		} while (true);
	}
	
	/**
	 * Packs a version into one long value. The version goes in bits 24 to 31, the subversion in
	 * bits 16 to 23 and the build in the low 16 bits. Example: version 6, subversion 90, build
	 * 1234 gives 0x065A04D2.
	 */
	private static long CmBuildVersion(byte version, byte subVersion, short build){
		long ret = 0;
		ret |= ((version & 0xff) << 24);
		ret |= ((subVersion & 0xff) << 16);
		long tmpBuild = 0xffff & ((long)build);
		ret |= tmpBuild;
		return ret;
	}

	/**
	 * Fill an array with the given list boxentries.
     * @param byte[] serializedEntry (serialized entry.)
     * @param int position (at which to start reading.)
     * @param CMBOXENTRY2[] boxEntries (return-value).
     * @param boolean extended (whether extended or not).
     * @return int list size (read).
     * @throws CmException
     **/
	public static int QueryFirmItemList(byte[] serializedEntry, int position, CMBOXENTRY2[] boxEntries, boolean extended) throws CmException {
		// headerPadding is also passed as the extended flag to QueryProductItem, so option sizes
		// here use the non-extended hidden data size.
		boolean headerPadding = false;
		List<FirmItemBase> lstFirmitems = new ArrayList<FirmItemBase>();
		List<CMBOXENTRY2> lstBoxentries = new ArrayList<CMBOXENTRY2>();
		List<CMENTRYDATA> lstEntrydata = new ArrayList<CMENTRYDATA>();
		List<CMENABLING_ENABLELOOKUPENTRY> lstEnablelookups = new ArrayList<CMENABLING_ENABLELOOKUPENTRY>();

		// The first two bytes of the buffer precede the first firm item and are stepped over.
		position += 2;
		if (headerPadding) {
			position += 3 * 6;
		}

		// Firm items follow one another until a 16-bit reference of 0.
		for (Integer firmItemRef; (firmItemRef = SR_Base.getUint16Value(serializedEntry, position)) != null && firmItemRef.intValue() != 0;) {
			FirmItemBase firm = new FirmItemBase();
			byte[] tmp = new byte[serializedEntry.length - position];
			System.arraycopy(serializedEntry, position, tmp, 0, serializedEntry.length - position);
			firm.Set(tmp);

			CMBOXENTRY2 entry = new CMBOXENTRY2();
			entry.firmCode = firm.muFirmCode;
			// Bit 0 of musType sets fiCtrl bit 1, and bit 15 sets fiCtrl 0x8000. Example: a
			// musType of 0x8001 gives a fiCtrl of 0x8001.
			entry.fiCtrl = ((firm.musType & 1) != 0) ? (/* CM_FIRMITEM_FLAG|CM_FIRMITEM_LOCKED_FLAG */1L) : 0;
			if ((firm.musType & 0x8000) != 0) {
				entry.fiCtrl |= /* CM_FIRMITEM_PROTECTED_FLAG */0x8000L;
			}

			entry.firmAccessCounter = (short) firm.musFirmAccessCounter;
			entry.firmUpdateCounter = firm.muFirmUpdateCounter;
			entry.firmPreciseTime = firm.muFirmPreciseTime;

			position += 20;
			try {
				// mcchText counts UTF-16LE code units. Example: 4 units take 8 bytes right after
				// the 20-byte header.
				entry.firmItemText = new String(serializedEntry, position, firm.mcchText * 2, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				// cannot happen because UTF-16LE is always supported
				StaticLogger.log("unsupported encoding exception in ReadBoxContent");
			}
			position += firm.mcchText * 2;
			
			CMENABLING_ENABLEBLOCKITEM_LIST[] enableBlockList = null;
			int[] positionArray = new int[1];
			positionArray[0] = position;
			// The enable block table must be passed over before the lookup table, because both
			// share positionArray and the lookup table starts where the block table ended. The
			// null arrays mean that only the cursor is kept.
			QueryEnableBlockTable(serializedEntry, positionArray, enableBlockList); // advances positionArray[0]
			position = positionArray[0];
			
			CMENABLING_ENABLELOOKUPENTRY[] enableLookupTable = null;
			QueryEnableLookupTable(serializedEntry, positionArray, enableLookupTable); // advances positionArray[0]
			position = positionArray[0];
			
			long countEPDs = 0;
			
			while(true){
				// Each product item starts from a fresh copy of the firm-level fields, so values
				// set for one product item do not carry into the next.
				CMBOXENTRY2 additionalBoxEntry = cloneBoxEntry2(entry);
				CMENTRYDATA[] entryData = null;
				positionArray = new int[1];
				positionArray[0] = position;
				boolean newProductItem = QueryProductItem(serializedEntry, positionArray, additionalBoxEntry, entryData, enableLookupTable, headerPadding);
				position = positionArray[0];
				if(newProductItem){// add product item as new list item and continue
					lstBoxentries.add(additionalBoxEntry);
					countEPDs++;
				} else{
					// A firm item with no product items still yields one entry carrying only its
					// firm-level fields.
					if(countEPDs == 0){
						lstBoxentries.add(additionalBoxEntry);
					}
					// With extended false the method returns after the first firm item's product
					// list, so later firm items are not read.
					if(!extended){
						CMBOXENTRY2[] outBox = boxEntries;
						if (outBox != null) {
							for (int i = 0, to = Math.min(outBox.length, lstBoxentries.size()); i < to; i++) {
								outBox[i] = lstBoxentries.get(i);
							}
						}
						return lstBoxentries.size();
					}
					break;
				}
			}
		}

		// Steps over the 2-byte zero reference that ended the firm item list.
		position += 2;

		// Up to the array's length is copied, and the full count is returned. Example: with 5
		// entries and an array of 3, 3 are stored and 5 is returned.
		CMBOXENTRY2[] outBox = boxEntries;
		if (outBox != null) {
			for (int i = 0, to = Math.min(outBox.length, lstBoxentries.size()); i < to; i++) {
				outBox[i] = lstBoxentries.get(i);
			}
		}
		return lstBoxentries.size();
	}
	
	/** Create a new instance with the same values as the given instance. **/
	private static CMBOXENTRY2 cloneBoxEntry2(CMBOXENTRY2 entry){
		// The clone shares CMTIME objects such as expirationTime by reference, so changing one
		// through either entry changes both. lingerTime, dependencyMV and minimumRuntimeVersion
		// are not among the copied fields.
		CMBOXENTRY2 clone = new CMBOXENTRY2();
		clone.fiCtrl = entry.fiCtrl;
		clone.firmCode = entry.firmCode;
		clone.firmAccessCounter = entry.firmAccessCounter;
		clone.firmUpdateCounter = entry.firmUpdateCounter;
		clone.firmPreciseTime = entry.firmPreciseTime;
		clone.firmItemText = entry.firmItemText;
		clone.setPios = entry.setPios;
		clone.productCode = entry.productCode;
		clone.featureMap = entry.featureMap;
		clone.maintenancePeriodStart = entry.maintenancePeriodStart;
		clone.maintenancePeriodEnd = entry.maintenancePeriodEnd;
		clone.unitCounter = entry.unitCounter;
		clone.expirationTime = entry.expirationTime;
		clone.activationTime = entry.activationTime;
		clone.usagePeriodLifeTime = entry.usagePeriodLifeTime;
		clone.usagePeriodStartTime = entry.usagePeriodStartTime;
		clone.licenseQuantity = entry.licenseQuantity;
		clone.dependencyPC = entry.dependencyPC;
		clone.dependencyFM = entry.dependencyFM;
		clone.dependencyMP = entry.dependencyMP;
		clone.dependencyUC = entry.dependencyUC;
		clone.dependencyET = entry.dependencyET;
		clone.dependencyAT = entry.dependencyAT;
		clone.dependencyUP = entry.dependencyUP;
		clone.dependencyLQ = entry.dependencyLQ;
		clone.dependencyLT = entry.dependencyLT;
		clone.productItemRef = entry.productItemRef;
		return clone;
	}

	/**
	 * Conversion helpers for dependency flags, license quantities and enable lookup entries.
     **/
	static class Convert {
		public Convert() {
		}

		/**
		 * Maps option bits 0x20, 0x80 and 0x40 to Data 1, Fuc 2 and Serial 4. Example: a
		 * dependency of 0xe0 gives 7, and 0x00 gives 0.
		 */
		public static byte GetDependencyFlag(byte dependency) {
			byte ret = 0;
			if ((dependency & 0x20) != 0) {
				ret |= GlobalProductCodeOption.Data.toInt();
			}
			if ((dependency & 0x80) != 0) {
				ret |= GlobalProductCodeOption.Fuc.toInt();
			}
			if ((dependency & 0x40) != 0) {
				ret |= GlobalProductCodeOption.Serial.toInt();
			}
			return ret;
		}

		/**
		 * Returns 0 unless every check passes, in order. ctrl must carry bit 0x40, ctrl >> 16 must
		 * equal 0x80, the data must be 6 or 16 bytes long, and its first four bytes must match
		 * EPD128_SIGNATURE_OLD. If all pass, the quantity is read from data offset 4.
		 */
		public static long GetLicenseQ(CMENTRYDATA epd, Boolean cmldog) {
			cmldog = false;

			if ((epd.ctrl & GlobalEntryOption.ExtendedProtectedData.toInt()) == 0)// not a epd
			{
				return 0;
			}

			if (epd.ctrl >> 16 != EPD_TYPE_LICENSEQUANTITY)// CTSKI / Network Counter
			{
				return 0;
			}

			if ((6 == epd.data.length || 16 == epd.data.length) == false) {
				return 0;
			}

			try {
				// The first four data bytes are read as US-ASCII and compared with the text of
				// EPD128_SIGNATURE_OLD. An entry carrying the other signature therefore returns 0
				// here.
				if ((new String(epd.data, 0, 4, "US-ASCII").compareTo("cmnw") == 0) == false) {
					return 0;
				}
			} catch (UnsupportedEncodingException e) {
				// US-ASCII is always supported
				StaticLogger.log("Exception 3 while converting String in ReadBoxContent");
				StaticLogger.log(e);
				return 0;
			}
			cmldog = false;
			long lq = 0;

			if (6 == epd.data.length) {
				// Example: with a 6-byte entry the 16-bit value at offset 4 is the quantity, and
				// with a 16-byte entry the 32-bit value at offset 4 is used instead.
				lq = SR_Base.getUint16Value(epd.data, 4);
				cmldog = true;
			} else if (16 == epd.data.length) {
				lq = SR_Base.getUint32Value(epd.data, 4);
				cmldog = true;
			} else {
				return 0;
			}

			StaticLogger.log(Level.FINEST, "LicenseQuantity = " + lq);
			return lq;
		}

		/**
		 * Convert and return an EnableLookupEntry into an CMENABLING_ENABLELOOKUPENTRY object.
	     * @param EnableLookupEntry epd (EnableLookupEntry object.)
	     * @return CMENABLING_ENABLELOOKUPENTRY lookupEntry (corresponding object.)
	     **/
		public static CMENABLING_ENABLELOOKUPENTRY ConvertELT(EnableLookupEntry epd) {
			// Copies the four parsed fields of a 5-byte lookup entry and widens the three single
			// bytes to short.
			CMENABLING_ENABLELOOKUPENTRY enablingLookupEntry = new CMENABLING_ENABLELOOKUPENTRY();

			enablingLookupEntry.option = epd.musOption;
			enablingLookupEntry.enableBlockIndex = (short) epd.mbEnableBlockIndex;
			enablingLookupEntry.enableLevel = (short) epd.mbEnableLevel;
			enablingLookupEntry.disableLevel = (short) epd.mbDisableLevel;

			return enablingLookupEntry;
		}
	}
	
	/** Values for the dependency flag **/
	enum GlobalProductCodeOption {
		/*
		 * Data = 0x20, Fuc = 0x80, Serial= 0x40
		 */

		Data(0x01), Fuc(0x02), Serial(0x4);
		/**
		 * Holds the output flag (1, 2 or 4) for each dependency bit, as listed in the comment
		 * above the constants.
		 */
		private int value;

		private GlobalProductCodeOption(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	/** Values for the entry option flags **/
	enum GlobalEntryOption {
		/**
		 * These bits go into CMENTRYDATA.ctrl. For 0x1 through 0x4000 they equal the
		 * GlobalEntryOption2 values that QueryProductItem puts in setPios.
		 */
		Productcode(0x00000001), FeatureMap(0x00000002), ExpirationTime(0x00000004), ActivationTime(0x00000008), UnitCounter(0x00000010), ProtectedData(0x00000020),

		ExtendedProtectedData(0x00000040), HiddenData(0x00000080), SecretData(0x00000100), UserData(0x00000200), Text(0x00000400), UsagePeriod(0x00000800),

		LicenseQuantity(0x00001000), BorrowClient(0x00002000), BorrowServer(0x00004000), Coli(-32768), PioMask(-1);

		private int value;

		private GlobalEntryOption(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	/** Values for the entry option flags (different dependency flags) **/
	enum GlobalEntryOption2 {
		Productcode(0x00000001), FeatureMap(0x00000002), ExpirationTime(0x00000004), ActivationTime(0x00000008), UnitCounter(0x00000010), ProtectedData(0x00000020),

		ExtendedProtectedData(0x00000040), HiddenData(0x00000080), SecretData(0x00000100), UserData(0x00000200), Text(0x00000400), UsagePeriod(0x00000800),

		/**
		 * Unlike GlobalEntryOption, this set includes MaintenancePeriod at 0x10000, and PioMask
		 * covers bits 0 to 16.
		 */
		LicenseQuantity(0x00001000), BorrowClient(0x00002000), BorrowServer(0x00004000), Coli(0x00008000), MaintenancePeriod(0x00010000), PioMask(0x0001FFFF);

		private int value;

		private GlobalEntryOption2(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	/** Enum for the epd type **/
	enum EPD_TYPE {

		LICENSEQUANTITY(EPD_TYPE_LICENSEQUANTITY),
		CTSKI_IFI(EPD_TYPE_CTSKI_IFI),
		CLIENTDATA(EPD_TYPE_CLIENTDATA),
		HARDWARE_INFO_IFI(EPD_TYPE_HARDWARE_INFO_IFI),
		CLIENTCHECKOUT(EPD_TYPE_CLIENTCHECKOUT),
		SERVERITEMS(EPD_TYPE_SERVERITEMS),
		SERVERMANAGE(EPD_TYPE_SERVERMANAGE),
		LINGERTIME(EPD_TYPE_LINGERTIME),
		COLI(EPD_TYPE_COLI);

		/**
		 * pos is an index into declaration order, so 0 gives LICENSEQUANTITY and 8 gives COLI. Any
		 * index outside 0 to 8 makes the array access throw, which is caught, and null is
		 * returned.
		 */
		public static EPD_TYPE getTypeForValue(int pos) {
			try {
				return EPD_TYPE.values()[pos];
			} catch (Exception e) {
				return null;
			}
		}

		private int value;

		private EPD_TYPE(int value) {
			this.value = value;
		}
	}
	
	static class EnableLookupEntry {
		public int musOption; // <2>
		public byte mbEnableBlockIndex;
		public byte mbEnableLevel;
		public byte mbDisableLevel;

		public EnableLookupEntry() {
		}

		public void Set(byte[] data) {
			// The layout is a 2-byte option followed by block index, enable level and disable
			// level at 2, 3 and 4, five bytes in all.
			musOption = SR_Base.getUint16Value(data, 0);
			mbEnableBlockIndex = (byte) SR_Base.getUint8Value(data, 2);
			mbEnableLevel = (byte) SR_Base.getUint8Value(data, 3);
			mbDisableLevel = (byte) SR_Base.getUint8Value(data, 4);
		}
	}

	static class FirmItemBase implements ICmGetSet {
		public int musRef; // <2>
		public int musType; // <2>
		public long muFirmCode; // <4>
		public long muFirmUpdateCounter; // <4>
		public long muFirmPreciseTime; // <4>
		public int musFirmAccessCounter; // <2>
		public int mcchText; // <2>

		public FirmItemBase() {
		}

		@Override
		public void Set(byte[] data) {
			// Reads the 20-byte header. It holds the reference and type (2 bytes each), then firm
			// code, update counter and precise time (4 bytes each), then access counter and text
			// length (2 bytes each).
			int pos = 0;

			musRef = SR_Base.getUint16Value(data, pos);
			pos += 2;

			musType = SR_Base.getUint16Value(data, pos);
			pos += 2;

			muFirmCode = SR_Base.getUint32Value(data, pos);
			pos += 4;

			muFirmUpdateCounter = SR_Base.getUint32Value(data, pos);
			pos += 4;

			muFirmPreciseTime = SR_Base.getUint32Value(data, pos);
			pos += 4;

			musFirmAccessCounter = SR_Base.getUint16Value(data, pos);
			pos += 2;

			mcchText = SR_Base.getUint16Value(data, pos);
			pos += 2;
		}

		@Override
		public byte[] Get() {
			// Writes the fields in the same order and widths as Set, so GetSize stays at 20 and
			// the two methods round-trip.
			byte[] ret = new byte[GetSize()];
			int pos = 0;

			SR_Base.setUint16Value(ret, pos, musRef);
			pos += 2;

			SR_Base.setUint16Value(ret, pos, musType);
			pos += 2;

			SR_Base.setUint32Value(ret, pos, muFirmCode);
			pos += 4;

			SR_Base.setUint32Value(ret, pos, muFirmUpdateCounter);
			pos += 4;

			SR_Base.setUint32Value(ret, pos, muFirmPreciseTime);
			pos += 4;

			SR_Base.setUint16Value(ret, pos, musFirmAccessCounter);
			pos += 2;

			SR_Base.setUint16Value(ret, pos, mcchText);

			return ret;
		}

		@Override
		public int GetSize() {
			int size = 20;
			return size;
		}
	}

	/**
	 * Keeps only the raw payload after the 4-byte header. Each getter builds a new typed view by
	 * parsing that payload, and each setter replaces the payload with the view's Get bytes, so
	 * edits to a returned view take effect only after it is passed to a setter.
	 */
	static class EnableBlockItem implements ICmEnabling {
		/**
		 * mcb is the 2-byte length field at the start of the block body, and payload keeps all
		 * bytes after it.
		 */
		public class Ebl implements ICmEnabling {
			public int mcb; // <2>

			private byte[] payload = new byte[0];

			public class EblSimplePin implements ICmEnabling {
				public byte mcbEnableAccessCode;// 0

				@Override
				public void Set(byte[] data) {
					if (data.length >= 1) {
						// The access code count is the first payload byte. An empty payload leaves
						// it 0.
						mcbEnableAccessCode = data[0];
					}
				}

				@Override
				public byte[] Get() {
					byte[] ret = new byte[1];

					ret[0] = mcbEnableAccessCode;

					return ret;
				}

				@Override
				public int GetSize() {
					int size = 1;
					return size;
				}
			}

			public class EblTimePin implements ICmEnabling {
				public CMTIME DisableTime;// 0 <4>
				public byte[] EnableAccessCode;// 4 <?>
				public String Text;// 5 <?>

				public EblTimePin() {
					DisableTime = new CMTIME();
				}

				@Override
				public void Set(byte[] data) throws CmException {
					// Seven bytes is the fixed part: a 4-byte disable time, a 1-byte code length
					// and a 2-byte character count.
					if (data.length >= 7) {
						int pos = 0;

						DisableTime = (CMTIME) SerializationManager.deserialize(data, "CMULONGToCMTIME");
						pos += 4;

						// The length byte is signed in Java, so a value of 0x80 or more makes this
						// allocation throw NegativeArraySizeException.
						EnableAccessCode = new byte[data[pos]];
						pos += 1;

						int mcchText = SR_Base.getUint16Value(data, pos);
						pos += 2;

						// The code and text are filled in only if both fit. Otherwise
						// EnableAccessCode stays zero-filled and Text stays null. Example: a code
						// length of 3 and 2 characters need 7 + 3 + 4 = 14 bytes.
						if (data.length >= pos + EnableAccessCode.length + 2 * mcchText) {
							System.arraycopy(data, pos, EnableAccessCode, 0, EnableAccessCode.length);
							pos += EnableAccessCode.length;

							Text = new String(data, pos, 2 * mcchText, StandardCharsets.UTF_16LE);
						}
					}
				}

				@Override
				public byte[] Get() {
					// Requires both EnableAccessCode and Text to be set. The character count
					// written is Text.length(), and that many times two bytes are copied after the
					// code.
					byte[] ret = new byte[GetSize()];
					int pos = 0;

					byte[] arr = SerializationManager.serialize(DisableTime, "CMULONGToCMTIME");
					System.arraycopy(arr, 0, ret, 0, 4);
					pos += 4;

					ret[pos] = (byte) EnableAccessCode.length;
					pos += 1;

					SR_Base.setUint16Value(ret, pos, Text.length());
					pos += 2;

					System.arraycopy(EnableAccessCode, 0, ret, pos, EnableAccessCode.length);
					pos += EnableAccessCode.length;

					try {
						byte[] strBuff = SR_Base.from_UTF_16_String_toByteArray(Text);
						System.arraycopy(strBuff, 0, ret, pos, Text.length() * 2);
					} catch (UnsupportedEncodingException e) {
						// UTF-16 is always supported, so this should not happen
						StaticLogger.log("Exception while converting String in ReadBoxContent.java");
						StaticLogger.log(e);
					}

					return ret;
				}

				@Override
				public int GetSize() {
					int size = 7 + EnableAccessCode.length + (Text.length() * 2);
					return size;
				}
			}

			/**
			 * Finger pins use exactly the time-pin layout and parsing.
			 */
			public class EblFingerPin extends EblTimePin {
			}

			public class EblSmartCard implements ICmEnabling {
				public CMTIME DisableTime;// 0 <4>
				public int musIdentity; // 4 <2>

				public EblSmartCard() {
					DisableTime = new CMTIME();
				}

				@Override
				public void Set(byte[] data) throws CmException {
					// The layout is a 4-byte disable time followed by the 2-byte identity, six
					// bytes in all.
					if (data.length >= 6) {
						int pos = 0;

						DisableTime = (CMTIME) SerializationManager.deserialize(data, "CMULONGToCMTIME");
						pos += 4;

						musIdentity = SR_Base.getUint16Value(data, pos);
					}
				}

				@Override
				public byte[] Get() {
					byte[] ret = new byte[GetSize()];
					int pos = 0;

					byte[] arr = SerializationManager.serialize(DisableTime, "CMULONGToCMTIME");
					System.arraycopy(arr, 0, ret, 0, 4);
					pos += 4;

					SR_Base.setUint16Value(ret, pos, musIdentity);

					return ret;
				}

				@Override
				public int GetSize() {
					int size = 6;
					return size;
				}
			}

			/**
			 * Each call parses the current payload again, so repeated calls return separate
			 * objects.
			 */
			public EblSimplePin getMeblsp() {
				return GetEblSimplePin();
			}

			public void setMeblsp(EblSimplePin v) {
				SetEbl(v);
			}

			public EblTimePin getMebltp() throws CmException {
				return GetEblTimePin();
			}

			public void setMebltp(EblTimePin v) {
				SetEbl(v);
			}

			public EblSmartCard getMeblsc() throws CmException {
				return GetEblSmartCard();
			}

			public void setMeblsc(EblSmartCard v) {
				SetEbl(v);
			}

			public EblFingerPin getMeblfp() throws CmException {
				return GetEblFingerPin();
			}

			public void setMeblfp(EblFingerPin v) {
				SetEbl(v);
			}

			private void SetEbl(ICmEnabling arg) {
				payload = arg.Get();
			}

			private EblSimplePin GetEblSimplePin() {
				EblSimplePin t = new EblSimplePin();
				t.Set(payload);
				return t;
			}

			private EblTimePin GetEblTimePin() throws CmException {
				EblTimePin t = new EblTimePin();
				t.Set(payload);
				return t;
			}

			private EblSmartCard GetEblSmartCard() throws CmException {
				EblSmartCard t = new EblSmartCard();
				t.Set(payload);
				return t;
			}

			private EblFingerPin GetEblFingerPin() throws CmException {
				EblFingerPin t = new EblFingerPin();
				t.Set(payload);
				return t;
			}

			@Override
			public void Set(byte[] data) {
				// The payload is everything after mcb to the end of the given array. When called
				// from the table walks that includes later items, and the typed views read only
				// their own prefix.
				if (data.length >= 2) {
					int pos = 0;

					mcb = SR_Base.getUint16Value(data, pos);
					pos += 2;

					payload = new byte[data.length - pos];
					System.arraycopy(data, pos, payload, 0, payload.length);
				}
			}

			@Override
			public byte[] Get() {
				byte[] ret = new byte[GetSize()];
				int pos = 0;

				SR_Base.setUint16Value(ret, pos, mcb);
				pos += 2;

				System.arraycopy(payload, 0, ret, pos, payload.length);

				return ret;
			}

			@Override
			public int GetSize() {
				int size = 2 + payload.length;
				return size;
			}
		}

		public class EbuSimplePin implements ICmEnabling {
			public byte[] EnableAccessCode; // <1>

			@Override
			public void Set(byte[] data) {
				// The layout is a 1-byte access code length followed by that many bytes. If the
				// bytes do not all fit, the array stays zero-filled.
				if (data.length >= 1) {
					int pos = 0;
					EnableAccessCode = new byte[data[pos]];
					pos += 1;

					if (data.length >= pos + EnableAccessCode.length) {
						System.arraycopy(data, pos, EnableAccessCode, 0, EnableAccessCode.length);
					}
				}
			}

			@Override
			public byte[] Get() {
				byte[] ret = new byte[GetSize()];
				int pos = 0;

				ret[pos] = (byte) EnableAccessCode.length;
				pos += 1;

				System.arraycopy(EnableAccessCode, 0, ret, pos, EnableAccessCode.length);

				return ret;
			}

			@Override
			public int GetSize() {
				int size = 1 + EnableAccessCode.length;
				return size;
			}
		}

		public class EbuTimePin implements ICmEnabling {
			public CMTIME DisableTime;// 0 <4>
			public byte[] EnableAccessCode;// 4 <?>
			public String Text;// 4 + lengthOf(EnableAccessCode) <?>

			public EbuTimePin() {
				DisableTime = new CMTIME();
			}

			@Override
			public void Set(byte[] data) throws CmException {
				// Same seven-byte fixed part and fit check as EblTimePin.Set.
				if (data.length >= 7) {
					int pos = 0;
					DisableTime = (CMTIME) SerializationManager.deserialize(data, "CMULONGToCMTIME");
					pos += 4;

					EnableAccessCode = new byte[data[pos]];
					pos += 1;

					int mcchText = SR_Base.getUint16Value(data, pos);
					pos += 2;

					if (data.length >= pos + EnableAccessCode.length + 2 * mcchText) {
						System.arraycopy(data, pos, EnableAccessCode, 0, EnableAccessCode.length);
						pos += EnableAccessCode.length;

						Text = new String(data, pos, 2 * mcchText, StandardCharsets.UTF_16LE);
					}
				}
			}

			@Override
			public byte[] Get() {
				byte[] ret = new byte[GetSize()];
				int pos = 0;

				byte[] temp = SerializationManager.serialize(DisableTime, "CMULONGToCMTIME");
				System.arraycopy(temp, 0, ret, 0, 4);
				pos += 4;

				// Get mirrors Set and needs EnableAccessCode and Text to be non-null. GetSize
				// below adds the 7 fixed bytes to the code length and twice the character count.
				ret[pos] = (byte) EnableAccessCode.length;
				pos += 1;

				SR_Base.setUint16Value(ret, pos, Text.length());
				pos += 2;

				System.arraycopy(EnableAccessCode, 0, ret, pos, EnableAccessCode.length);
				pos += EnableAccessCode.length;

				try {
					byte[] strBuff = SR_Base.from_UTF_16_String_toByteArray(Text);
					System.arraycopy(strBuff, 0, ret, pos, Text.length() * 2);
				} catch (UnsupportedEncodingException e) {
					// UTF-16 is always supported, so this should not happen
					StaticLogger.log("Exception while converting String 2 in ReadBoxContent.java");
					StaticLogger.log(e);
				}

				return ret;
			}

			@Override
			public int GetSize() {
				int size = 7 + EnableAccessCode.length + (Text.length() * 2);
				return size;
			}
		}

		public class EbuFingerPin extends EbuTimePin {
		}

		public class EbuSmartCard implements ICmEnabling {
			public CMTIME DisableTime; // 0 <4>
			public int musIdentity; // 4 <2>
			public byte[] EnableAccessCode;// length at 6 <1>, data from 7

			public EbuSmartCard() {
				DisableTime = new CMTIME();
			}

			@Override
			public void Set(byte[] data) throws CmException {
				// The layout is a 4-byte disable time, a 2-byte identity and a 1-byte code length,
				// then the code bytes from offset 7.
				if (data.length >= 7) {
					int pos = 0;

					DisableTime = (CMTIME) SerializationManager.deserialize(data, "CMULONGToCMTIME");
					pos += 4;

					musIdentity = SR_Base.getUint16Value(data, pos);
					pos += 2;

					EnableAccessCode = new byte[data[pos]];
					pos += 1;

					if (data.length >= pos + EnableAccessCode.length) {
						System.arraycopy(data, pos, EnableAccessCode, 0, EnableAccessCode.length);
					}
				}
			}

			@Override
			public byte[] Get() {
				byte[] ret = new byte[GetSize()];
				int pos = 0;

				byte[] temp = SerializationManager.serialize(DisableTime, "CMULONGToCMTIME");
				System.arraycopy(temp, 0, ret, 0, 4);
				pos += 4;

				SR_Base.setUint16Value(ret, pos, musIdentity);
				pos += 2;

				ret[pos] = (byte) EnableAccessCode.length;
				pos += 1;

				System.arraycopy(EnableAccessCode, 0, ret, pos, EnableAccessCode.length);

				return ret;
			}

			@Override
			public int GetSize() {
				int size = 7 + EnableAccessCode.length;
				return size;
			}
		}

		/**
		 * The 4-byte item header: a 2-byte option whose top bit marks a present block, then a
		 * 1-byte index and a 1-byte enable type.
		 */
		public int musOption; // <2>
		public byte mbIndex; // <1>
		public byte mbType; // <1>
		private byte[] payload = new byte[0];

		public EnableBlockItem() {
		}

		public EbuSimplePin getMebusp() {
			return GetEbuSimplePin();
		}

		public void setMebusp(EbuSimplePin v) {
			SetEbu(v);
		}

		public EbuTimePin getMebutp() throws CmException {
			return GetEbuTimePin();
		}

		public void setMebutp(EbuTimePin v) {
			SetEbu(v);
		}

		public EbuSmartCard getMebusc() throws CmException {
			return GetEbuSmartCard();
		}

		public void setMebusc(EbuSmartCard v) {
			SetEbu(v);
		}

		public EbuFingerPin getMebufp() throws CmException {
			return GetEbuFingerPin();
		}

		public void setMebufp(EbuFingerPin v) {
			SetEbu(v);
		}

		public Ebl getMebl() {
			return GetEbl();
		}

		public void setMebl(Ebl v) {
			SetEbu(v);
		}

		private void SetEbu(ICmEnabling arg) {
			payload = arg.Get();
		}

		private EbuSimplePin GetEbuSimplePin() {
			EbuSimplePin t = new EbuSimplePin();
			t.Set(payload);
			return t;
		}

		private EbuTimePin GetEbuTimePin() throws CmException {
			EbuTimePin t = new EbuTimePin();
			t.Set(payload);
			return t;
		}

		private EbuSmartCard GetEbuSmartCard() throws CmException {
			EbuSmartCard t = new EbuSmartCard();
			t.Set(payload);
			return t;
		}

		private EbuFingerPin GetEbuFingerPin() throws CmException {
			EbuFingerPin t = new EbuFingerPin();
			t.Set(payload);
			return t;
		}

		private Ebl GetEbl() {
			Ebl t = new Ebl();
			t.Set(payload);
			return t;
		}

		@Override
		public void Set(byte[] data) {
			// Inputs shorter than 4 bytes leave all fields and the payload unchanged.
			if (data.length >= 4) {
				int pos = 0;
				musOption = SR_Base.getUint16Value(data, pos);
				pos += 2;

				mbIndex = data[pos];
				pos += 1;

				mbType = data[pos];
				pos += 1;

				// Everything after the header becomes the payload. Exactly 4 bytes gives an empty
				// payload.
				payload = new byte[data.length - pos];
				if (data.length > pos) {
					System.arraycopy(data, pos, payload, 0, payload.length);
				}
			}
		}

		@Override
		public byte[] Get() {
			// Writes the header in Set's order followed by the payload, so GetSize is 4 plus the
			// payload length.
			byte[] ret = new byte[GetSize()];
			int pos = 0;

			SR_Base.setUint16Value(ret, pos, musOption);
			pos += 2;

			ret[pos] = mbIndex;
			pos += 1;

			ret[pos] = mbType;
			pos += 1;

			System.arraycopy(payload, 0, ret, pos, payload.length);

			return ret;
		}

		@Override
		public int GetSize() {
			int size = 4 + payload.length;
			return size;
		}
	}

	/**
	 * Marker type for the enabling layouts, so that the setters accept any of them.
	 */
	interface ICmEnabling extends ICmGetSet {
	}

	interface ICmGetSet {

		/**
		 * Set parses from offset 0 of the given array, Get returns the serialized bytes, and
		 * GetSize is the length Get produces.
		 */
		void Set(byte[] data) throws CmException;

		byte[] Get();

		int GetSize();
	}
}
