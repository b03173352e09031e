package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.SR_CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

/**
The CmGetBoxes class.
Codemeter API Command IdGetBoxes
*/
public class CmGetBoxes extends CmCommand {
    //ID of the command
    private final static CommandId id = CommandId.IdGetBoxes;
    
    /**
     The CmGetBoxesRequest class.
     */
    public static class CmGetBoxesRequest extends SerializableRequestObject {
        public long idPort;
        public long cbBoxInfo;
        /**
            The constructor of CmGetBoxesRequest
            @param handle
                The handle to the CodeMeter that should be used
            @param idPort
                The port to query
            @param cbBoxInfo
                The number of CMBOXINFO entries expected
        */
        public CmGetBoxesRequest(long handle, long idPort, long cbBoxInfo) {
            this.handle = handle;
            this.idPort = idPort;
            this.cbBoxInfo = cbBoxInfo;
        }

        @Override
        public SerializationItem[] getSerializer() {
            // Fixed 12-byte request: handle, port and the expected entry count.
            return new SerializationItem[] {
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4, "idPort", "CMULONGToLong"),
                new SerializationItem(8, "cbBoxInfo", "CMULONGToLong"),
                new SerializationItem(12), };
        }

    }
    /**
     The CmGetBoxesAnswer class.
     */
    public static class CmGetBoxesAnswer extends SerializableAnswerObject {
        public CodeMeter.CMBOXINFO[] cmBoxInfo;
        /**
        The constructor of CmGetBoxesAnswer.
        @param cmBoxInfo
            The CMBOXINFO array to be used
        */
        public CmGetBoxesAnswer(CodeMeter.CMBOXINFO[] cmBoxInfo) {
            this.cmBoxInfo = cmBoxInfo;
        }
        /**
            The serializer of CmGetBoxesAnswer
            @return
                a SerializationItem[] which is used to serialize the object
        */          
        @Override
        public SerializationItem[] getSerializer() {
            // A null array means count 0, which fetches only the number of boxes, as
            // CmGetBoxContents does in its first pass. Each CMBOXINFO takes 144 bytes, so 3 boxes
            // give 4 + 432 = 436.
            int count = (null == cmBoxInfo) ? 0 : cmBoxInfo.length;
            return new SerializationItem[] {
                new SerializationItem(0, "retValue", "CMULONGToLong"),
                SerializationItem.getArrayVariable(4, "cmBoxInfo", "CMBOXINFO", -4, "CMULONGToInt", count),
                new SerializationItem(4+count*SR_CodeMeter.SizeCmBoxInfo), };
        }
    }
    /**
        The main CmGetBoxes Constructor
        @param handle
            The handle to the CodeMeter that should be used
        @param idPort
            The port to query
        @param cmBoxInfo
            The CMBOXINFO array to be used
    */
    public CmGetBoxes ( long handle, long idPort, CodeMeter.CMBOXINFO[] cmBoxInfo)
    {
        super(id, handle);
        // cbBoxInfo is an entry count, not a byte size.
        reqObject = new CmGetBoxesRequest(handle, idPort, (null == cmBoxInfo) ? 0 : cmBoxInfo.length);
        ansObject = new CmGetBoxesAnswer(cmBoxInfo);
    }
}
