/*
 * Sends the program command for a handle and wraps it in typed cmProgram overloads. Each overload
 * passes flCtrl, the mask 0x7F and the mode value or values accepted for its structure to
 * Helper.isContainedInListMasked. On a mismatch it sets error 105 and returns false without
 * sending anything. On a match, the structure is serialized into bytes that become the control
 * buffer, the command runs, and a nonzero result becomes true. The int overload for
 * CMENABLING_CONTEXT skips the flag check and returns the raw result.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Helper;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

import java.io.UnsupportedEncodingException;

public class CmProgram extends CmCommand{
    static private final CommandId id = CommandId.IdProgram;
    
    public CmProgram(long handle, long flCtrl, byte[] abCtrl, byte[] abVerify){
        super(id, handle);
        // Null buffers count as length 0, so the request then carries no control bytes or a zero
        // verify size.
        long cbVerify = (abVerify==null)? 0:abVerify.length;
        long cbCtrl = (abCtrl==null)? 0 : abCtrl.length;
        this.reqObject = new CmProgramRequest(handle, flCtrl, cbCtrl, cbVerify, abCtrl);
        // The answer keeps the caller's abVerify reference, not a copy.
        this.ansObject = new CmProgramAnswer(abVerify);
    }
    //------------------------------------------------------------------------------
    //reusable methods for more than on native functions
    private static boolean cmProgramValidate(long handle, long flCtrl, long mode, Object structure, byte[] abCtrl) {
        // Serializes the structure with its default layout into the control slot. The caller's
        // abCtrl array is passed on as the abVerify argument of cmProgramBoolean.
        if(Helper.isContainedInListMasked(flCtrl, 0x7F, mode)) {
                return cmProgramBoolean(handle, flCtrl, SerializationManager.serialize(structure), abCtrl);
        } else {
                CodeMeter.cmSetLastErrorCode(105);
                return false;
        }
    }
    /**
     * Same as the single-mode form but accepts any value in modes, e.g. {18, 19, 20} for
     * CMENABLING_CONTEXT.
     */
    private static boolean cmProgramValidate(long handle, long flCtrl, long[] modes, Object structure, byte[] abCtrl) {
        if(Helper.isContainedInListMasked(flCtrl, 0x7F, modes)) {
            return cmProgramBoolean(handle, flCtrl, SerializationManager.serialize(structure), abCtrl);
        } else {
                CodeMeter.cmSetLastErrorCode(105);
                return false;
        }
    }    
    public static int cmProgramInt(long handle, long flCtrl, byte[] abCtrl, byte[] abVerify){
        // Narrows the long result of execute to int.
        return (int)new CmProgram(handle, flCtrl, abCtrl, abVerify).execute();
    }
    public static boolean cmProgramBoolean(long handle, long flCtrl, byte[] abCtrl, byte[] abVerify){
        // Any nonzero result counts as success, and 0 is false.
        return cmProgramInt(handle, flCtrl, abCtrl, abVerify)==0 ? false : true;
    }
    
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_ADD_FIRMITEM firmItem, byte[] abCtrl){
        // The accepted mode is 0 here, 2 for delete and 1 for update below, and these structures
        // use their default serialization layouts.
        return cmProgramValidate(handle, flCtrl, 0L, firmItem, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_DELETE_FIRMITEM firmItem, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 2L, firmItem, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_UPDATE_FIRMITEM firmItem, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 1L, firmItem, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public SerializationItem[] getCMPROGRAM_ADD_PRODUCTITEM(int bufferLength){
        // The option buffer length varies per item, so the layout is built per call: two 2-byte
        // references, then the buffer from 4. An 8-byte buffer closes the layout at 12.
        return new SerializationItem[]{
            new SerializationItem(0, "firmItemReference", "CMUSHORTToInt"),
            new SerializationItem(2, "productItemSuccessorReference", "CMUSHORTToInt"),
            new SerializationItem(4, "productItemOptionBuffer", "CMBYTE", bufferLength),
            new SerializationItem(4 + bufferLength)
        };
    }
    
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_ADD_PRODUCTITEM productItem, byte[] abCtrl){
        if(Helper.isContainedInListMasked(flCtrl, 0x7F, 3L)) {
            // Only mode 3 is accepted, and productItemOptionBuffer must be non-null because its
            // length sets the layout.
            return cmProgramBoolean(handle, flCtrl, SerializationManager.serialize(productItem, getCMPROGRAM_ADD_PRODUCTITEM(productItem.productItemOptionBuffer.length)), abCtrl);
        } else {
            CodeMeter.cmSetLastErrorCode(105);
            return false;
        }        
    }   
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_DELETE_PRODUCTITEM productItem, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 5L, productItem, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public SerializationItem[] getCMPROGRAM_UPDATE_PRODUCTITEM(int bufferLength){
        // Adds a 2-byte ctrl field at 4, so the buffer starts at 6; an 8-byte buffer ends the
        // layout at 14.
        return new SerializationItem[]{
            new SerializationItem(0, "firmItemReference", "CMUSHORTToInt"),
            new SerializationItem(2, "productItemReference", "CMUSHORTToInt"),
            new SerializationItem(4, "ctrl", "CMUSHORTToInt"),
            new SerializationItem(6, "productItemOptionBuffer", "CMBYTE", bufferLength),
            new SerializationItem(6 + bufferLength)
        };
    }
    
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_UPDATE_PRODUCTITEM productItem, byte[] abCtrl){
        if(Helper.isContainedInListMasked(flCtrl, 0x7F, 4L)) {
            return cmProgramBoolean(handle, flCtrl, SerializationManager.serialize(productItem, getCMPROGRAM_UPDATE_PRODUCTITEM(productItem.productItemOptionBuffer.length)), abCtrl);
        } else {
            CodeMeter.cmSetLastErrorCode(105);
            return false;
        }        
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_BOXCONTROL boxControl, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 6L, boxControl, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_BOXLOCK boxLock, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 7L, boxLock, abCtrl);
    }   
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, String pchOrderNumber, byte[] abCtrl){
        // Only mode 111 is accepted here, passed as a one-element list.
        if(Helper.isContainedInListMasked(flCtrl, 0x7F, new long[]{111L})){
            // Guarantees a terminating NUL before encoding, so 'AB' is sent as 3 bytes. An order
            // number already ending in NUL is left as is, and a null string throws
            // NullPointerException at endsWith.
            if (pchOrderNumber.endsWith("\0") == false)
                pchOrderNumber += "\0";
            byte[] baDataOrderNumber;
            try {
                // Every Java platform supports UTF-8, so the 126 branch only handles the checked
                // exception.
                baDataOrderNumber = pchOrderNumber.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                CodeMeter.cmSetLastErrorCode(126);
                return false;
            }
            // The encoded string, not a serialized structure, goes in the control slot.
            return cmProgramBoolean(handle, flCtrl, baDataOrderNumber, abCtrl);
        }else{
            CodeMeter.cmSetLastErrorCode(105);
            return false;
        }
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMPROGRAM_BOXPASSWORD boxPassword, byte[] abCtrl){
        // The box password accepts 63 only, and the enabling overloads below accept 13 or 14, 12,
        // and 10.
        return cmProgramValidate(handle, flCtrl, new long[]{63L}, boxPassword, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMENABLING_CONTEXT enablingContext, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, new long[]{18L, 19L, 20L}, enablingContext, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public int cmProgram(long handle, long flCtrl, CodeMeter.CMENABLING_CONTEXT enablingContext){
        // No flag check and a null verify buffer, so cbVerify is 0; execute's result is returned
        // as int.
        return cmProgramInt(handle, flCtrl, SerializationManager.serialize(enablingContext), null);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMENABLING_WRITEATTACHDETACH writeAttachDetach, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, new long[]{13L, 14L}, writeAttachDetach, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMENABLING_WRITEDELETE writeDelete, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 12L, writeDelete, abCtrl);
    }
    //------------------------------------------------------------------------------
    static public boolean cmProgram(long handle, long flCtrl, CodeMeter.CMENABLING_WRITEADD writeAdd, byte[] abCtrl){
        return cmProgramValidate(handle, flCtrl, 10L, writeAdd, abCtrl);
    }
    //------------------------------------------------------------------------------
    public static class CmProgramRequest extends SerializableRequestObject{
        public long flCtrl;
        public long cbCtrl;
        public long cbVerify;
        public byte[] abCtrl;
        public CmProgramRequest(long handle, long flCtrl, long cbCtrl, long cbVerify, byte[] abCtrl){
            this.handle = handle;
            this.flCtrl = flCtrl;
            this.cbCtrl = cbCtrl;
            this.cbVerify = cbVerify;
            this.abCtrl = abCtrl;
        }
        
        @Override
        public SerializationItem[] getSerializer(){
            // A fixed 16-byte header holds handle, flCtrl, cbCtrl and cbVerify, followed by cbCtrl
            // control bytes and a 4-byte reserved pointer. With cbCtrl 20, the control bytes run
            // 16 to 35, the pointer 36 to 39, and the layout ends at 40.
            return new SerializationItem[]{
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4, "flCtrl", "CMULONGToLong"),
                new SerializationItem(8, "cbCtrl", "CMULONGToLong"),
                new SerializationItem(12, "cbVerify", "CMULONGToLong"),
                new SerializationItem(16, "abCtrl", "CMBYTE", (int)this.cbCtrl),
                new SerializationItem(16 + (int)this.cbCtrl, "pointer", "CMRESERVED", 4),
                new SerializationItem(16 + (int)this.cbCtrl +4)
            };
        }
    }
    //------------------------------------------------------------------------------
    public static class CmProgramAnswer extends SerializableAnswerObject{
        public byte[] abVerify;
        public CmProgramAnswer(byte[] abVerify){
            this.abVerify = abVerify;
        }
        
        @Override
        public SerializationItem[] getSerializer(){
            // retValue is at 0, then abVerify is a variable CMBYTE array from 4 whose length field
            // is described by -4 and CMULONGToInt. No offset-only end item follows.
            return new SerializationItem[]{
                new SerializationItem(0, "retValue", "CMULONGToLong"),
                SerializationItem.getArrayVariable(4, "abVerify", "CMBYTE", -4, "CMULONGToInt")
            };
        }
    }
}
//------------------------------------------------------------------------------
