/*
 * Requests a challenge for an application context. The request sends the handle, the 204-byte
 * context and the capacity of the caller's buffer, and the answer reads challenge bytes back into
 * that same buffer.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmEnablingGetChallenge extends CmCommand {
	private static final CommandId id = CommandId.IdEnablingGetChallenge;

	/**
	 * Only the length of pbChallenge is sent, so the caller's array size is the requested
	 * challenge size.
	 */
	public CmEnablingGetChallenge(long handle, CodeMeter.CMENABLING_APPCONTEXT cmAppContext, byte[] pbChallenge) {
		super(id, handle);
		this.reqObject = new CmEnablingGetChallengeRequest(handle, cmAppContext, pbChallenge.length);
		this.ansObject = new CmEnablingGetChallengeAnswer(pbChallenge);
	}

	public static class CmEnablingGetChallengeAnswer extends SerializableAnswerObject {

		public byte[] pbChallenge;

		public CmEnablingGetChallengeAnswer(byte[] pbChallenge) {
			this.pbChallenge = pbChallenge;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// The challenge array starts right after the 4-byte return value, and the answer ends
			// at 4 + pbChallenge.length.
			return new SerializationItem[] { 
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				SerializationItem.getArrayVariable(4, "pbChallenge", "CMBYTE", -4, "CMULONGToInt"),
				new SerializationItem(4 + pbChallenge.length)
			};
		}

	}

	public static class CmEnablingGetChallengeRequest extends SerializableRequestObject {

		public CodeMeter.CMENABLING_APPCONTEXT cmAppContext;
		public int cbChallenge;

		public CmEnablingGetChallengeRequest(long handle, CodeMeter.CMENABLING_APPCONTEXT cmAppContext, int cbChallenge) {
			this.handle = handle;
			this.cmAppContext = cmAppContext;
			this.cbChallenge = cbChallenge;
		}

		@Override
		public SerializationItem[] getSerializer() {
			// A 4-byte handle, the 204-byte context and the 4-byte length give a 212-byte request.
			return new SerializationItem[] { 
				new SerializationItem(0, "handle", "CMULONGToLong"),
				new SerializationItem(4, "cmAppContext", "CMENABLING_APPCONTEXT"),	
				new SerializationItem(4 + 204, "cbChallenge", "CMULONGToInt"),
				new SerializationItem(4 + 204 + 4)
			};
		}

	}

}
