package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.DigestCRC32;
import com.solvalor.CodeMeter.crypt.SymmetricEncryption;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.logging.Level;

/**
 * The CmCrypt class is created to execute the crypt command (IdCryptReal) on a CmContainer and to run the indirect
 * crypt modes with a key derived from the container.
 */

public class CmCrypt extends CmCommand {

    /**
     * Identifies the command.
     */
    private static final CommandId id      = CommandId.IdCryptReal;

    /**
     * Inherit Constructor from CmCommand.
     * 
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt.
     * @param cmCrypt An initialized structure.
     * @param pvDest The input buffer to be encrypted or decrypted depending on flCtrl.
     */
    public CmCrypt( final long handle, final long flCtrl, final CodeMeter.CMCRYPT cmCrypt , final byte[] pvDest ) {
        super(id, handle);

        // Used for final request and response
        this.reqObject = new CmCryptRequest(handle, flCtrl, cmCrypt, pvDest);
        this.ansObject = new CmCryptAnswer(cmCrypt, pvDest);
    }

    /**
     * Calls CmCrypt and executes the command.
     * 
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt.
     * @param cmCrypt An initialized structure.
     * @param pvDest The input buffer to be encrypted or decrypted depending on flCtrl.
     * @return The result of the command.
     */
    public static int cmCryptRun( final long handle, final long flCtrl, final CodeMeter.CMCRYPT cmCrypt, final byte[] pvDest ) {
        // Run the command, cmCrypt and pvDest can be changed
        return (int) ( new CmCrypt(handle, flCtrl, cmCrypt, pvDest).execute() );
    }

    /**
     * This function encrypts or decrypts the contents of an input buffer depending on flCtrl. The CMCRYPT data
     * structure passes several parameters to control the encryption or decryption operation.
     * 
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt.
     * @param cmCrypt An initialized structure.
     * @param pvDest The input buffer to be encrypted or decrypted depending on flCtrl.
     * @return The number of processed bytes, 0 in the error case.
     */
    public static int cmCrypt( final long handle, final long flCtrl, final CodeMeter.CMCRYPT cmCrypt, final byte[] pvDest ) {
        // Run command without offset and length restrictions.
        return cmCryptInternal(handle, flCtrl, cmCrypt, pvDest, 0, pvDest.length);
    }

    /**
     * Executes a single crypt command (CMCRYPT_REAL) for the given parameters.
     * 
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of the crypt commands.
     * @param cmCrypt An initialized structure.
     * @param data The input buffer to be encrypted or decrypted depending on flCtrl. The output is written to this
     *            buffer.
     * @param offset Offset in the data buffer where the data to be encrypted or decrypted is located.
     * @param length Length of data to be encrypted or decrypted in the data buffer.
     * @return The result of the command, 0 in the error case.
     */
    static int ExecuteDirectCryptReal( final long handle, final long flCtrl, final CodeMeter.CMCRYPT cmCrypt,
                                     byte[] data, final int offset, final int length ) {
        // Create new byte array with data to copy into.
        byte[] pvDest = new byte[length];

        // Copy the data to the new byte array.
        System.arraycopy(data, offset, pvDest, 0, length);

        // Run the command with the new byte array.
        int retValue = cmCryptRun(handle, flCtrl, cmCrypt, pvDest);

        // Copy the output data to the original input array.
        System.arraycopy(pvDest, 0, data, offset, length);

        // Return the result of the command.
        return retValue;
    }

    /**
     * Checks whether the autokey flag is set.
     *
     * @param flCtrl Defines the behavior of CmCrypt.
     *
     * @return true if the autokey flag (0x100) is set in flCtrl.
     */
    private static boolean useAutokey( final long flCtrl ) {
        return (flCtrl & 0x100L) != 0;
    }

    /**
     * Execute the command.
     *
     * @param handle Identifies an opened CmContainer.
     * @param flCtrl Defines the behavior of CmCrypt.
     * @param cmCrypt An initialized structure CMCRYPT.
     * @param data The input buffer to be encrypted or decrypted depending on flCtrl.
     * @param offset Offset in the data buffer where the data to encrypt or decrypt is located.
     * @param length Length of data to encrypt or decrypt in the data buffer.
     *
     * @return The number of processed bytes, 0 in the error case.
     */
    private static int cmCryptInternal( final long handle, final long flCtrl,
                                           final CodeMeter.CMCRYPT cmCrypt, final byte[] data, int offset, final int length  ) {
        // Create local variables
        int retValue = 0; // value to return
        boolean ok; // is bool success
        int checkCrc; // check the crc of the output data
        byte[] key = new byte[48]; // key material for the key derivation
        long keySize = key.length; // size of key
        DigestCRC32 crc = new DigestCRC32(); // crc for checks
        long inOutLen2; // len to put all data in and out

        // Mode of the crypt operation
        long cryptparam = flCtrl & 0x0000000FL;

        switch ((int) cryptparam) {
            case 0: // AES ECB encryption
            case 1: // AES ECB decryption
                retValue = ExecuteDirectCryptReal(handle, flCtrl, cmCrypt, data, offset, length);
                break;
            case 3: // RC4 encryption
            case 4: // AES ECB encryption with derived key
            case 5: // AES ECB decryption with derived key
            case 6: // AES CFB encryption
            case 7: // AES CFB decryption
            case 8: // AES CBC CTS encryption
            case 9: // AES CBC CTS decryption
                // Check whether the autokey flag is set
                boolean bUseAutokey = useAutokey(flCtrl);

                // Check if the length of the data fits to the mode
                if ( ( 3 != cryptparam ) &&
                     ( length < ( bUseAutokey ? 32 : 16 ) ) ||
                       ( 0 == length )) {
                    // Error destination buffer can`t be empty or too short for block ciphers
                    CodeMeter.cmSetLastErrorCode(105);
                    break;
                }

                if ( bUseAutokey && cryptparam == 3 ) {
                    // Autokey can't be used with RC4
                    CodeMeter.cmSetLastErrorCode(105);
                    break;
                }

                inOutLen2 = length;

                // Generate the crc value from the input data if requested
                if ( ( cmCrypt.cmBaseCrypt.ctrl & 0x20000L ) != 0 ) {
                    if ( 0 == offset ) {
                        crc.update(data, length);
                    } else {
                        byte[] tmpData = new byte[length];
                        System.arraycopy(data, offset, tmpData, 0, length);
                        crc.update(tmpData, length);
                        System.arraycopy(tmpData, 0, data, offset, length);
                    }

                    cmCrypt.cmBaseCrypt.crc = crc.digestValue();
                }

                // Check if crc of the output data should be checked or not
                checkCrc = 0; // by default no check
                if ( ( cmCrypt.cmBaseCrypt.ctrl & 0x10000L ) != 0 ) {
                    checkCrc = 1;
                }

                // Clear both crc flags
                cmCrypt.cmBaseCrypt.ctrl = cmCrypt.cmBaseCrypt.ctrl & ~0x30000L;

                // First case autokey or not to prepare key and fill data
                if ( bUseAutokey ) {
                    // The first sixteen bytes of the data are crypted by the container and become part of the key
                    // material, the rest of the data is crypted with the derived key.
                    long flags = 0L;
                    switch ((int)cryptparam) {
                        case 4:
                        case 6:
                        case 8:
                            flags = 0L;
                            System.arraycopy(data, offset, key, 0, 0x10);
                            break;
                        case 5:
                        case 7:
                        case 9:
                            flags = 1L;
                            System.arraycopy(data, offset, key, 16, 0x10);
                            break;
                        default:
                            break;
                    }

                    // Encrypt or decrypt the first block on the container
                    retValue = ExecuteDirectCryptReal ( handle, flags, cmCrypt, data, offset, 0x10);

                    if (retValue == 0) {
                        StaticLogger.log(Level.FINEST, "CmCrypt failed!");
                        break;
                    }

                    // Add the crypted block
                    if (flags == 0L) {
                        System.arraycopy(data, offset, key, 0x10, 0x10);
                    } else {
                        System.arraycopy(data, offset, key, 0x00, 0x10);
                    }

                    // Append the init key
                    System.arraycopy(cmCrypt.initKey, 0, key, 0x20, cmCrypt.initKey.length);

                    // Skip the first block for the indirect crypt
                    offset += 0x10;
                    inOutLen2 = length - 0x10;
                } else {
                    // The init key is encrypted by the container and used as key material
                    System.arraycopy(cmCrypt.initKey, 0, key, 0x00, cmCrypt.initKey.length);

                    retValue = ExecuteDirectCryptReal ( handle, 0, cmCrypt, key, 0, 0x10);

                    if (0 == retValue) {
                        StaticLogger.log(Level.FINEST, "CmCrypt failed!");
                        break;
                    }

                    // Only the encrypted init key is used
                    keySize = 0x10;
                }

                // Execute the symmetric decryption and encryption based on given key
                ok = ExecuteIndirectCrypt ( flCtrl, key, keySize, data, offset, inOutLen2);

                if (!ok) {
                    return 0;
                }

                if ( bUseAutokey ) {
                    offset -= 0x10;
                    inOutLen2 += 0x10;
                }

                if ( checkCrc != 0) {
                    crc = new DigestCRC32();

                    // Generate the crc of the output data
                    if ( 0 == offset ) {
                        crc.update(data, (int) inOutLen2);
                    } else {
                        byte[] tmpData = new byte[(int) inOutLen2];
                        // If offset is not 0, move the data to the temporary buffer.
                        System.arraycopy(data, offset, tmpData, 0, (int) inOutLen2);
                        // Now do crc check
                        crc.update(tmpData, (int) inOutLen2);
                        // If offset is not 0, move the data back
                        System.arraycopy(tmpData, 0, data, offset, (int) inOutLen2);
                    }

                    long crcValue = crc.digestValue();

                    if ( cmCrypt.cmBaseCrypt.crc != crcValue ) {
                        CodeMeter.cmSetLastErrorCode(203);
                        return 0;
                    }
                }

                if ( ok && ( inOutLen2 == length ) ) {
                    retValue = (int) inOutLen2;
                    break;
                }

                CodeMeter.cmSetLastErrorCode(202);
                return 0;
            default:
                CodeMeter.cmSetLastErrorCode(105);
                break;
        }

        return retValue;
    }

    /**
     * Derives a key from the key data and encrypts or decrypts the data with it depending on flCtrl.
     *
     * @param flCtrl flCtrl
     * @param keyData key data
     * @param keyLen len of key
     * @param data encryption and decryption data in and out
     * @param offset offset of the data
     * @param length len of data
     *
     * @return true on success, false if the key can`t be created or the crypt operation failed
     */
    static boolean ExecuteIndirectCrypt( final long flCtrl, final byte[] keyData,
                                            final long keyLen, final byte[] data, final int offset, final Long length  ) {
        // Convert long len to integer len (should be ok)
        int len = length.intValue();
        // Local variables
        boolean retValue;
        SymmetricEncryption key = new SymmetricEncryption();

        // Generate the context and set the key
        if (!key.KeyDerivation(keyData, keyLen)) {
            CodeMeter.cmSetLastErrorCode(202);
            return false;
        }

        switch ((int)(flCtrl & 0x0F)) {
            case 3: // RC4 encryption
                retValue = key.encryptRC4(data, offset, len);
                break;
            case 4: // AES ECB encryption
                retValue = key.encryptAesEcb(data, offset, len);
                break;
            case 5: // AES ECB decryption
                retValue = key.decryptAesEcb(data, offset, len);
                break;
            case 6: // AES CFB encryption
                retValue = key.encryptAesCfb(data, offset, len);
                break;
            case 7: // AES CFB decryption
                retValue = key.decryptAesCfb(data, offset, len);
                break;
            case 8: // AES CBC CTS encryption, a single block is encrypted in ECB mode
                if ( len == 0x10 ) {
                    retValue = key.encryptAesEcb(data, offset, len);
                    break;
                }
                retValue = key.encryptAesCbcCts(data, offset, len);
                break;
            case 9: // AES CBC CTS decryption, a single block is decrypted in ECB mode
                if ( len == 0x10 ) {
                    retValue = key.decryptAesEcb(data, offset, len);
                    break;
                }
                retValue = key.decryptAesCbcCts(data, offset, len);
                break;
            default:
                CodeMeter.cmSetLastErrorCode(105);
                return false;
        }

        if (!retValue) {
            // This is the default error
            CodeMeter.cmSetLastErrorCode(202);
        }

        // value to return to the caller
        return retValue;
    }

    /**
     * Answer for CmCommand.
     */
    public static class CmCryptAnswer extends SerializableAnswerObject {

        /* Incoming response members */

        /**
         * An initialized CMCRYPT structure that contains the actual parameters for the crypto operation.
         */
        public CodeMeter.CMCRYPT cmCrypt;

        /**
         * The encrypted or decrypted buffer.
         */
        public byte[] pvDest;

        /**
         * Length of data to send.
         */
        private int length;


        /**
         * Constructor of the CmCryptAnswer class.
         *
         * @param cmCrypt An initialized CMCRYPT structure that contains the actual parameters for the crypto operation.
         * @param dest    The buffer the encrypted or decrypted data is written to.
         */
        public CmCryptAnswer( final CodeMeter.CMCRYPT cmCrypt, final byte[] dest ) {
            this.cmCrypt = cmCrypt;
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
                    // cmCrypt
                    new SerializationItem( 4, "cmCrypt", "CMCRYPT" ),
                    // pvDest // byte [] (Always little endian)
                    new SerializationItem( 44, "pvDest", "CMBYTE", length),
                    // Total length of this serializer
                    new SerializationItem( 44 + length )
            };
        }
    }

    /**
     * Request for CmCommand.
     */
    public static class CmCryptRequest extends SerializableRequestObject {

        /* Outgoing request members */

        /**
         * Defines the behavior of CmCrypt.
         */
        public long flCtrl      = 0L;

        /**
         * An initialized CMCRYPT structure that contains the actual parameters for the crypto operation.
         */
        public CodeMeter.CMCRYPT cmCrypt;

        /**
         * The input buffer to be encrypted or decrypted depending on flCtrl.
         */
        public byte[] pvDest;


        /**
         * Constructor of the CmCryptRequest class.
         *
         * @param handle   Identifies an opened CmContainer.
         * @param flCtrl   Defines the behavior of CmCrypt.
         * @param cmCrypt  An initialized CMCRYPT structure that contains the actual parameters for the crypto operation.
         * @param pvDest   The input buffer to be encrypted or decrypted depending on flCtrl.
         */
        public CmCryptRequest( final long handle, final long flCtrl, final CodeMeter.CMCRYPT cmCrypt,
                               final byte[] pvDest ) {
            // Set the handle.
            this.handle = handle;

            this.flCtrl = flCtrl;
            this.cmCrypt = cmCrypt;
            this.pvDest = pvDest;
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
                    // cmCrypt structure
                    new SerializationItem( 8, "cmCrypt", "CMCRYPT" ),
                    // Length of the destination buffer
                    new SerializationItem( 48, "cbDest", "CMRESERVED", 4),
                    // Destination buffer depending on pvDest size with length cbDest (Always little endian)
                    SerializationItem.getArrayVariable( 52, "pvDest", "CMBYTE", -4, "CMULONGToInt"),
                    // Length of the destination buffer
                    new SerializationItem( 52 + pvDest.length, "cbDest", "CMRESERVED", 4),
                    // Total length of this serializer
                    new SerializationItem( 52 + pvDest.length + 4)
            };
        }

    }

}
