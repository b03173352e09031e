/*
 * Builds and sends the create-product-item-option command, either from raw option bytes or from a
 * typed option structure. The typed overloads choose a serialization name and, in most cases, the
 * single control class they accept. The generic static method checks the low four bits of flCtrl
 * against that class, serializes the structure to bytes and runs a command built from them. On a
 * mismatch it sets last error 105 and returns false without sending anything, and otherwise
 * reports success as a nonzero execute result.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

/**
 * The class representing the cmCreateProductItemOption command.
 * 
 */
public class CmCreateProductItemOption extends CmCommand {

	private static final CommandId id = CommandId.IdCreateProductItemOption;

	public CmCreateProductItemOption(final long jHandle, final long flCtrl,
			final byte[] abPio) {
		super(id, jHandle);
		this.reqObject = new CmCreateProductItemOptionRequest(jHandle, flCtrl, abPio);
		this.ansObject = new CmCreateProductItemOptionAnswer();
	}

	public static class CmCreateProductItemOptionAnswer extends
			SerializableAnswerObject {
		public SerializationItem[] getSerializer() {
			int pos = 0;
			// The answer holds only the 4-byte return value at offset 0, with the end marker at 4.
			final SerializationItem[] serializer = { 
					new SerializationItem(pos, "retValue", "CMULONGToLong"),
					new SerializationItem(pos += 4), };
			return serializer;
		}
	}

	static public class CmCreateProductItemOptionRequest extends
			SerializableRequestObject {

		public long flCtrl;
		public long cbPio;
		public byte[] abPio;
		public String pioSer;

		public CmCreateProductItemOptionRequest(final long jHandle, final long flCtrl,
				final byte[] abPio) {
			this.handle = jHandle;
			this.flCtrl = flCtrl;
			this.abPio = abPio;
			// cbPio mirrors abPio's length so the count sent matches the bytes written after it.
			this.cbPio = abPio.length;
		}

		public SerializationItem[] getSerializer() {
			int pos = 0;
			// Layout is handle 0, flCtrl 4, cbPio 8 and abPio 12, followed by 4 reserved bytes; an
			// 8-byte abPio puts the reserved bytes at 20 and the end at 24.
			final SerializationItem[] serializer = { 
					new SerializationItem(pos, "handle", "CMULONGToLong"),
					new SerializationItem(pos += 4, "flCtrl", "CMULONGToLong"),
					new SerializationItem(pos += 4, "cbPio", "CMULONGToLong"),
					new SerializationItem(pos += 4, "abPio", "CMBYTE", this.abPio.length),
					new SerializationItem(pos += this.abPio.length, "reserved",
							"CMRESERVED", 4),
					new SerializationItem(pos += 4), };
			return serializer;
		}
	}

	/**
	 * Custom CreateProductItemOption function
	 *
	 * @param jHandle
	 *            Handle
	 * @param flCtrl
	 *            flCtrl
	 * @param object
	 *            CM struct object
	 * @param serializationName
	 *            serialization name used in function call
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			final Object object, String serializationName,
			Long controlForWhichThisFunctionCanBeUsed) {
		//check if control matches
		if (null != controlForWhichThisFunctionCanBeUsed) {
			// Only the low four bits of flCtrl select the option class, so higher flag bits do not
			// affect this check; for example flCtrl 0x25 masks to 5 and passes the CMCPIO_PROTDATA
			// check. A null expected class skips the check entirely.
			if ((flCtrl & 0xf) != controlForWhichThisFunctionCanBeUsed) {
				// report error when function has been used for wrong control (not
				// class CM... )
				CodeMeter
						.cmSetLastErrorCode(105);
				return false;
			}
		}
		// generate byte array and call general function
		byte[] abPio = SerializationManager.serialize(object, serializationName);
		CmCreateProductItemOption cpio = new CmCreateProductItemOption(
				jHandle, flCtrl, abPio);
		// Any nonzero result from execute counts as success, and zero maps to false.
		return cpio.execute() != 0;
	}

	/**
	 * cmCreateProductItemOption(CMTIME)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			final CodeMeter.CMTIME cmtime) {
		// CMTIME is valid for two control classes, 2 and 3, so this overload does its own check
		// and passes null to skip the single-class check in the generic method.
		switch ((int) (flCtrl & 0xf)) {
		case 2:
		case 3:
			return cmCreateProductItemOption(jHandle, flCtrl, cmtime,
					"CMTIME", null);
		default:
			CodeMeter.cmSetLastErrorCode(105);
			return false;
		}
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_PRODUCTCODE)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_PRODUCTCODE cmcpioProductcode) {
		// Product-code options are accepted only when the masked control class is 0.
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioProductcode, "CMCPIO_PRODUCTCODE", Long.valueOf(0L));

	}

	/**
	 * cmCreateProductItemOption(CMCPIO_NUMUNITS)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			final long ulNumUnits) {
		// A bare unit count is valid for classes 1, 4, 12 and 13. It is boxed and serialized as a
		// 4-byte unsigned value.
		switch ((int) (flCtrl & 0xf)) {
		case 1:
		case 4:
		case 12:
		case 13:
			return cmCreateProductItemOption(jHandle, flCtrl,
					ulNumUnits, "CMULONGToLong", null);
		default:
			CodeMeter.cmSetLastErrorCode(105);
			return false;
		}
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_MAINTENANCEPERIOD)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_MAINTENANCEPERIOD cmcpioMaintenanceperiod) {
		// Maintenance periods require control class 14.
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioMaintenanceperiod, "CMCPIO_MAINTENANCEPERIOD",
				Long.valueOf(14L));
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_PROTDATA)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_PROTDATA cmcpioProtdata) {
		// Each overload from here on fixes one control class: protected data 5, extended protected
		// data 6, hidden data 7, secret data 8, user data 9 and text 10.
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioProtdata, "CMCPIO_PROTDATA",
				Long.valueOf(5L));
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_EXTPROTDATA)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_EXTPROTDATA cmcpioExtprotdata) {
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioExtprotdata, "CMCPIO_EXTPROTDATA",
				Long.valueOf(6L));
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_HIDDENDATA)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_HIDDENDATA cmcpioHiddendata) {
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioHiddendata, "CMCPIO_HIDDENDATA",
				Long.valueOf(7L));
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_SECRETDATA)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_SECRETDATA cmcpioSecretData) {
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioSecretData, "CMCPIO_SECRETDATA",
				Long.valueOf(8L));
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_USERDATA)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			CodeMeter.CMCPIO_USERDATA cmcpioUserData) {
		return cmCreateProductItemOption(jHandle, flCtrl,
				cmcpioUserData, "CMCPIO_USERDATA",
				Long.valueOf(9L));
	}

	/**
	 * cmCreateProductItemOption(CMCPIO_TEXT)
	 */
	public static boolean cmCreateProductItemOption(final long jHandle, final long flCtrl,
			final CodeMeter.CMCPIO_TEXT cmcpioText) {
		return cmCreateProductItemOption(jHandle, flCtrl, cmcpioText,
				"CMCPIO_TEXT", Long.valueOf(10L));
	}

}
