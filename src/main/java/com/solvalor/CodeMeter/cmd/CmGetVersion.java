/*
 * Builds the version command for a handle. The request holds only the handle and the answer only
 * the return value, each a 4-byte CMULONG layout closing at offset 4. Whatever the command reports
 * therefore comes back in retValue alone.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmGetVersion extends CmCommand{
    
	static private final CommandId id = CommandId.IdGetVersion;
	
	public CmGetVersion(long handle){
		super(id, handle);
		this.reqObject = new CmGetVersionRequest(handle);
		this.ansObject = new CmGetVersionAnswer();
	}
	//------------------------------------------------------------------------------
	public static class CmGetVersionRequest extends SerializableRequestObject{
		public CmGetVersionRequest(long handle){
			this.handle = handle;
		}
		
		@Override
		public SerializationItem[] getSerializer(){
			// Same 4-byte shape as the answer: handle at 0, end at 4.
			return new SerializationItem[]{
				new SerializationItem(0, "handle", "CMULONGToLong"),
				new SerializationItem(4)
			};
		}
	}
	//------------------------------------------------------------------------------
	public static class CmGetVersionAnswer extends SerializableAnswerObject{
		@Override
		public SerializationItem[] getSerializer(){
			return new SerializationItem[]{
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				new SerializationItem(4)
			};
		}
	}
}
//------------------------------------------------------------------------------
