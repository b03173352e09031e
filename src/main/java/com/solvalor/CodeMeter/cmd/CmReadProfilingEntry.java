/*
 * Reads a named profiling entry as a string. When the command layer is initialized and using the
 * direct LAN protocol, cmReadProfilingEntry refuses the call with error 115 and returns null.
 * Otherwise it runs the command and returns szValue from the answer, ignoring the numeric result
 * of execute.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmReadProfilingEntry extends CmCommand{

    public CmReadProfilingEntry (long handle, long ctrl, String szEntryName) {
            super(CommandId.IdReadProfilingEntry, handle);

            this.reqObject = new CmReadProfilingEntryRequest(handle, ctrl, szEntryName);
            this.ansObject = new CmReadProfilingEntryAnswer();

    }
    
    static public String cmReadProfilingEntry (long handle, long ctrl, String szEntryName) {
        if(CmCommandAbstract.isInit() && CmCommandAbstract.isDirectLanProtocol()){
            CodeMeter.cmSetLastErrorCode(115);
            return null;
        }else{
            CmReadProfilingEntry cmrpe = new CmReadProfilingEntry(handle, ctrl, szEntryName);
            cmrpe.execute();
            return cmrpe.getAnswer();
        }
    }
    
    public String getAnswer() {
        return ((CmReadProfilingEntryAnswer)ansObject).szValue;
    }

    public static class CmReadProfilingEntryAnswer extends SerializableAnswerObject{
    	public String szValue;
        
        @Override
        public SerializationItem[] getSerializer() {
            // retValue at 0, a reserved 4-byte mcbValue at 4, then szValue as UTF-8 from 8, up to
            // 256.
            return new SerializationItem[]{
                new SerializationItem(0, "retValue", "CMULONGToLong"),
                new SerializationItem(4, "mcbValue", "CMRESERVED", 4),
                SerializationItem.getStringVariable(8, "szValue", SerializationItem.StringFormat.UTF8, -4, "CMULONGToInt", 256, false)
            };
        }
    }
    
    public static class CmReadProfilingEntryRequest extends SerializableRequestObject{
        public long flCtrl;
        public long cbValue;
        public String entryName;
        
        public CmReadProfilingEntryRequest(long handle, long ctrl, String szEntryName) {
            this.handle = handle;
            this.flCtrl = ctrl;
            // The value buffer size is fixed at 256, matching the 256 limit of szValue in the
            // answer.
            this.cbValue = 256L;
            this.entryName = szEntryName;
        }
        
        @Override
        public SerializationItem[] getSerializer() {
            // handle, flCtrl and cbValue sit at 0, 4 and 8, with a reserved 4-byte cbEntryName at
            // 12. The UTF-8 entry name runs from 16, up to 256, with a length field described by
            // -4. A reserved 4-byte item follows at 272.
            return new SerializationItem[]{
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4, "flCtrl", "CMULONGToLong"),
                new SerializationItem(8, "cbValue", "CMULONGToLong"),
                new SerializationItem(12, "cbEntryName", "CMRESERVED", 4),
                SerializationItem.getStringVariable(16, "entryName", SerializationItem.StringFormat.UTF8, -4, "CMULONGToInt", 256, true),
                new SerializationItem(16 + 256, "OFFSET", "CMRESERVED", 4)
            };
        }
    }
}
