/*
 * Passes a serialized request buffer to the native library through CodeMeterJNI and returns the
 * native answer bytes. The library is loaded lazily on the first call. A failed load is logged and
 * retried on the next call, and while it is not loaded every call throws CmNetworkException with
 * code 126.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.util.StaticLogger;
import com.solvalor.CodeMeter.util.network.CmNetworkException;
import com.solvalor.cm.CodeMeterJNI;

public class CmJniFunctions {
    
    private static boolean libIsInit=false;
    private static CodeMeterJNI cmJNI=null;
    
    private static boolean InitLib(){
        if(libIsInit==false){
            // Catches Throwable so that errors from native loading, such as UnsatisfiedLinkError,
            // are logged instead of propagating.
            try{
                LoadLibrary();
            }catch(Throwable e){
                libIsInit=false;
                StaticLogger.log("  catch exception: "+e.getMessage());
                StaticLogger.log(e);
            }
        }
        return libIsInit;
    }
        
    protected static void LoadLibrary(){
        cmJNI=new CodeMeterJNI();
        libIsInit=cmJNI.LibLoaded();
    }    
    
    // Function:    CMEXPORT CmUniversalCall(const void* pRequestBuffer, size_t cbRequestSize, size_t *pcbAnswerSize)
    // Parameter:   byte[] pRequestBuffer
    //              int cbRequestSize
    // Return:      byte[]
    // Description: Calls starts JNI function call
    public static byte[] CmUniversalCall(byte[] pRequestBuffer, int cbRequestSize) throws CmNetworkException{
        InitLib();
        if(libIsInit==true){
            return CodeMeterJNI.cmUniversalCall(pRequestBuffer, cbRequestSize);
        }else{
            throw new CmNetworkException(126,"jni not found");
        }
    }
}
//------------------------------------------------------------------------------
