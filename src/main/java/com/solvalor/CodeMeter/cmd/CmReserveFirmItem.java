/*
 * Builds the reserve-firm-item command. The request carries the handle and a firm code, and the
 * answer a return value plus a CMRESERVEFI structure held through the caller's own reference.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmReserveFirmItem extends CmCommand{
    
	static private final CommandId id = CommandId.IdReserveFirmItem;
	
    public CmReserveFirmItem(long handle, long firmCode, CodeMeter.CMRESERVEFI cmReserveFi){
        super(id, handle);
        this.reqObject = new CmReserveFirmItemRequest(handle, firmCode);
        this.ansObject = new CmReserveFirmItemAnswer(cmReserveFi);
    }
	//------------------------------------------------------------------------------
	public static class CmReserveFirmItemRequest extends SerializableRequestObject{
		public long ulFirmCode;
		
		public CmReserveFirmItemRequest(long handle, long firmCode){
			this.handle = handle;
			this.ulFirmCode = firmCode;
		}
		
		@Override
		public SerializationItem[] getSerializer(){
			// handle at 0 and ulFirmCode at 4, closing at 8.
			return new SerializationItem[]{
				new SerializationItem(0, "handle", "CMULONGToLong"),
				new SerializationItem(4, "ulFirmCode", "CMULONGToLong"),
				new SerializationItem(8)
			};
		}
	}
	//------------------------------------------------------------------------------
	public static class CmReserveFirmItemAnswer extends SerializableAnswerObject{
		public CodeMeter.CMRESERVEFI cmReserveFi;
		
		public CmReserveFirmItemAnswer(CodeMeter.CMRESERVEFI cmReserveFi){
			// Keeps the caller's object rather than a copy.
			this.cmReserveFi = cmReserveFi;
		}
		
		@Override
		public SerializationItem[] getSerializer(){
			// retValue fills bytes 0 to 3, and CMRESERVEFI runs from 4 up to the offset-only item
			// at 28, which is 24 bytes.
			return new SerializationItem[]{
				new SerializationItem(0, "retValue", "CMULONGToLong"),
				new SerializationItem(4, "cmReserveFi", "CMRESERVEFI"),
				new SerializationItem(28)
			};
		}
	}
}
//------------------------------------------------------------------------------
