/*
 * Fetches the application context for a handle: the request carries only the handle, and the
 * answer is a 4-byte return value followed by a 204-byte CMENABLING_APPCONTEXT read into the
 * caller's object.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmEnablingGetApplicationContext extends CmCommand {
	private static final CommandId id = CommandId.IdEnablingGetApplicationContext;

	/**
	 * The caller supplies the context object; the answer serializer fills it under the name
	 * cmAppContext.
	 */
	public CmEnablingGetApplicationContext(long handle, CodeMeter.CMENABLING_APPCONTEXT cmAppContext) {
		super(id, handle);
		this.reqObject = new CmEnablingGetApplicationContextRequest(handle);
		this.ansObject = new CmEnablingGetApplicationContextAnswer(cmAppContext);
	}

	public static class CmEnablingGetApplicationContextAnswer extends SerializableAnswerObject {

		public CodeMeter.CMENABLING_APPCONTEXT cmAppContext;

		public CmEnablingGetApplicationContextAnswer(CodeMeter.CMENABLING_APPCONTEXT cmAppContext) {
			this.cmAppContext = cmAppContext;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// The answer spans 208 bytes: 4 for the return value and 204 for the context.
			return new SerializationItem[] { 
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				new SerializationItem(4, "cmAppContext", "CMENABLING_APPCONTEXT"),
				new SerializationItem(4 + 204)
			};
		}

	}

	public static class CmEnablingGetApplicationContextRequest extends SerializableRequestObject {

		public CmEnablingGetApplicationContextRequest(long handle) {
			this.handle = handle;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// The request is only the 4-byte handle.
			return new SerializationItem[] { 
				new SerializationItem(0, "handle", "CMULONGToLong"),
				new SerializationItem(4)
			};
		}

	}

}
