/*
 * Sends a response for an application context. The request carries the handle, the 204-byte
 * context and the response bytes; the answer holds only a 4-byte return value.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmEnablingSendResponse extends CmCommand {
	private static final CommandId id = CommandId.IdEnablingSendResponse;

	/**
	 * The response array is serialized as it stands, so its length decides the request size.
	 */
	public CmEnablingSendResponse(long handle, CodeMeter.CMENABLING_APPCONTEXT cmAppContext, byte[] pbResponse) {
		super(id, handle);
		this.reqObject = new CmEnablingSendResponseRequest(handle, cmAppContext, pbResponse);
		this.ansObject = new CmEnablingSendResponseAnswer();
	}

	public static class CmEnablingSendResponseAnswer extends SerializableAnswerObject {

		public CmEnablingSendResponseAnswer() {
		}

		@Override
		public SerializationItem[] getSerializer() {
			// No data comes back beyond the return value.
			return new SerializationItem[] { 
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				new SerializationItem(4)
			};
		}

	}

	public static class CmEnablingSendResponseRequest extends SerializableRequestObject {

		public CodeMeter.CMENABLING_APPCONTEXT cmAppContext;
		public byte[] pbResponse;

		public CmEnablingSendResponseRequest(long handle, CodeMeter.CMENABLING_APPCONTEXT cmAppContext, byte[] pbResponse) {
			this.handle = handle;
			this.cmAppContext = cmAppContext;
			this.pbResponse = pbResponse;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// A 4-byte length slot at 208 precedes the response bytes at 212, so a 64-byte
			// response ends at 276.
			return new SerializationItem[] { 
				new SerializationItem(0, "handle", "CMULONGToLong"),
				new SerializationItem(4, "cmAppContext", "CMENABLING_APPCONTEXT"),	
				new SerializationItem(4 + 204, "cbResponse", "CMRESERVED", 4),
				SerializationItem.getArrayVariable(4 + 204 + 4, "pbResponse", "CMBYTE", -4, "CMULONGToInt"),
				new SerializationItem(4 + 204 + 4 + pbResponse.length)
			};
		}

	}

}
