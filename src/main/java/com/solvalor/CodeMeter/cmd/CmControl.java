/*
 * Wraps the control command: the constructor builds a request carrying the handle, control flags,
 * source bytes and the destination buffer's length, and an answer that reads a 4-byte return value
 * followed by exactly abDest.length bytes into the caller's array. Both layouts are fixed-offset
 * byte maps in which each item's offset is the previous offset plus the previous item's width.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

/**
 * The class representing the cmControl command.
 * 
 */
public class CmControl extends CmCommand {

	private static final CommandId id = CommandId.IdControl;

	public CmControl(final long jHandle, final long flCtrl,
			final byte[] abSrc, final byte[] abDest) {
		super(id, jHandle);
		// cbDest comes from abDest.length, so the size announced in the request matches the span
		// the answer layout reserves for the destination bytes.
		this.reqObject = new CmControlRequest(jHandle, flCtrl, abDest.length, abSrc);
		this.ansObject = new CmControlAnswer(abDest);
	}

	public static class CmControlAnswer extends SerializableAnswerObject {
		public byte[] abDest;

		public CmControlAnswer(final byte[] abDest) {
			this.abDest = abDest;
		}

		public SerializationItem[] getSerializer() {
			int pos = 0;
			// Offsets are retValue at 0, abDest at 4 and the end marker at 4 + length, so a
			// 16-byte abDest gives a 20-byte answer.
			final SerializationItem[] serializer = { 
					new SerializationItem(pos, "retValue", "CMULONGToLong"),
					new SerializationItem(pos += 4, "abDest", "CMBYTE", this.abDest.length),
					new SerializationItem(pos += this.abDest.length),
			};
			return serializer;
		}
	}

	public static class CmControlRequest extends SerializableRequestObject {

		public long flCtrl;
		public long cbSrc;
		public long cbDest;
		public byte[] abSrc;

		public CmControlRequest(final long jHandle, final long flCtrl,
				final long cbDest, final byte[] abSrc) {
			this.handle = jHandle;
			this.flCtrl = flCtrl;
			this.cbSrc = abSrc.length;
			this.cbDest = cbDest;
			this.abSrc = abSrc;
		}

		public SerializationItem[] getSerializer() {
			int pos = 0;
			// Four 4-byte fields precede the source bytes, so a 10-byte abSrc gives handle 0,
			// flCtrl 4, cbSrc 8, cbDest 12, abSrc 16 and the end at 26.
			final SerializationItem[] serializer = { 
					new SerializationItem(pos, "handle", "CMULONGToLong"),
					new SerializationItem(pos += 4, "flCtrl", "CMULONGToLong"),
					new SerializationItem(pos += 4, "cbSrc", "CMULONGToLong"),
					new SerializationItem(pos += 4, "cbDest", "CMULONGToLong"),
					new SerializationItem(pos += 4, "abSrc", "CMBYTE", this.abSrc.length),
					new SerializationItem(pos += this.abSrc.length)
			};
			return serializer;
		}
	}
}
