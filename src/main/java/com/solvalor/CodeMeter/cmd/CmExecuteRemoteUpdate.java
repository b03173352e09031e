/*
 * Runs a remote update against CodeMeter and collects the CMFAS result records it reports. The
 * request carries the handle, the flags, the select records and the update buffer in one message,
 * and the answer returns a result count plus up to that many CMFAS records. cmExecuteRemoteUpdate
 * makes one round trip and turns the answer into a count. internalCmExecuteRemoteUpdate calls it
 * twice: first with control value 3 and no result array to learn the count, then with the caller's
 * flags and an array of that size.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.cmd.RemoteActivation.Commands;
import com.solvalor.CodeMeter.util.SR_CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmExecuteRemoteUpdate extends CmCommand {
	private final static CommandId id = CommandId.IdExecuteRemoteUpdate;

	public static class CmExecuteRemoteUpdateRequest extends SerializableRequestObject {
		public long		flCtrl;
		public long		cbMemBuffer;
		public long		cbCmFasSelect;
		public long		cbCmFasResult;
		public byte[]	pbMemBuffer;
		public CodeMeter.CMFAS[]	cmFasSelect;

		CmExecuteRemoteUpdateRequest(long handle, long flCtrl, long cbCmFasResult, byte[] pbMemBuffer, CodeMeter.CMFAS[] cmFasSelect) {
			this.handle = handle;
			this.flCtrl = flCtrl;
			// The counts are taken from the arrays so the serializer offsets match the data; a
			// null array counts as 0 and adds no bytes.
			this.cbMemBuffer = (null != pbMemBuffer) ? pbMemBuffer.length : 0;
			this.cbCmFasSelect = (null != cmFasSelect) ? cmFasSelect.length : 0;
			this.cbCmFasResult = cbCmFasResult;
			this.pbMemBuffer = pbMemBuffer;
			this.cmFasSelect = cmFasSelect;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// Five 4-byte header fields end at offset 20, and the select records follow them. The
			// byte buffer starts after those records, so two records put it at 20+2*SizeCmFas.
			return new SerializationItem[]{	new SerializationItem(0, "handle", "CMULONGToLong"),
					new SerializationItem(4, "flCtrl", "CMULONGToLong"),
					new SerializationItem(8, "cbMemBuffer", "CMULONGToLong"),
					new SerializationItem(12,  "cbCmFasSelect", "CMULONGToLong"),
					new SerializationItem(16,  "cbCmFasResult", "CMULONGToLong"),
					new SerializationItem(20,  "cmFasSelect", "CMFAS", (int) cbCmFasSelect),
					new SerializationItem(20+(int) cbCmFasSelect*SR_CodeMeter.SizeCmFas,  "pbMemBuffer", "CMBYTE", (int) cbMemBuffer)};
		}
	}

	public static class CmExecuteRemoteUpdateAnswer extends SerializableAnswerObject {
		public long cbCmFasResultCount;
		public CodeMeter.CMFAS[]	cmFasResult;
		public long nContainsResultData;


		public CmExecuteRemoteUpdateAnswer(CodeMeter.CMFAS[] cmFasResult) {
			this.cmFasResult = cmFasResult;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// The result array starts at 12, and its element count is read 8 bytes earlier, from
			// cbCmFasResultCount at offset 4.
			return new SerializationItem[]{	new SerializationItem(0, "retValue", "CMULONGToLong"),
					new SerializationItem(4, "cbCmFasResultCount", "CMULONGToLong"),
					new SerializationItem(8, "nContainsResultData", "CMULONGToLong"),
					SerializationItem.getArrayVariable(12, "cmFasResult", "CMFAS", -8, "CMULONGToInt")
			};
		}
	}

	public CmExecuteRemoteUpdate(long handle, long flCtrl, byte[] pbMemBuffer, CodeMeter.CMFAS[] cmFasSelect, CodeMeter.CMFAS[] cmFasResult) {
		super(id, handle);
		// The request announces the capacity of cmFasResult, and the same array is given to the
		// answer, so a null result array asks for no records.
		reqObject = new CmExecuteRemoteUpdateRequest(handle, flCtrl, (null != cmFasResult) ? cmFasResult.length : 0, pbMemBuffer, cmFasSelect);
		ansObject = new CmExecuteRemoteUpdateAnswer(cmFasResult);
	}

	public static CodeMeter.CMFAS[] internalCmExecuteRemoteUpdate (long handle, long flCtrl, byte[] pbMemBuffer, CodeMeter.CMFAS[] cmFasSelect)
	{
		// determine size
		int nFasResultCount = cmExecuteRemoteUpdate(handle, 3L, pbMemBuffer, cmFasSelect, null);
		// A zero count covers both an error and an empty result; in either case there is nothing
		// to fetch.
		if (nFasResultCount == 0) {
			return null;
		}
		
		// Control value 3 is the size query used above, so a caller passing it is refused with
		// error 105.
		if ((flCtrl & 3L) == 3L) {
			CodeMeter.cmSetLastErrorCode(105);
			return null;
		}

		CodeMeter.CMFAS [] cmFasResult = new CodeMeter.CMFAS[ nFasResultCount ];
		int nFasResultCount2 = cmExecuteRemoteUpdate(
				handle, 
				flCtrl, 
				pbMemBuffer, 
				cmFasSelect, 
				cmFasResult);
		// If the second call reports more records than the first, for example 6 against an array
		// of 5, this is error 303 and no array is returned.
		if (nFasResultCount2 > cmFasResult.length) {
			CodeMeter.cmSetLastErrorCode(303);
			return null;
		}
		else if (nFasResultCount2 < cmFasResult.length) 
		{   // shrink the result array to the returned count
			// With 5 slots and 3 records returned, the first 3 entries are copied into a new array
			// of length 3.
			CodeMeter.CMFAS [] cmFasResult2 = cmFasResult;
			cmFasResult = new CodeMeter.CMFAS[nFasResultCount2];
			System.arraycopy(cmFasResult2, 0, cmFasResult, 0, nFasResultCount2);
		}

		return cmFasResult;
	}

	public static int cmExecuteRemoteUpdate (long handle, long flCtrl, byte[] pbMemBuffer, CodeMeter.CMFAS[] cmFasSelect, CodeMeter.CMFAS[] cmFasResult )
	{
		// strip a trailing invalid byte from the buffer before sending
		if ( pbMemBuffer != null )
			pbMemBuffer = Commands.removeTrailingInvalidByte(pbMemBuffer);

		CmExecuteRemoteUpdate cp = new CmExecuteRemoteUpdate(handle, flCtrl, pbMemBuffer, cmFasSelect, cmFasResult);
		int result = (int) cp.execute();

		// The count is read before the result is checked so that it is available in the 112 case.
		int resultCount = (int) ((CmExecuteRemoteUpdateAnswer) cp.ansObject).cbCmFasResultCount;
		// With error 112, a caller whose result array was too small or absent still learns how
		// many records exist. Any other failure yields 0.
		if (result == 0) {
			if (CodeMeter.cmGetLastErrorCode() == 0) {
				return 0;
			}
			else if (CodeMeter.cmGetLastErrorCode() == 112) { // result buffer too small, the count is still valid
				return resultCount;
			}
			else {
				return 0;
			}
		}
		else {
			// On success the record count is returned, not the raw return value.
			return resultCount;
		}
	}
}
