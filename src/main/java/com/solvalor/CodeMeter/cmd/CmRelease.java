/*
 * Releases a handle: the request sends only the handle, and after the command runs the handle is
 * removed from handleStore.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmRelease extends CmCommand{
    
    static private final CommandId id = CommandId.IdRelease;
    /**
     * Kept so that afterRun can remove the released handle from handleStore.
     */
    private long handle;
    
    public CmRelease(long handle){
        super(id, handle);
        this.handle = handle;
        this.reqObject = new CmReleaseRequest(handle);
        this.ansObject = new CmReleaseAnswer();
    }
    
    /**
     * Deletes the stored handle from handleStore, then ignores the answer and always returns 1, so
     * the answer's retValue plays no part in this return value.
     */
    @Override
    protected long afterRun(SerializableObject ans) throws Exception{
    	handleStore.deleteHandle(this.handle);
    	return 1;
    }
    
    //------------------------------------------------------------------------------
    public static class CmReleaseRequest extends SerializableRequestObject{
        public CmReleaseRequest(long handle){
            this.handle = handle;
        }
        @Override
        public SerializationItem[] getSerializer(){
            return new SerializationItem[]{
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4)
            }; 
        }
    }
    //------------------------------------------------------------------------------
    public static class CmReleaseAnswer extends SerializableAnswerObject{
        /**
         * Starts at 0; the layout puts retValue at 0 and closes at 4.
         */
        public long retValue = 0;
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
