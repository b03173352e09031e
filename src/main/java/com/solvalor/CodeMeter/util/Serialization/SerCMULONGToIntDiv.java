/*
 * Scales a long into a 4-byte unsigned field as (value - add) * div / mul and maps it back as add
 * + stored * mul / div, each step using integer division.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.SR_Base;

public class SerCMULONGToIntDiv extends SerPrimitive {
	private long div = 1;
	private long add = 0;
	private long mul = 1;

	public SerCMULONGToIntDiv(long div, long add, long mul)
	{
		super(4, long.class);
		// A div of zero or below keeps the default of 1.
		if(div>0)
			this.div = div;
		this.add = add;
		this.mul = mul;
	}

	@Override
	public int serializePrimitive(Object o, byte[] buf, int offset) {
		// Example: with div 2, add 10 and mul 1, the value 15 is stored as (15 - 10) * 2 / 1 = 10,
		// and deserialize returns 10 + 10 * 1 / 2 = 15.
		SR_Base.setUint32Value(buf, offset, (( (((long)o) - add)) *  div) / mul);
		return offset + super.getLength();
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		// The result is narrowed to an int, so the boxed value is an Integer although the declared
		// base type is long.
		return (int) (( add + ( (SR_Base.getUint32Value(buf,offset)) * mul) / div));
	}
	
	
	static class SerConstCMULONGToIntDiv implements ISerializationPrimitiveConstructor
	{
		long div;
		long add;
		long mul;
		
		SerConstCMULONGToIntDiv(long div, long add, long mul)
		{
			this.div = div;
			this.add = add;
			this.mul = mul;
		}

		@Override
		public SerPrimitive getSerializer() {
			// Each call creates a new serializer from the stored factors.
			return new SerCMULONGToIntDiv(this.div, this.add, this.mul);
		}
		
	}

}
