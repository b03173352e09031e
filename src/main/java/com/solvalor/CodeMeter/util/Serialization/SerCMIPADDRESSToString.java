/*
 * Maps a dotted four-part string to four 16-bit values in a 16-byte field and back.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.SR_Base;

public class SerCMIPADDRESSToString extends SerPrimitive{	
	
	public SerCMIPADDRESSToString()
	{
		super(8*2,String.class);		
	}
	
	@Override
	public int serializePrimitive(Object o, byte[] buf, int offset) {
		String value = (String)o;
		if(value != null)
		{
			String[] octets = value.split("\\.");
			if(octets.length==4)
			{
				
				short[] values = new short[4];
				
				int index = 0;
				for(String l_str: octets)
				{
					values[index++] = Short.parseShort(l_str);
				}
				for(int i = 0; i<values.length; i++)
				{
					SR_Base.setUint16Value(buf, offset+2*i, values[i]);
				}
			}
			
		}
		return offset+getLength();
	}
	@Override
	public String deserialize(byte[] buf, int offset) {
		short[] values = new short[4];
		String value = "";
		
		for(int i = 0; i<values.length; i++)
		{
			// Each value is cast to short before concatenation, and only the first eight bytes of
			// the field are read.
			value+=(short) SR_Base.getUint16Value(buf, offset+2*i);
			if(i<3)
			{
				value+=".";
			}
		}
		return value;
	}
	
}
