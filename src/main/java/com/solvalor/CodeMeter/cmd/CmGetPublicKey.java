/*
 * Builds the request and answer objects for fetching a public key through CodeMeter. The
 * constructor sends the caller's buffer length as cbPubKey in the request and hands the buffer
 * itself to the answer, which reads the key bytes into it. A null buffer is sent as length 0 and
 * is replaced by an empty array.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmGetPublicKey extends CmCommand {
    
    private static final CommandId id = CommandId.IdGetPublicKey;

    public CmGetPublicKey(long handle, CodeMeter.CMAUTHENTICATE cmAuth, byte[] pubKey) {
        super(id, handle);
        int myPubKeyLength = 0;
        if( pubKey != null) {
        	myPubKeyLength = pubKey.length;
        }
        reqObject = new CmGetPublicKeyRequest(handle, cmAuth, myPubKeyLength);
        // The empty-array substitute keeps abPubKey.length in the answer serializer from failing
        // on null.
        ansObject = new CmGetPublicKeyAnswer(pubKey != null ? pubKey : new byte[0]);
    }

    public static class CmGetPublicKeyRequest extends SerializableRequestObject {
        public CodeMeter.CMAUTHENTICATE cmAuth;
        public long cbPubKey;

        public CmGetPublicKeyRequest(long handle, CodeMeter.CMAUTHENTICATE cmAuth,
                long cbPubKey) {
            this.handle = handle;
            this.cmAuth = cmAuth;
            this.cbPubKey = cbPubKey;
        }
        
        @Override
        public SerializationItem[] getSerializer() {
            // cmAuth fills offsets 4 to 203, which is 200 bytes, so cbPubKey sits at 204 and the
            // request ends at 208.
            return new SerializationItem[] {
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4, "cmAuth", "CMAUTHENTICATE"),
                new SerializationItem(204, "cbPubKey", "CMULONGToLong"),
                new SerializationItem(208)
            };
        }
    }
    
    public static class CmGetPublicKeyAnswer extends SerializableAnswerObject {

        public byte[] abPubKey;
        
        public CmGetPublicKeyAnswer( byte[] abPubKey ){
            this.abPubKey = abPubKey;
        }
        
        @Override
        public SerializationItem[] getSerializer() {
            // The key bytes follow the 4-byte retValue, so a 64-byte buffer puts the end at 68.
            return new SerializationItem[] {
                new SerializationItem(0, "retValue", "CMULONGToLong"),
                new SerializationItem(4, "abPubKey", "CMBYTE", abPubKey.length),
                new SerializationItem(4+abPubKey.length)
            };
        }
    }
}
