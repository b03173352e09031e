package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

/**
The CmEnablingWriteApplicationKey-class.
Codemeter API Command IdEnablingWriteApplicationKey
Requires flCtrl and its main type flag (lowest three bits)
to determine which structure will be delivered as the parameter pvCtrl.<br/>
<br/>
pvCtrl accepts:<br/>
 -flCtrl type 0	-&gt; {@link CodeMeter.CMENABLING_WRITEADD}<br>
 -flCtrl type 1	-&gt;  Any byte array<br>
 -flCtrl type 2	-&gt;  {@link CodeMeter.CMENABLING_WRITEDELETE}<br>
 -flCtrl type 3 (attach) or 4 (detach)	-&gt; {@link CodeMeter.CMENABLING_WRITEATTACHDETACH}<br>
 
*/
public class CmEnablingWriteApplicationKey extends CmCommand
{
	private final static CommandId id = CommandId.IdEnablingWriteApplicationKey;

	/**
		 The CmEnablingWriteApplicationKeyRequest-class.
	*/
	public static class CmEnablingWriteApplicationKeyRequest extends SerializableRequestObject
	{
		public long flCtrl;
		public byte [] pvCtrl;
		/**
			The constructor of CmEnablingWriteApplicationKeyRequest
			@param handle
				the handle to the CodeMeter that should be used.
			@param flCtrl
				the ctrl signal to be sent.
			@param pvCtrl
				the serialized control data
		*/
		public CmEnablingWriteApplicationKeyRequest(long handle, long flCtrl, byte [] pvCtrl) {
			this.handle = handle;
			this.flCtrl = flCtrl;
			this.pvCtrl = pvCtrl;
		}

		@Override
		public SerializationItem[] getSerializer()
		{
			// Wire layout: handle at 0, flCtrl at 4, a reserved 4-byte cbCtrl slot at 8, then the
			// pvCtrl bytes from 12. The array length is read from 4 bytes before offset 12, which
			// is the cbCtrl slot. The total is 12 plus the payload, so a 20-byte pvCtrl gives 32
			// bytes. pvCtrl must be non-null here, because its length sets the total size.
			return new SerializationItem[] {
					new SerializationItem(0,"handle","CMULONGToLong"),
					new SerializationItem(4,"flCtrl","CMULONGToLong"),
					new SerializationItem(8,"cbCtrl","CMRESERVED",4),
					SerializationItem.getArrayVariable(12,"pvCtrl","CMBYTE",-4,"CMULONGToInt"),
					new SerializationItem(12+pvCtrl.length), };
		}   
	}
	/**
		 The CmEnablingWriteApplicationKeyAnswer-class.
	*/
	public static class CmEnablingWriteApplicationKeyAnswer extends SerializableAnswerObject
	{
		/**
			The serializer of CmEnablingWriteApplicationKeyAnswer
			@return
				a SerializationItem[] which is used to serialize the object
		*/
		@Override
		public SerializationItem[] getSerializer()
		{
			return new SerializationItem[] {
					new SerializationItem(0,"retValue","CMULONGToLong"),
					new SerializationItem(4), };
		}
	} 
	/**
	The main constructor of CmEnablingWriteApplicationKey.
	@param handle
		the handle to the CodeMeter that should be used.
	@param flCtrl
		the ctrl signal to be sent.
	@param pvCtrl
		the serialized control data
	*/
	public CmEnablingWriteApplicationKey (long handle, long flCtrl, byte [] pvCtrl)
	{
		super(id, handle);
		reqObject = new CmEnablingWriteApplicationKeyRequest(handle, flCtrl, pvCtrl);               
		ansObject = new CmEnablingWriteApplicationKeyAnswer();
	}

	/**
	 * Shared path for every overload once the type bits have been checked. The command result is
	 * narrowed to int.
	 */
	private static int internalCmEnablingWriteApplicationKey (long handle, long flCtrl, byte [] pvCtrl) {
		return (int) new CmEnablingWriteApplicationKey(handle, flCtrl, pvCtrl).execute();
	}

	/**
	Specifies the applicationKeys to be used for writing operations.
	@param handle
		a handle for a connection to the CodeMeter runtime.
	@param flCtrl
		type bits (lowest three) have to be 0.
	@param writeAdd
		Element of CMENABLING_WRITEADD 
	@return
		0 on error. For error details call cmGetLastErrorCode() and cmGetLastErrorText().
	*/
	public static int cmEnablingWriteApplicationKey ( long handle, long flCtrl, CodeMeter.CMENABLING_WRITEADD writeAdd)
	{
		// The low three bits of flCtrl select how pvCtrl is interpreted. This overload accepts
		// only type 0, and any other type is rejected with 105 before anything is serialized.
		if ( (flCtrl & 7L) != 0L) {
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		}
		byte [] pvCtrl = null;
		// Any serialization exception is swallowed here. A null pvCtrl afterwards is reported as
		// 303 instead.
		try {
			pvCtrl = SerializationManager.serialize(writeAdd);
		} catch (Exception ignore) {}

		if (null != pvCtrl) {
			return internalCmEnablingWriteApplicationKey (handle, flCtrl, pvCtrl);
		} else {
			CodeMeter.cmSetLastErrorCode(303);
			return 0;
		}
	}

	/**
	Specifies the applicationKeys to be used for writing operations.
	@param handle
		a handle for a connection to the CodeMeter runtime.
	@param flCtrl
		type 3 (attach) or type 4 (detach)
	@return
		0 on error. For error details call cmGetLastErrorCode() and cmGetLastErrorText().
	*/
	public static int cmEnablingWriteApplicationKey ( long handle, long flCtrl, CodeMeter.CMENABLING_WRITEATTACHDETACH writeAttachDetach)
	{
		// Only types 3 and 4 are accepted. Bits above the low three pass through unchanged.
		if ( ! ( ((flCtrl & 7L) == 3L)
				|| ((flCtrl & 7L) == 4L) ) )
		{
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		}
		byte [] pvCtrl = null;
		try {
			pvCtrl = SerializationManager.serialize(writeAttachDetach);
		} catch (Exception ignore) {}

		if (null != pvCtrl) {
			return internalCmEnablingWriteApplicationKey (handle, flCtrl, pvCtrl);
		} else {
			CodeMeter.cmSetLastErrorCode(303);
			return 0;
		}
	}
	/**
	Specifies the applicationKeys to be used for writing operations.
	@param handle
		a handle for a connection to the CodeMeter runtime.
	@param flCtrl
		type 1 (personalized)
	@param personalizationData
		a byte[] containing the written data.
	@return
		0 on error. For error details call cmGetLastErrorCode() and cmGetLastErrorText().
	*/
	public static int cmEnablingWriteApplicationKey ( long handle, long flCtrl, byte [] personalizationData)
	{
		// The byte array is sent as given, with no serialization step.
		if ( (flCtrl & 7L) != 1L) {
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		} else 
		{
			return internalCmEnablingWriteApplicationKey (handle, flCtrl, personalizationData);
		}
	}

	/**
	Specifies the applicationKeys to be used for writing operations.
	@param handle
		a handle for a connection to the CodeMeter runtime.
	@param flCtrl
		type 2 (delete)
	@param writeDelete
		Element of CMENABLING_WRITEDELETE 
	@return
		0 on error. For error details call cmGetLastErrorCode() and cmGetLastErrorText().
	*/
	public static int cmEnablingWriteApplicationKey ( long handle, long flCtrl, CodeMeter.CMENABLING_WRITEDELETE writeDelete)
	{
		// Only type 2 is accepted. Serialization failure is handled as in the other overloads.
		if ( (flCtrl & 7L) != 2L) {
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		} else {
			byte [] pvCtrl = null;
			try {
				pvCtrl = SerializationManager.serialize(writeDelete);
			} catch (Exception ignore) {}

			if (null != pvCtrl) {
				return internalCmEnablingWriteApplicationKey (handle, flCtrl, pvCtrl);
			} else {
				CodeMeter.cmSetLastErrorCode(303);
				return 0;
			}
		}
	}
}
