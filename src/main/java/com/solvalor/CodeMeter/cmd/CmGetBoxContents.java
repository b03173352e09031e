/*
 * Lists the firm item entries of one CodeMeter box, or of every box found, into a caller array of
 * CMBOXENTRY2 records. run() chooses single-box or multi-box mode from flag value 2 in flCtrl.
 * Each box is read by ExecuteSingleGetBoxContents, which sends an InternalGetBoxContents request,
 * receives a raw byte list and parses it into entries. Results are reported through CodeMeter's
 * last error code: run() clears it first and at the end sets 112 when the entries did not fit or
 * 200 when none were found. cmGetBoxContents runs the same flow for the older CMBOXENTRY type.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

public class CmGetBoxContents  extends CmCommandMeta {
	/**
	 * 0x14000 is 81920 bytes; a longer list needs a second request.
	 */
	private final static int MAX_LIST_BUFFER_LEN	= 0x14000;	// 80KB buffer length
	
	long			 	jHandle;
	long			 	flCtrl;
	long			 	ulFirmCode;
	CodeMeter.CMBOXINFO		 	cmBoxInfo;
	CodeMeter.CMBOXENTRY2[] 	 	cmBoxEntry;
	
	/**
	 * Reads one box. The answer's return value is the full list length, which can exceed the
	 * buffer, so a value above the buffer size triggers one retry with a buffer of that length
	 * plus 1024 bytes. Throws CmException when an error code is set, and otherwise parses the
	 * bytes and returns the entry count.
	 */
	public int ExecuteSingleGetBoxContents (long handle, long flCtrl, long ulFirmCode, CodeMeter.CMBOXINFO cmBoxInfo, CodeMeter.CMBOXENTRY2[] cmBoxEntry) throws CmException {
		byte [] list = null;
		int cItemEntries = 0;
		byte [] listBuffer = new byte[MAX_LIST_BUFFER_LEN]; // first attempt with the default buffer size
		int listSize = (int) executeSubcommand(new InternalGetBoxContents(handle, flCtrl, ulFirmCode, cmBoxInfo, listBuffer));
		if (listSize > MAX_LIST_BUFFER_LEN) {
			listBuffer = new byte[listSize+1024]; // required size plus 1KB margin
			listSize = (int) executeSubcommand(new InternalGetBoxContents(handle, flCtrl, ulFirmCode, cmBoxInfo, listBuffer));
		}
		// A nonzero code here becomes a CmException that run() inspects for error 200.
		if (CodeMeter.cmGetLastErrorCode() != 0) {
			throw new CmException(CodeMeter.cmGetLastErrorCode(), true);
		} else {
			StaticLogger.log(Level.FINEST, "GBC: Firmcode " + ulFirmCode + "; return = " + listSize + "; error = " + CodeMeter.cmGetLastErrorCode());
			// Only the first listSize bytes hold data; the rest of the buffer is dropped.
			list = new byte[listSize];
			System.arraycopy(listBuffer, 0 , list, 0, listSize);

			if ( (list.length > 0) && (CodeMeter.cmGetLastErrorCode() == 0) ) {
				try {
					// The last argument is true when flag value 1 is clear in flCtrl.
					cItemEntries = ReadBoxContent.QueryFirmItemList(
							list, 
							0, 
							cmBoxEntry, 
							( (flCtrl & 1L) == 0L )  ) ;
					// convert the times to local time when requested
					if ( (flCtrl & 0x1000L) != 0L )
						correctLocalTimes(cmBoxEntry);
				} catch (RuntimeException ex) {
					// A parse or conversion failure becomes error 303 and returns the entry count
					// reached so far, without throwing.
					StaticLogger.log(ex);
					CodeMeter.cmSetLastErrorCode(303);
					return cItemEntries;
				}
			}

			if ( cmBoxInfo == null )
				StaticLogger.log(Level.FINEST, "ListBox: " + "(#ListBox = " + list.length + " Bytes)");
			else 
				StaticLogger.log(Level.FINEST, "ListBox: " + cmBoxInfo.boxMask + "-" + cmBoxInfo.serialNumber + " (#ListBox = " + list.length + " Bytes)");
		}
		return cItemEntries;
	}

	/**
	 * Walks the array until its end or the first null slot, replacing each non-null time with a
	 * converted copy. Slots after a null entry are left untouched.
	 */
	private static void correctLocalTimes(CodeMeter.CMBOXENTRY2[] cmBoxEntry) {
		if (cmBoxEntry == null) {
			return;
		}
		for (int i = 0;  i < cmBoxEntry.length && cmBoxEntry[i] != null;  i++) {
			if (cmBoxEntry[i].activationTime != null) {
				cmBoxEntry[i].activationTime = GetLocalTimeFromUtc(cmBoxEntry[i].activationTime);
			}
			if (cmBoxEntry[i].expirationTime != null) {
				cmBoxEntry[i].expirationTime = GetLocalTimeFromUtc(cmBoxEntry[i].expirationTime);
			}
			if (cmBoxEntry[i].maintenancePeriodStart != null) {
				cmBoxEntry[i].maintenancePeriodStart = GetLocalTimeFromUtc(cmBoxEntry[i].maintenancePeriodStart);
			}
			if (cmBoxEntry[i].maintenancePeriodEnd != null) {
				cmBoxEntry[i].maintenancePeriodEnd = GetLocalTimeFromUtc(cmBoxEntry[i].maintenancePeriodEnd);
			}
		}
	}

	/**
	 * Builds the time in a UTC calendar, using month-1 because Calendar months are zero-based. The
	 * calendar is switched to the default zone before its milliseconds are read, and a new CMTIME
	 * is set from the resulting epoch seconds.
	 */
	private static CodeMeter.CMTIME GetLocalTimeFromUtc(CodeMeter.CMTIME epochTime) {
		TimeZone tzDefault = TimeZone.getDefault();
		Calendar calt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		calt.set(epochTime.year, epochTime.month-1, epochTime.day, 
				epochTime.hours, epochTime.minutes, epochTime.seconds);	  
		calt.setTimeZone(tzDefault);

		CodeMeter.CMTIME cmTimeLocal = new CodeMeter.CMTIME();
		cmTimeLocal.setEpochTimeInSeconds(calt.getTimeInMillis()/1000);
		return cmTimeLocal;
	}
	
	public CmGetBoxContents (long jHandle, long flCtrl, long ulFirmCode, CodeMeter.CMBOXINFO cmBoxInfo, CodeMeter.CMBOXENTRY2[] cmBoxEntry) {
		this.jHandle = jHandle;
		this.flCtrl = flCtrl;
		this.ulFirmCode  = ulFirmCode;
		this.cmBoxInfo = cmBoxInfo;
		this.cmBoxEntry = cmBoxEntry;
	}
		
	public static int cmGetBoxContents2 (long handle, long flCtrl, long ulFirmCode, CodeMeter.CMBOXINFO cmBoxInfo, CodeMeter.CMBOXENTRY2[] cmBoxEntry ) {
		return (int) (new CmGetBoxContents(handle, flCtrl, ulFirmCode, cmBoxInfo, cmBoxEntry)).execute();
	}
	
	/**
	 * Fills a temporary CMBOXENTRY2 array of the same length and then converts each slot; slots
	 * left null stay null. A null caller array passes null through, so only the count comes back.
	 */
	public static int cmGetBoxContents (long handle, long flCtrl, long ulFirmCode, CodeMeter.CMBOXINFO cmBoxInfo, CodeMeter.CMBOXENTRY[] cmBoxEntry )
	{
		CodeMeter.CMBOXENTRY2[] cmBoxEntry2 = null;
		if (null != cmBoxEntry) {
			cmBoxEntry2 = new CodeMeter.CMBOXENTRY2[cmBoxEntry.length];
		}
		int result = CmGetBoxContents.cmGetBoxContents2(handle, flCtrl, ulFirmCode, cmBoxInfo, cmBoxEntry2);
		if (null != cmBoxEntry) {
			for (int i=0; i<cmBoxEntry.length; ++i) {
				cmBoxEntry[i] = boxEntry2ToBoxEntry(cmBoxEntry2[i]);
			}
		}
		return result;
	}

	/**
	 * Copies only the listed fields; the maintenance period times of CMBOXENTRY2 are not carried
	 * over.
	 */
	private static CodeMeter.CMBOXENTRY boxEntry2ToBoxEntry(CodeMeter.CMBOXENTRY2 cmBoxEntry) {
		CodeMeter.CMBOXENTRY entry = null;
		if (null != cmBoxEntry) {
			entry = new CodeMeter.CMBOXENTRY();
			entry.fiCtrl = cmBoxEntry.fiCtrl;
			entry.firmCode = cmBoxEntry.firmCode;
			entry.firmAccessCounter = cmBoxEntry.firmAccessCounter;
			entry.firmUpdateCounter = cmBoxEntry.firmUpdateCounter;
			entry.firmPreciseTime = cmBoxEntry.firmPreciseTime;
			entry.firmItemText = cmBoxEntry.firmItemText;
			entry.setPios = cmBoxEntry.setPios;
			entry.productCode = cmBoxEntry.productCode;
			entry.featureMap = cmBoxEntry.featureMap;
			entry.unitCounter = cmBoxEntry.unitCounter;
			entry.expirationTime = cmBoxEntry.expirationTime;
			entry.activationTime = cmBoxEntry.activationTime;
			entry.dependencyPC = cmBoxEntry.dependencyPC;
			entry.dependencyFM = cmBoxEntry.dependencyFM;
			entry.dependencyUC = cmBoxEntry.dependencyUC;
			entry.dependencyET = cmBoxEntry.dependencyET;
			entry.dependencyAT = cmBoxEntry.dependencyAT;
			entry.productItemRef = cmBoxEntry.productItemRef;
		}
		
		return entry;
	}

	@Override
	protected long run() throws CmException {
		int cItemEntries = 0;
		// Clearing the code first keeps a stale code from making ExecuteSingleGetBoxContents throw
		// or the box loop return early.
		CodeMeter.cmSetLastErrorCode(0);

		// single box access
		if ( (flCtrl & 2L) != 0L )
		{
			// Single-box mode needs a box to address, so a null cmBoxInfo is error 105.
			if (cmBoxInfo == null) {
				CodeMeter.cmSetLastErrorCode(105); // Box info needed Error
				return 0;
			}
			cItemEntries = ExecuteSingleGetBoxContents(jHandle, flCtrl, ulFirmCode, cmBoxInfo, cmBoxEntry);
		} else
		{	
			// multi box access
			CodeMeter.CMBOXINFO [] cmpBoxInfo;
			// Counts the boxes with a null array, then fills an array of that size; the return
			// value of the second call bounds the loop.
			int cBoxInfo = CodeMeter.cmGetBoxes(jHandle, 0L, null); // Determine box count
			if (cBoxInfo <= 0) {
				return cBoxInfo; // may equal 0 or <0 (error)
			}
				  
			cmpBoxInfo = new CodeMeter.CMBOXINFO[cBoxInfo];
			cBoxInfo = CodeMeter.cmGetBoxes ( jHandle, 0L, cmpBoxInfo );

			int nItemEntrySlot = 0;
			for (int i=0;  i<cBoxInfo;  i++) {
				CodeMeter.CMBOXENTRY2[] tmpArray = null;
				if (cmBoxEntry != null) {
					// Each box gets its own scratch array as long as the caller's, so it fills
					// from index 0 and is then copied into the caller's next free slot.
					tmpArray = new CodeMeter.CMBOXENTRY2[cmBoxEntry.length];
				}
				int nItemEntries = 0;
				try {
					nItemEntries = ExecuteSingleGetBoxContents(jHandle, flCtrl, ulFirmCode, cmpBoxInfo[i], tmpArray);
				} catch (CmException ex) {
					// Error 200 means that box has no entries, so the loop moves on to the next
					// box; any other error ends the listing by propagating.
					if (ex.getError()==200) 
						continue; // do not stop iterating if one of the boxes reports error 200 - no firm item entries available
					else
						throw ex;
				}

				// Codes 103 and 100 abort the whole listing with 0.
				if (CodeMeter.cmGetLastErrorCode() == 103 || CodeMeter.cmGetLastErrorCode() == 100)
					return 0;
				
				if (CodeMeter.cmGetLastErrorCode() == 200) 
						// error 200 of a single box is not an error for the whole listing
						CodeMeter.cmSetLastErrorCode(0);
				
				if ( cmBoxEntry != null && nItemEntries > 0 ) {
					// Copies only what still fits but counts every entry. Example: a caller array
					// of 4, box A yields 3 and box B yields 2. A fills slots 0-2, B copies
					// min(1,2)=1 entry into slot 3, and the total of 5 exceeds 4, so error 112 is
					// set below.
					int nCopySize = Math.min( cmBoxEntry.length-nItemEntrySlot, nItemEntries );
					System.arraycopy(tmpArray, 0, cmBoxEntry, nItemEntrySlot, nCopySize );
					nItemEntrySlot += nCopySize;
				}
				cItemEntries += nItemEntries;
			}
		}
			
		if (cItemEntries > 0) {
			// 112 tells the caller that the returned count exceeds the space given, including when
			// no array was passed.
			if (cmBoxEntry == null || cItemEntries > cmBoxEntry.length) { // caller must expect CM_ERROR 112 -- cmBoxEntry too small
				CodeMeter.cmSetLastErrorCode(112);
			}
		}
		// An empty result is reported as 200, including when every box was skipped.
		if (cItemEntries == 0) 
			CodeMeter.cmSetLastErrorCode(200); // ErrorCode 200 -- no entries
		
		return cItemEntries;
	}

	public static class InternalGetBoxContents extends CmCommand {

		public static class CmGetBoxContentsRequest extends SerializableRequestObject {
			public long	flCtrl;
			public long	ulFirmCode;
			public CodeMeter.CMBOXINFO cmBoxInfo;

			public CmGetBoxContentsRequest(long handle, long flCtrl,long ulFirmCode,CodeMeter.CMBOXINFO cmBoxInfo) {
				this.handle = handle;
				this.flCtrl = flCtrl;
				this.ulFirmCode = ulFirmCode;
				this.cmBoxInfo = cmBoxInfo;
			}

			@Override
			public SerializationItem[] getSerializer() {
				// CMBOXINFO starts at offset 12 and the request totals 156 bytes, which leaves 144
				// bytes for that structure.
				return new SerializationItem[] {
						new SerializationItem(0,"handle","CMULONGToLong"),
						new SerializationItem(4,"flCtrl","CMULONGToLong"),
						new SerializationItem(8,"ulFirmCode","CMULONGToLong"),
						new SerializationItem(12,"cmBoxInfo","CMBOXINFO"),
						new SerializationItem(156), };
			}
		}

		public static class CmGetBoxContentsAnswer extends SerializableAnswerObject {
			public byte[] list;
			private int maxCount = 1;

			public CmGetBoxContentsAnswer (byte[] list, int maxCount) {
				this.list = list;
				this.maxCount = maxCount;
			}

			@Override
			public SerializationItem[] getSerializer() {
				// The byte list follows the return value and takes its length from the field 4
				// bytes before it, the return value at offset 0, with room for maxCount bytes.
				// That is why ExecuteSingleGetBoxContents treats the return value as the list
				// size.
				return new SerializationItem[] {
						new SerializationItem(0, "retValue", "CMULONGToLong"),
						SerializationItem.getArrayVariable(4,"list","CMBYTE",-4,"CMULONGToInt",maxCount),
						new SerializationItem(4+maxCount), };
			}
		}

		public InternalGetBoxContents (long handle, long flCtrl, long ulFirmCode, CodeMeter.CMBOXINFO cmBoxInfo, byte[] list) {
			super(CommandId.IdBoxContents2, handle);
			reqObject = new CmGetBoxContentsRequest(handle, flCtrl, ulFirmCode, cmBoxInfo);
			// The caller's buffer and its length are handed to the answer, so a longer buffer lets
			// a longer list be received.
			ansObject = new CmGetBoxContentsAnswer( list, list.length);
		}
	}
}
