/*
 * Copies the serial, mask, versions, key ids and both public keys of a CMBOXINFO into
 * package-visible fields.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;

class BoxInfoData {
    long SerialCode;
    int MaskCode;
    short MajorVersion;
    short MinorVersion;
    int BoxKeyId;
    int UserKeyId;
    byte[]	PublicBoxKey = new byte[64];
    byte[]	PublicSerialKey = new byte[64];

    public BoxInfoData(CodeMeter.CMBOXINFO boxinfo) {
        SerialCode       = boxinfo.serialNumber;
        MaskCode         = boxinfo.boxMask;
        MajorVersion     = boxinfo.majorVersion;
        MinorVersion     = boxinfo.minorVersion;
        BoxKeyId         = boxinfo.boxKeyId;
        UserKeyId        = boxinfo.userKeyId;

        // Each source key is copied at its own length into a 64-byte array, so a longer key makes
        // arraycopy throw.
        System.arraycopy(boxinfo.boxPublicKey, 0, this.PublicBoxKey, 0, boxinfo.boxPublicKey.length);
        System.arraycopy(boxinfo.serialPublicKey, 0, this.PublicSerialKey, 0, boxinfo.serialPublicKey.length);
    }
}
