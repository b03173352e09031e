/*
 * Defines fixed byte sizes for named structures as public static constants with no behaviour of
 * their own.
 */
package com.solvalor.CodeMeter.util;

public class SR_CodeMeter {
    public static final int SizeCmUsbChipInfo = 520;
    public static final int SizeCmBoxStatus = 4;
    public static final int SizeCmBorrowManage = 64;
    public static final int SizeCmBorrowItem = 64;
    public static final int SizeCmBorrowClient = 216;
    public static final int SizeCmBorrowData = 256;
    public static final int SizeCmAccess = 180;
    public static final int SizeCmAccess2 = 708;
    public static final int SizeCmFas = 144;
    public static final int SizeInitKey = 16;
    public static final int SizeCmCrypt = 40;
    public static final int SizeCmCrypt2 = 144;
    public static final int SizeCmBaseCrypt = 24;
    public static final int SizeCmBaseCrypt2 = 80;
    public static final int SizeCmBoxInfo = 144;
    public static final int SizeCmVersion = 16;
    public static final int SizeCmChipInfo = 32;
    public static final int SizeCmCredential = 240;
    public static final int SizeCmBoxSecurity = 16;
    public static final int SizeCmSecurityVersion = 32;
    public static final int SizeCmMemInfo = 16;
    public static final int SizeCmMemInfo2 = 40;
    public static final int SizeCmTime = 16;
    public static final int SizeCmCryptSim = 88;
    public static final int SizeCmNetInfoCluster = 56;
    public static final int SizeCmSignedTime = 64;
    public static final int SizeCmNetInfoUser = 64;
    public static final int SizeCmEntryData = 528;
    public static final int SizeCmNetInfoUserExt = 352;
    public static final int SizeCmInternalEntryInfo = 16;
    public static final int SizeCmEntryData_data = 256;
    public static final int SizeCmBoxEntry = 588;
    public static final int SizeCmBoxEntry2 = 1024;
    public static final int SizeCmSerial = 8;
    public static final int SizeCmAuthenticate = 200;
    public static final int SizeCmBoxControl = 8;
    /**
     * 678 is not a multiple of 4, nor is SizeCmEnableblockItemList at 523; every other size here
     * is.
     */
    public static final int SizeCmEnablingContext = 678;
    public static final int SizeCmBoxTime = 48;
    public static final int SizeCmActLicenseInfo = 17136;
    /**
     * Numbered variants differ from the originals in either direction: SizeCmBoxEntry2 is larger
     * than SizeCmBoxEntry, SizeCmActLicenseInfo2 smaller than SizeCmActLicenseInfo, so one cannot
     * stand in for the other.
     */
    public static final int SizeCmActLicenseInfo2 = 16532;
    public static final int SizeCmActErrorInfo = 520;
    /**
     * Typed long, as are SizeCmSystemStatus and SizeCmCommunication, so arithmetic mixing them
     * with int sizes yields long and needs a cast to size an array.
     */
    public static final long SizeCmHardwareInfo = 764;
    public static final int SizeCmEnableblockItemList = 523;
    public static final int SizeCMENABLING_ENABLELOOKUPENTRY = 8;
    public static final int SizeCmLicenseInfo = 536;
    /**
     * 0x50 is 80 bytes and 0x220 below is 544.
     */
    public static final long SizeCmSystemStatus = 0x50;
    public static final long SizeCmCommunication = 0x220;
}
