/*
 * Builds and sends the create-sequence command, which sends a CMCREATEITEM plus a control buffer
 * and reads a CMCREATEITEM and buffer back. Typed overloads serialize a program or enabling
 * structure into that buffer and name the control class, in the low seven bits of flCtrl, that
 * they are valid for. On a mismatch they set last error 105 and send nothing. Program overloads go
 * through cmCreateSequenceLong, which deserializes the returned buffer into the caller's structure
 * and reports the length. Enabling overloads go through cmCreateSequenceByteArray and return the
 * buffer array itself.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.Serialization.SerCMENABLING_WRITEADD;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

public class CmCreateSequence extends CmCommand {

	private static final CommandId id = CommandId.IdCreateSequence;

	public CmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM cmCreateItem, final byte[] abCtrl) {
		// Without an explicit count, cbCtrl is the full array length.
		this(jHandle, flCtrl, cmCreateItem, abCtrl, abCtrl.length);
	}

    public CmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM cmCreateItem, final byte[] abCtrl, final int cbCtrl) {
		super(id, jHandle);
		this.reqObject = new CmCreateSequenceRequest(jHandle, flCtrl, cmCreateItem, abCtrl, cbCtrl);
		// The request and the answer get the same CMCREATEITEM and abCtrl references, which is why
		// the wrappers below can return or deserialize abCtrl after execute.
		this.ansObject = new CmCreateSequenceAnswer(cmCreateItem, abCtrl);
	}

	public static class CmCreateSequenceAnswer extends SerializableAnswerObject {

		public CodeMeter.CMCREATEITEM cmCreateItem;
		public byte[] abCtrl;

		public CmCreateSequenceAnswer(final CodeMeter.CMCREATEITEM cmCreateItem, final byte[] abCtrl) {
			this.cmCreateItem = cmCreateItem;
			this.abCtrl = abCtrl;
		}

		public SerializationItem[] getSerializer() {
			int pos = 0;
			// Offsets are retValue 0, cmCreateItem 4 spanning 168 bytes and abCtrl from 172. The
			// end marker sits at 172 + abCtrl.length, so a 32-byte buffer ends at 204.
			final SerializationItem[] serializer = { 
					new SerializationItem(pos, "retValue", "CMULONGToLong"),
					new SerializationItem(pos += 4, "cmCreateItem", "CMCREATEITEM"),
					SerializationItem.getArrayVariable(pos += 168, "abCtrl", "CMBYTE", -172, "CMULONGToInt"),
					new SerializationItem(pos += this.abCtrl.length) };
			return serializer;
		}
	}

	public static class CmCreateSequenceRequest extends
			SerializableRequestObject {

		public long flCtrl;
		public CodeMeter.CMCREATEITEM cmCreateItem;
		public long cbCtrl;
		public byte[] abCtrl;

		public CmCreateSequenceRequest(final long jHandle, final long flCtrl,
				final CodeMeter.CMCREATEITEM cmCreateItem, final byte[] abCtrl, final int cbCtrl) {
			this.handle = jHandle;
			this.flCtrl = flCtrl;
			this.cmCreateItem = cmCreateItem;
			// cbCtrl is stored as given and may differ from abCtrl.length. The request layout
			// still writes the whole array, so only the count field reflects cbCtrl.
			this.cbCtrl = cbCtrl;
			this.abCtrl = abCtrl;
		}

		public SerializationItem[] getSerializer() {
			int pos = 0;
			// Offsets are handle 0, flCtrl 4, cmCreateItem 8 (168 bytes), cbCtrl 176 and abCtrl
			// 180, followed by 4 reserved bytes; a 32-byte buffer puts the reserved bytes at 212
			// and the end at 216.
			final SerializationItem[] serializer = { 
					new SerializationItem(pos, "handle", "CMULONGToLong"),
					new SerializationItem(pos += 4, "flCtrl", "CMULONGToLong"),
					new SerializationItem(pos += 4, "cmCreateItem",
							"CMCREATEITEM"),
					new SerializationItem(pos += 168, "cbCtrl", "CMULONGToLong"),
					new SerializationItem(pos += 4, "abCtrl", "CMBYTE", this.abCtrl.length),
					new SerializationItem(pos += this.abCtrl.length, "reserve", "CMRESERVED", 4),
					new SerializationItem(pos += 4) };
			return serializer;
		}
	}

	/**
	 * Wrapper for the CmCreateSequence command. Passes the given byte array
	 * into the CmCreateSequence command.
	 *
	 * @return the control buffer, or null if the control does not match
	 */
	public static byte[] cmCreateSequenceByteArray(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, final byte[] abCtrl, Long controlForWhichThisFunctionCanBeUsed) {
		//check if control matches
		if (null != controlForWhichThisFunctionCanBeUsed) {
			// The mask keeps seven bits of flCtrl as the control class; for example 0x8A masks to
			// 0x0A = 10, which matches the write-add overload. A null expected class skips the
			// check.
			if ((flCtrl & 0x7F) != controlForWhichThisFunctionCanBeUsed) {
				// report error when function has been used for wrong control (not
				// class CM... )
				CodeMeter
						.cmSetLastErrorCode(105);
				return null;
			}
		}
		// The result of execute is discarded, so on a matching control this method returns abCtrl
		// whatever execute returns.
		new CmCreateSequence(jHandle, flCtrl, CmCreateItem, abCtrl)
				.execute();
		return abCtrl;
	}

	/**
	 * Wrapper for the CmCreateSequence command. Converts data to a byte array and
	 * passes them into the CmCreateSequence command.
	 *
	 * @return Length of answer for positive value and 0 for error.
	 */
	public static long cmCreateSequenceLong(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM cmCreateItem, final Object object,
			final String serializationName,
			Long controlForWhichThisFunctionCanBeUsed) {
		//check if control matches
		if (null != controlForWhichThisFunctionCanBeUsed) {
			if ((flCtrl & 0x7F) != controlForWhichThisFunctionCanBeUsed) {
				// report error when function has been used for wrong control (not
				// class CM... )
				CodeMeter
						.cmSetLastErrorCode(105);
				return 0l;
			}
		}
		// generate byte array and call general function
		byte[] abCtrl = SerializationManager.serialize(object,
				serializationName);
		// The value returned by execute serves both as the answer length used below and as this
		// method's result.
		long retValue = new CmCreateSequence(jHandle, flCtrl,
				cmCreateItem, abCtrl).execute();
		byte[] abCtrl_local = new byte[(int) retValue];
		System.arraycopy(abCtrl, 0, abCtrl_local, 0, (int) retValue);
		try {
			// abCtrl is deserialized into the caller's object. A CmException is turned into the
			// last error code and a 0 result, which the boolean wrapper treats as failure.
			SerializationManager.deserialize(abCtrl, object);
			return retValue;
		} catch (CmException e) {
			CodeMeter.cmSetLastErrorCode(e.getError());
			return 0l;
		}
	}

	/**
	 * Wrapper for the CmCreateSequence command. Converts data to a byte array and
	 * passes them into the CmCreateSequence command.
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM cmCreateItem, final Object object,
			final String serializationName,
			Long controlForWhichThisFunctionCanBeUsed) {
		// In the boolean form, any nonzero length counts as success.
		return cmCreateSequenceLong(jHandle, flCtrl, cmCreateItem, object,
				serializationName, controlForWhichThisFunctionCanBeUsed) != 0;
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_ADD_FIRMITEM)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_ADD_FIRMITEM firm) {
		// Adding, updating and deleting firm items use control classes 0, 1 and 2 respectively.
		return cmCreateSequence(jHandle, flCtrl, CmCreateItem, firm,
				"CMPROGRAM_ADD_FIRMITEM",
				Long.valueOf(0L));

	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_UPDATE_FIRMITEM)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_UPDATE_FIRMITEM up) {
		return cmCreateSequence(jHandle, flCtrl, CmCreateItem, up,
				"CMPROGRAM_UPDATE_FIRMITEM",
				Long.valueOf(1L));

	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_DELETE_FIRMITEM)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_DELETE_FIRMITEM del) {
		return cmCreateSequence(jHandle, flCtrl, CmCreateItem, del,
				"CMPROGRAM_DELETE_FIRMITEM", Long.valueOf(2L));
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_ADD_PRODUCTITEM)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_ADD_PRODUCTITEM pi) {
		// Adding a product item requires control class 3. The length result is kept so the option
		// buffer can be trimmed.
		long retValue = cmCreateSequenceLong(jHandle, flCtrl, CmCreateItem, pi,
				"CMPROGRAM_ADD_PRODUCTITEM",
				3L);
		if (retValue != 0){
			// After deserialization the option buffer is cut to retValue - 4 bytes; for example a
			// 40-byte answer keeps the first 36 bytes. On a zero result the buffer is not touched
			// here.
			byte[] temp = new byte[(int) retValue - 4];
			System.arraycopy(pi.productItemOptionBuffer, 0, temp, 0, (int) retValue - 4);
			pi.productItemOptionBuffer = temp;
		}
		return retValue != 0;
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_UPDATE_PRODUCTITEM)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_UPDATE_PRODUCTITEM pi) {
		// Updating a product item requires control class 4.
		long retValue = cmCreateSequenceLong(jHandle, flCtrl, CmCreateItem, pi,
				"CMPROGRAM_UPDATE_PRODUCTITEM",
				4L);
		if (retValue != 0){
			// Here the trim is retValue - 6 bytes, so a 40-byte answer keeps the first 34 bytes.
			byte[] temp = new byte[(int) retValue - 6];
			System.arraycopy(pi.productItemOptionBuffer, 0, temp, 0, (int) retValue - 6);
			pi.productItemOptionBuffer = temp;
		}
		return retValue != 0;
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_DELETE_PRODUCTITEM)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_DELETE_PRODUCTITEM pi) {
		// Deleting a product item uses class 5, and box lock below uses class 7.
		return cmCreateSequence(jHandle, flCtrl, CmCreateItem, pi,
				"CMPROGRAM_DELETE_PRODUCTITEM",
				Long.valueOf(5L));
	}


	/**
	 * cmCreateSequence(CMCREATEITEM, &CMPROGRAM_BOXLOCK)
	 */
	public static boolean cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMPROGRAM_BOXLOCK bl) {
		return cmCreateSequence(jHandle, flCtrl, CmCreateItem, bl,
				"CMPROGRAM_BOXLOCK", Long.valueOf(7L));
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMENABLING_WRITEADD)
	 */
	public static byte[] cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMENABLING_WRITEADD wa) {
		// Write-add has its own serializer and requires class 10. The array returned is the one
		// sent, or null on a control mismatch.
		byte[] abCtrl = SerCMENABLING_WRITEADD.serialize(wa);
		return cmCreateSequenceByteArray(jHandle, flCtrl, CmCreateItem, abCtrl, 
				10L);
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMENABLING_WRITEDELETE)
	 */
	public static byte[] cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMENABLING_WRITEDELETE wd) {
		// Write-delete requires class 12, and attach/detach below requires class 13. Both
		// serialize through the single-argument SerializationManager.serialize.
		byte[] abCtrl = SerializationManager.serialize(wd);
		return cmCreateSequenceByteArray(jHandle, flCtrl, CmCreateItem, abCtrl, 
				12L);
	}

	/**
	 * cmCreateSequence(CMCREATEITEM, &CMENABLING_WRITEATTACHDETACH)
	 */
	public static byte[] cmCreateSequence(final long jHandle, final long flCtrl,
			final CodeMeter.CMCREATEITEM CmCreateItem, CodeMeter.CMENABLING_WRITEATTACHDETACH wad) {
		byte[] abCtrl = SerializationManager.serialize(wad);
		return cmCreateSequenceByteArray(jHandle, flCtrl, CmCreateItem, abCtrl, 
				13L);
	}

}
