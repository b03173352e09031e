/*
 * Builds the request and answer objects for the CodeMeter license-info command. The constructor
 * sizes both from the caller's CMLICENSEINFO array: the request carries how many entries fit, and
 * the answer reads entries back into that same array. A null array counts as zero entries on both
 * sides.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.SR_CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

public class CmGetLicenseInfo extends CmCommand {
    
    private static final CommandId id = CommandId.IdGetLicenseInfo;
    
    public CmGetLicenseInfo(long handle, CodeMeter.CMLICENSEINFO[] licenseInfos) {
        
        super(id, handle);
        reqObject = new CmGetLicenseInfoRequest(handle, licenseInfos != null ? licenseInfos.length : 0);
        ansObject = new CmGetLicenseInfoAnswer( licenseInfos );
    }

    public static class CmGetLicenseInfoRequest extends SerializableRequestObject {

        public long cbNumberOfLicenses;

        public CmGetLicenseInfoRequest(long handle, int numberOfLicenses) {
            this.handle = handle;
            this.cbNumberOfLicenses = numberOfLicenses;
        }
        
        @Override
        public SerializationItem[] getSerializer() {
            // Lays out two 4-byte fields, handle at offset 0 and the count at offset 4. The last
            // item sits at 8, just past both fields.
            return new SerializationItem[] {
                new SerializationItem(0, "handle", "CMULONGToLong"),
                new SerializationItem(4, "cbNumberOfLicenses", "CMULONGToLong"),
                new SerializationItem(8)
            };
        }
    }

    public static class CmGetLicenseInfoAnswer extends SerializableAnswerObject {

        public CodeMeter.CMLICENSEINFO[] cmLicenseInfo;
        private int maxCount;
        public CmGetLicenseInfoAnswer(
                CodeMeter.CMLICENSEINFO[] cmLicenseInfo ) {
            this.cmLicenseInfo = cmLicenseInfo;
    		// Captured once here; getSerializer uses this value instead of re-reading the array
    		// length.
    		maxCount = (cmLicenseInfo != null) ? cmLicenseInfo.length : 0;
        }
        
        @Override
        public SerializationItem[] getSerializer() {
            // The 4-byte retValue comes first, and the end offset grows with the capacity: with 3
            // entries the end is 4 + 3 * SizeCmLicenseInfo.
            return new SerializationItem[] {
                new SerializationItem(0, "retValue", "CMULONGToLong"),
        		SerializationItem.getArrayVariable(4, "cmLicenseInfo", 
        				"CMLICENSEINFO", -4, "CMULONGToInt", maxCount),
        		new SerializationItem(4+maxCount*SR_CodeMeter.SizeCmLicenseInfo)
            };
        }
    }
}
