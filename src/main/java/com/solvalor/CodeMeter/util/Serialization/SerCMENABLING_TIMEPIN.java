/*
 * Encodes a CodeMeter.CMENABLING_TIMEPIN as a header followed by two variable parts: disable time,
 * access-code length and text length, then the access-code bytes and the text as UTF16. Both
 * methods look up registered primitive serializers by name from SerializationManager. They build
 * fixed-size array and string serializers sized from those lengths, so the lengths written in the
 * header decide how much of the tail is read back.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;

public class SerCMENABLING_TIMEPIN extends SerBase{
	
	@Override
	public int getLength() {		
		// Reports a fixed size regardless of the actual code and text lengths.
		return 519;
	}

	@Override
	public boolean isPlaceholder() {
		
		return false;
	}

	@Override
	public int serialize(Object o, byte[] buf, int offset) {
		CodeMeter.CMENABLING_TIMEPIN value = (CodeMeter.CMENABLING_TIMEPIN) o;
		int pos = offset; 
		pos = SerializationManager.getSerializerFor("CMULONGToCMTIME").serialize(value.disableTime, buf, pos);		
		pos = SerializationManager.getSerializerFor("CMBYTEToInt").serialize(value.enableAccessCode.length, buf, pos);
		// The text length is the String's character count, which also sizes the UTF16 string
		// serializer below.
		pos = SerializationManager.getSerializerFor("CMUSHORTToInt").serialize(value.text.length(), buf, pos);
		pos = SerializationConstructor.getArrayFixed("CMBYTE", value.enableAccessCode.length).getSerializer().serialize(value.enableAccessCode, buf, pos);
		pos = SerializationConstructor.getFixedString(SerializationItem.StringFormat.UTF16, value.text.length()).getSerializer().serialize(value.text, buf, pos);
		return pos;
	}

	@Override
	public int deserialize(byte[] buf, int offset, ObjectPointer ob) throws CmException {
		CodeMeter.CMENABLING_TIMEPIN value = null;
		// A missing target object is replaced by a new instance, which is handed back through ob.o
		// at the end.
		if(ob ==null || ob.o == null)
			value = new CodeMeter.CMENABLING_TIMEPIN();
		else			
			value = (CodeMeter.CMENABLING_TIMEPIN) ob.o;
		
		int pos = offset; 
		int AccessCodeLength;
		int NameLegth;
		
		
		// The single-value deserialize returns the value, not an offset, so pos is advanced by
		// hand by 4, 1 and 2 bytes, putting the access code at offset + 7.
		value.disableTime =  (CodeMeter.CMTIME) SerializationManager.getSerializerFor("CMULONGToCMTIME").deserialize(buf, pos);
		pos +=4;
		AccessCodeLength = (int) SerializationManager.getSerializerFor("CMBYTEToInt").deserialize(buf, pos);
		pos++;
		NameLegth = (int) SerializationManager.getSerializerFor("CMUSHORTToInt").deserialize(buf, pos);
		pos +=2;
		// The array is reallocated to exactly the decoded length before the fixed-array serializer
		// fills the enableAccessCode field by reflection.
		if(value.enableAccessCode == null || value.enableAccessCode.length != AccessCodeLength)
			value.enableAccessCode = new byte[AccessCodeLength];
		pos =  SerializationConstructor.getArrayFixed("CMBYTE", AccessCodeLength).getSerializer().deserialize(buf, pos, "enableAccessCode", value);
		pos = SerializationConstructor.getFixedString(SerializationItem.StringFormat.UTF16, NameLegth).getSerializer().deserialize(buf, pos, "text",value);
	
		ob.o =value;
		return pos;
		
		}

}
