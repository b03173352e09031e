/*
 * Converts CodeMeter.CMENABLING_WRITEADD to bytes and back using registered layouts, carrying an
 * opaque trailing block in the internal field. serialize appends internal as is, or zero padding
 * when it is null. deserialize decodes the base layout and keeps any bytes between its end and
 * length as internal.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.Helper;

public class SerCMENABLING_WRITEADD {
	
	public static byte[] serialize(CodeMeter.CMENABLING_WRITEADD value)
	{
		byte[] tmp = SerializationManager.serialize(value, "CMENABLING_WRITEADD");
		
		int paddingsize= 0;
		if(value.internal == null)
		{

			// Without internal data, the zero block is sized as 6 plus tmp.length + 10 padded with
			// block size 16, minus tmp.length; the newly allocated array supplies the zeros.
			int mod_paddingsize = 16 - 6;			
			int len = tmp.length;
			len += mod_paddingsize;
			len = Helper.getPaddedLengthFor(len, 16);
			paddingsize = 6+len - tmp.length;
		}
		else
		{
			paddingsize = value.internal.length;
		}
		
		byte[] buf = new byte[tmp.length+ paddingsize];
		System.arraycopy(tmp, 0, buf, 0, tmp.length);
		
		
		
		if(value.internal != null)
		{
			System.arraycopy(value.internal, 0, buf, tmp.length, paddingsize);
		}
		
		return buf;
	}

	public static void deserialize(CodeMeter.CMENABLING_WRITEADD value, byte[] buf, 	int offset, int length) throws CmException
	{
		SerPrimitive ser = SerializationManager.getSerializerFor("CMENABLING_WRITEADD_BASE");
		ObjectPointer ob = new ObjectPointer();
		ob.o = value;
		int end = ser.deserialize(buf, offset, ob); //-> stored directly
		
		// end is an absolute position, so length is compared as an end position in buf; when
		// length is below end, internal keeps its previous value.
		if(length == end)
		{
			value.internal = null;
		}
		else
		{
			if(length >end)
			{
				value.internal = new byte[length-end];
				System.arraycopy(buf, end, value.internal, 0, length-end);				
			}
		
		}
		
		
	}
	
}
