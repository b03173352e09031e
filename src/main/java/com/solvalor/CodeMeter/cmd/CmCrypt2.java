package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.DigestCRC32;
import com.solvalor.CodeMeter.crypt.SymmetricEncryption;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.logging.Level;

/**
 * The CmCrypt2 class is created to execute the crypt command (IdCryptReal2) on a CmContainer and to run the direct
 * and indirect crypt modes.
 */

public class CmCrypt2 extends CmCommand {

    /**
     * Identifies the command.
     */
    private static final CommandId id = CommandId.IdCryptReal2;

    /**
     * Inherit Constructor from CmCommand.
     * 
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt2.
     * @param cmCrypt2 An initialized structure.
     * @param pvDest The input buffer to be encrypted or decrypted depending on flCtrl.
     */
    public CmCrypt2( final long handle, final long flCtrl, final CodeMeter.CMCRYPT2 cmCrypt2, final byte[] pvDest ) {
        super(id, handle);

        // Used for final request and response
        this.reqObject = new CmCrypt2Request(handle, flCtrl, cmCrypt2, pvDest);
        this.ansObject = new CmCrypt2Answer(cmCrypt2, pvDest);
    }

    /**
     * This function encrypts or decrypts the contents of an input buffer depending on flCtrl. The CMCRYPT2 data
     * structure passes several parameters to control the encryption or decryption operation. With handle 0 and
     * an empty base crypt structure the AES CBC CTS modes are executed directly with CMCRYPT2.directAesKey and
     * CMCRYPT2.initKey.
     * 
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt2.
     * @param cmCrypt2 An initialized structure.
     * @param pvDest The input buffer to be encrypted or decrypted depending on flCtrl.
     * @param offset Offset in the buffer where the data to be encrypted or decrypted is located.
     * @param cbDest The length of the input buffer to be encrypted or decrypted.
     * @return The number of processed bytes, 0 in the error case.
     */
    public static int cmCryptReal2( final long handle, final long flCtrl, final CodeMeter.CMCRYPT2 cmCrypt2,
                                   final byte[] pvDest, int offset, long cbDest ) {

        // Check input parameters
        if ( null == cmCrypt2 || pvDest.length < (offset + cbDest)) {
            CodeMeter.cmSetLastErrorCode(105);
            return 0;
        }

        // Direct Crypt case using Software Crypt directly implemented with SymmetricEncryption class
        if ( 0 == handle ) {
            // Check cmBaseCryptCheck all fields need to be 0
            if ( 0 != cmCrypt2.cmBaseCrypt.crc ||
                    0 != cmCrypt2.cmBaseCrypt.ctrl ||
                    0 != cmCrypt2.cmBaseCrypt.encryptionCode ||
                    0 != cmCrypt2.cmBaseCrypt.encryptionCodeOptions ||
                    0 != cmCrypt2.cmBaseCrypt.featureCode ||
                    0 != cmCrypt2.cmBaseCrypt.keyExtType ||
                    0 != cmCrypt2.cmBaseCrypt.releaseDate.secondsSince01_01_2000 ) {
                CodeMeter.cmSetLastErrorCode(105);
                return 0;
            }

            // Create symmetric encryption object for direct encryption
            SymmetricEncryption crypt = new SymmetricEncryption();

            // Set key and information needed for the encryption or decryption
            crypt.setEncryptKey(cmCrypt2.directAesKey);
            crypt.setInitVector(cmCrypt2.initKey);

            boolean ok;
            long out = cbDest;

            // Switch for encryption or decryption handling
            switch ((int) (flCtrl & 0x0F)) {
                case 10: // AES CBC CTS encryption
                    ok = crypt.encryptAesCbcCts(pvDest, offset, out);
                    return ok ? (int) out : 0;
                case 11: // AES CBC CTS decryption
                    ok = crypt.decryptAesCbcCts(pvDest, offset, out);
                    return ok ? (int) out : 0;
                default:
                    break; // Not a direct mode, continue with the container
            }
        }

        // Mode of the crypt operation
        long cryptparam = flCtrl & 0x0000000FL;
        boolean bUseAutokey = ( flCtrl & 0x100L) != 0;

        switch( (int)cryptparam)
        {
            case 0: // AES ECB encryption
            case 1: // AES ECB decryption
            case 2:
                // Run the CmCrypt2 command and return the result
                return ExecuteDirectCryptReal2(handle, flCtrl, cmCrypt2, pvDest, offset, cbDest);
            case 3: // RC4 encryption
            case 4: // AES ECB encryption with derived key
            case 5: // AES ECB decryption with derived key
            case 6: // AES CFB encryption
            case 7: // AES CFB decryption
            case 8: // AES CBC CTS encryption
            case 9: // AES CBC CTS decryption
                // Check if the length of the data fits to the mode
                if ( ( 3 != cryptparam ) &&
                        cbDest < ( bUseAutokey ? 32 : 16 ) || 0 == cbDest ) {
                    // Error destination buffer can`t be empty or too short for block ciphers
                    CodeMeter.cmSetLastErrorCode(105);
                    break;
                }

                if ( bUseAutokey && cryptparam == 3 ) {
                    // Autokey can't be used with RC4
                    CodeMeter.cmSetLastErrorCode(105);
                    break;
                }

                DigestCRC32 crc = new DigestCRC32(); // crc for checks
                // Generate the crc value from the input data if requested
                if ( ( cmCrypt2.cmBaseCrypt.ctrl & 0x20000L ) != 0 ) {
                    if ( 0 == offset ) {
                        crc.update(pvDest, (int) cbDest);
                    } else {
                        byte[] tmpData = new byte[(int) cbDest];
                        System.arraycopy(pvDest, offset, tmpData, 0, (int) cbDest);
                        crc.update(tmpData, (int) cbDest);
                        System.arraycopy(tmpData, 0, pvDest, offset, (int) cbDest);
                    }

                    cmCrypt2.cmBaseCrypt.crc = crc.digestValue();
                }

                // Check if crc of the output data should be checked or not
                int checkCrc = 0; // by default no check
                if ( ( cmCrypt2.cmBaseCrypt.ctrl & 0x10000L ) != 0 ) {
                    checkCrc = 1;
                }

                // Clear both crc flags
                cmCrypt2.cmBaseCrypt.ctrl = cmCrypt2.cmBaseCrypt.ctrl & ~0x30000L;

                long out = cbDest;
                long flags = 0L;
                long keySize = 48;
                byte[] key = new byte[(int) keySize];

                // First case autokey or not to prepare key and fill data
                if ( bUseAutokey ) {
                    // The first sixteen bytes of the data are crypted by the container and become part of the key
                    // material, the rest of the data is crypted with the derived key.
                    switch ((int)cryptparam) {
                        case 4:
                        case 6:
                        case 8:
                            // set flags for encryption
                            flags = 0L;
                            System.arraycopy( pvDest,offset,key,0,0x10 );
                            break;

                        case 5:
                        case 7:
                        case 9:
                            // set flags for decryption
                            flags = 1L;
                            System.arraycopy( pvDest,offset,key,16,0x10 );
                            break;

                        default:
                            break;
                       }

                    // Encrypt or decrypt the first block on the container
                    int retValue = ExecuteDirectCryptReal2 ( handle, flags, cmCrypt2, pvDest, offset, 0x10 );

                    if (retValue == 0) {
                        StaticLogger.log(Level.FINEST, "CmCrypt2 failed!");
                        break;
                    }

                    // Add the crypted block
                    if ( flags == 0L  ) {
                        System.arraycopy( pvDest,offset,key,0x10,0x10 );
                    } else {
                        System.arraycopy( pvDest,offset,key,0,0x10 );
                    }

                    // copy initial iv to last part of the key material
                    System.arraycopy( cmCrypt2.initKey,0,key,0x20,cmCrypt2.initKey.length );

                    // Skip the first block for the indirect crypt
                    offset += 0x10;

                    cbDest -= 0x10;
                } else {
                    // copy initial iv to the key material
                    System.arraycopy( cmCrypt2.initKey,0,key,0,cmCrypt2.initKey.length );

                    // Encrypt the first 16 bytes of the key buffer on the container
                    int retValue = ExecuteDirectCryptReal2 ( handle, 0, cmCrypt2, key, 0, 16 );

                    if (retValue == 0) {
                        StaticLogger.log(Level.FINEST, "CmCrypt2 failed!");
                        break;
                    }

                    // Only the encrypted init key is used
                    keySize = 16;
                }

                // Execute the symmetric decryption and encryption based on given key
                boolean ok = CmCrypt.ExecuteIndirectCrypt ( flCtrl, key, keySize, pvDest, offset, cbDest );
                if (!ok) {
                    break;
                }

                // Restore offset and length
                if ( bUseAutokey ) {
                    offset -= 0x10;
                    cbDest += 0x10;
                }

                // If crc checked do crc check
                if ( checkCrc != 0 ) {
                    crc = new DigestCRC32();

                    // Generate the crc of the output data
                    if ( 0 == offset ) {
                        crc.update(pvDest, (int)cbDest);
                    } else {
                        byte[] tmpData = new byte[(int) cbDest];
                        // If offset is not 0, move the data to the temporary buffer.
                        System.arraycopy(pvDest, offset, tmpData, 0, (int) cbDest);
                        // Now do crc check
                        crc.update(tmpData, (int) cbDest);
                        // If offset is not 0, move the data back
                        System.arraycopy(tmpData, 0, pvDest, offset, (int) cbDest);
                    }

                    long crcValue = crc.digestValue();

                    if ( cmCrypt2.cmBaseCrypt.crc != crcValue ) {
                        CodeMeter.cmSetLastErrorCode(203);
                        break;
                    }
                }

                if ( ok && ( cbDest == out ) ) {
                    return (int) cbDest;
                }

                CodeMeter.cmSetLastErrorCode(202);
                break;
            default:
                CodeMeter.cmSetLastErrorCode(105);
                break;
        }

        return 0;
    }

    /**
     * Executes a single crypt2 command (CMCRYPT2_REAL) for the given parameters.
     *
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt2.
     * @param cmCrypt2 An initialized structure CMCRYPT2.
     * @param pvDest The input buffer to be encrypted or decrypted depending on flCtrl.
     * @param offset Offset in the buffer where the data to be encrypted or decrypted is located.
     * @param cbDest Length of the data to be encrypted or decrypted.
     *
     * @return The result of the command, 0 in the error case.
     */
    static int ExecuteDirectCryptReal2( final long handle, final long flCtrl, final CodeMeter.CMCRYPT2 cmCrypt2,
                                        final byte[] pvDest, final int offset, final long cbDest) {
        // Create new byte array with data to copy into.
        byte[] destination = new byte[(int) cbDest];

        // Copy the data to the new byte array.
        System.arraycopy(pvDest, offset, destination, 0, (int) cbDest);

        CmCrypt2 cryptReal2 = new CmCrypt2(handle, flCtrl, cmCrypt2, destination);

        //Run the command
        int retValue =  (int) cryptReal2.execute();

        // Copy the output data to the original input array.
        System.arraycopy(destination, 0, pvDest, offset, (int) cbDest);

        // Return the result of the command.
        return retValue;
    }


    /**
     * Answer for CmCommand.
     */
    public static class CmCrypt2Answer extends SerializableAnswerObject {

        /* Incoming response members */

        /**
         * An initialized CMCRYPT2 structure that contains the actual parameters for the crypto operation.
         */
        public CodeMeter.CMCRYPT2 cmCrypt2;

        /**
         * The encrypted or decrypted buffer.
         */
        public byte[] pvDest;

        /**
         * Length of data to send.
         */
        private int length;

        /**
         * Constructor of the CmCrypt2Answer class.
         *
         * @param cmCrypt2 An initialized CMCRYPT2 structure that contains the actual parameters for the crypto operation.
         * @param dest	The buffer the encrypted or decrypted data is written to.
         */
        public CmCrypt2Answer( final CodeMeter.CMCRYPT2 cmCrypt2, final byte[] dest ) {
            this.cmCrypt2 = cmCrypt2;
            this.pvDest = dest;
            this.length = dest.length;
        }

        /**
         * Implementation of getSerializer from SerializableAnswerObject<br>
         * Defines the serialization for the data to and from TCP/IP.
         *
         * @return A serialization instruction for a CmStub call.
         */
        @Override
        public SerializationItem[] getSerializer() {
            return new SerializationItem[]{
                    // retValue (Always little endian)
                    new SerializationItem( 0, "retValue", "CMULONGToLong" ),
                    // cmCrypt2
                    new SerializationItem( 4, "cmCrypt2", "CMCRYPT2" ),
                    // pvDest // byte [] (Always little endian)
                    new SerializationItem( 148, "pvDest", "CMBYTE", length),
                    // Total length of this serializer
                    new SerializationItem( 148 + length )
            };
        }
    }

    /**
     * Request for CmCommand.
     */
    public static class CmCrypt2Request extends SerializableRequestObject {

        /* Outgoing request members */

        /**
         * Defines the behavior of CmCrypt2.
         */
        public long flCtrl      = 0L;

        /**
         * An initialized CMCRYPT2 structure that contains the actual parameters for the crypto operation.
         */
        public CodeMeter.CMCRYPT2 cmCrypt2;

        /**
         * The input buffer to be encrypted or decrypted depending on flCtrl.
         */
        public byte[] pvDest;


        /**
         * Constructor of the CmCrypt2Request class.
         *
         * @param handle Identifies an opened CmContainer.
         * @param flCtrl The behavior of CmCrypt2.
         * @param cmCrypt2 An initialized CMCRYPT2 structure that contains the actual parameters for the crypto operation.
         * @param dest The input buffer to be encrypted or decrypted depending on flCtrl.
         */
        public CmCrypt2Request( final long handle, final long flCtrl, final CodeMeter.CMCRYPT2 cmCrypt2,
                               final byte[] dest ) {
            // Set the handle.
            this.handle = handle;

            this.flCtrl = flCtrl;
            this.cmCrypt2 = cmCrypt2;
            this.pvDest = dest;
        }

        /**
         * Implementation of getSerializer from SerializableRequestObject<br>
         * Defines the serialization for the data to and from TCP/IP.
         *
         * @return A serialization instruction for a CmStub call.
         */
        @Override
        public SerializationItem[] getSerializer() {
            return new SerializationItem[]{
                    // handle (always little endian)
                    new SerializationItem( 0, "handle", "CMULONGToLong" ),
                    // flCtrl (always little endian)
                    new SerializationItem( 4, "flCtrl", "CMULONGToLong" ),
                    // cmCrypt2 structure
                    new SerializationItem( 8, "cmCrypt2", "CMCRYPT2" ),
                    // Length of the destination buffer
                    new SerializationItem( 152, "cbDest", "CMRESERVED", 4),
                    // Destination buffer depending on pvDest size with length cbDest (Always little endian)
                    SerializationItem.getArrayVariable( 156, "pvDest", "CMBYTE", -4, "CMULONGToInt"),
                    // Not used
                    new SerializationItem( 156 + pvDest.length, "reserved", "CMRESERVED", 4),
                    // Total length of this serializer
                    new SerializationItem( 156 + pvDest.length + 4)
            };
        }

    }

}
