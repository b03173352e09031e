/*
 * Builds the secure-data command for one handle. The request carries the handle and a
 * caller-supplied CMSECUREDATA structure. The answer is laid out as a return value followed by a
 * CMENTRYDATA structure. Both objects are held by reference, so the caller keeps using the same
 * instances it passed in.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmGetSecureData extends CmCommand{
    
    static private final CommandId id = CommandId.IdGetSecureData;
    
    public CmGetSecureData(long handle, CodeMeter.CMSECUREDATA cmSecureData, CodeMeter.CMENTRYDATA cmEntryData){
        super(id, handle);
        this.reqObject = new CmGetSecureDataRequest(handle, cmSecureData);
        this.ansObject = new CmGetSecureDataAnswer(cmEntryData);
    }
    
    //------------------------------------------------------------------------------
    public static class CmGetSecureDataRequest extends SerializableRequestObject{
        public CodeMeter.CMSECUREDATA cmSecureData;
        
        public CmGetSecureDataRequest(long handle, CodeMeter.CMSECUREDATA cmSecureData){
            this.handle = handle;
            this.cmSecureData = cmSecureData;
        }
        
        @Override
        public SerializationItem[] getSerializer(){
            // The handle fills bytes 0 to 3 and the structure starts at 4. The offset-only item
            // closes the layout at 100, so 96 bytes are reserved for CMSECUREDATA.
            return new SerializationItem[]{
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4, "cmSecureData", "CMSECUREDATA"),
                new SerializationItem(100)
            };
        }
    }
    //------------------------------------------------------------------------------
    public static class CmGetSecureDataAnswer extends SerializableAnswerObject{
        public CodeMeter.CMENTRYDATA cmEntryData;
        
        public CmGetSecureDataAnswer(CodeMeter.CMENTRYDATA cmEntryData){
            this.cmEntryData = cmEntryData;
        }
        
        @Override
        public SerializationItem[] getSerializer(){
            // retValue takes bytes 0 to 3, then CMENTRYDATA runs from 4 up to the offset-only item
            // at 532, which is 528 bytes.
            return new SerializationItem[]{
                new SerializationItem(0, "retValue", "CMULONGToLong"),
                new SerializationItem(4, "cmEntryData", "CMENTRYDATA"),
                new SerializationItem(532)
            };
        }
    }    
}
//------------------------------------------------------------------------------
