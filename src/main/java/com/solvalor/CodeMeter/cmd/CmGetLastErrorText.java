/*
 * Turns the most recent CodeMeter error code into a readable English message. The single static
 * method asks CodeMeter.cmGetLastErrorCode for the code, then switches on that int to pick a fixed
 * text and appends ", Error <code>." to it. Codes with no case return "Unknown error code <code>."
 * instead. Any Throwable raised during the lookup is logged through StaticLogger and turns into an
 * empty string. No state is kept between calls, so each call reflects whatever code CodeMeter
 * reports at that moment.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.StaticLogger;

/**
 * Has no fields; all of its work happens in the static method below.
 */
public class CmGetLastErrorText {

    /**
     * Returns one of three kinds of result: a case text ending in ", Error <rc>.", the default
     * "Unknown error code <rc>.", or an empty string after a caught Throwable. No branch of the
     * switch yields an empty string, so a caller can test for "" to detect a failed lookup.
     */
    public static String cmGetLastErrorText() {

        // Declared outside the try so that it is in scope for the whole block; the error-code call
        // overwrites it before any case reads it.
        int rc = 0;

        // The try covers both the CodeMeter call and the switch, so a failure in either ends in
        // the catch below instead of reaching the caller.
        try {

            // Reads the code once; the switch and every returned text work only on this local
            // copy.
            rc = CodeMeter.cmGetLastErrorCode();

            // A plain int switch with no fall-through, since every case returns at once. The case
            // numbers are not contiguous: for example 99, 131 to 175, 240 to 253 and 275 to 299
            // have no entry and land in default.
            switch (rc) {

                // Code 0 also gets a message, so even a successful lookup with no error gives
                // non-empty text, e.g. "No error occurred, Error 0.".
                case 0:   return "No error occurred, Error " + rc + ".";
                // Codes 1 to 13 report problems with a command sequence, its options and its types
                // as received by the CmDongle. The number is appended after the text, so rc 5
                // returns "The TVB of the CmDongle command sequence is wrong, Error 5.".
                case 1:   return "The specified CmDongle command is not defined, Error " + rc + ".";
                case 2:   return "The specified CmDongle command is not permitted to be used, Error " + rc + ".";
                case 3:   return "The received CmDongle command sequence is too long, Error " + rc + ".";
                case 4:   return "The received CmDongle command sequence is wrong, Error " + rc + ".";
                case 5:   return "The TVB of the CmDongle command sequence is wrong, Error " + rc + ".";
                case 6:   return "The received CmDongle command sequence is incomplete, Error " + rc + ".";
                case 7:   return "The CmDongle awaits the restarting of the Encryption Communication Mode, Error " + rc + ".";
                case 8:   return "The size of the answer buffer was too small to execute the command, Error " + rc + ".";
                case 9:   return "The specified value is too large, Error " + rc + ".";
                case 10:  return "The specified option is not defined, Error " + rc + ".";
                case 11:  return "The specified option is not permitted to be used, Error " + rc + ".";
                case 12:  return "The specified type is not defined, Error " + rc + ".";
                case 13:  return "The specified type is wrong, Error " + rc + ".";
                // Codes 14 to 17 cover Key Source problems, and 18 to 20 cover the size and format
                // of supplied data.
                case 14:  return "The Key Source is not defined, Error " + rc + ".";
                case 15:  return "The specified Key Source is invalid, Error " + rc + ".";
                case 16:  return "A required Key Source is not available, Error " + rc + ".";
                case 17:  return "The specified or required Key Source is of invalid format, Error " + rc + ".";
                case 18:  return "The specified data is too short, Error " + rc + ".";
                case 19:  return "The specified data or text is too long, Error " + rc + ".";
                case 20:  return "The specified data is of invalid format, Error " + rc + ".";
                // Codes 21 to 30 report invalid, duplicate or missing Firm Item, Product Item,
                // Firm Code, Product Code, Feature Map and Feature Code references.
                case 21:  return "The specified Firm Item Reference is invalid, Error " + rc + ".";
                case 22:  return "A Firm Item with the specified Firm Code already exists, Error " + rc + ".";
                case 23:  return "The specified Product Item Reference is invalid, Error " + rc + ".";
                case 24:  return "The specified Product Item Option is not defined, Error " + rc + ".";
                case 25:  return "The specified Product Item Option is invalid, Error " + rc + ".";
                case 26:  return "A required Product Item Option is not available, Error " + rc + ".";
                case 27:  return "The specified Firm Code is wrong, Error " + rc + ".";
                case 28:  return "The specified Product Code cannot be used, Error " + rc + ".";
                case 29:  return "A required Feature Map is not available, Error " + rc + ".";
                case 30:  return "The specified Feature Code does not match the used Feature Map, Error " + rc + ".";
                // Codes 31 to 38 share the suffix "the en-/decryption cannot be operated", and
                // each names the counter or time limit that blocked the operation. Codes 71 and 72
                // below use the same suffix for the Usage Period.
                case 31:  return "A Unit Counter is not available - the en-/decryption cannot be operated, Error " + rc + ".";
                case 32:  return "The Unit Counter is zero - the en-/decryption cannot be operated, Error " + rc + ".";
                case 33:  return "The Unit Counter would underrun - the en-/decryption cannot be operated, Error " + rc + ".";
                case 34:  return "An Expiration Time is not available - the en-/decryption cannot be operated, Error " + rc + ".";
                case 35:  return "The Expiration Time is overrun - the en-/decryption cannot be operated, Error " + rc + ".";
                case 36:  return "An Activation Time is not available - the en-/decryption cannot be operated, Error " + rc + ".";
                case 37:  return "The Activation Time is underrun - the en-/decryption cannot be operated, Error " + rc + ".";
                case 38:  return "The Firm Access Counter is zero - the en-/decryption cannot be operated, Error " + rc + ".";
                case 39:  return "The Certified Box Clock (CBC) is not updated by a Certified Time Creation Server, Error " + rc + ".";
                case 40:  return "The encryption operation is not permitted, Error " + rc + ".";
                case 41:  return "A Diffie Hellman key agreement failed, Error " + rc + ".";
                case 42:  return "An ECIES decryption failed, Error " + rc + ".";
                // Codes 43 to 50 describe subcommand, sequence structure, TVB and Firm Update
                // Counter problems.
                case 43:  return "The specified subcommand is undefined, Error " + rc + ".";
                case 44:  return "The specified subcommand is not permitted, Error " + rc + ".";
                case 45:  return "The specified subcommand is incomplete, Error " + rc + ".";
                case 46:  return "The specified sequence has a wrong structure, Error " + rc + ".";
                case 47:  return "The Trailing Validation Block (TVB) is wrong, Error " + rc + ".";
                case 48:  return "The specified Firm Update Counter value is wrong, Error " + rc + ".";
                case 49:  return "A specified Product Item TVB control flag is invalid, Error " + rc + ".";
                case 50:  return "A specified Product Item TVB control flag does not match the set flag, Error " + rc + ".";
                // Codes 51 to 56 concern enabling blocks, disabled items, indexes and enabling
                // levels. Codes 57 to 63 concern table and memory size, memory damage and
                // writability.
                case 51:  return "The specified Enabling Block is used and cannot be deleted, Error " + rc + ".";
                case 52:  return "The CmDongle is disabled by the Implicit Firm Item, Error " + rc + ".";
                case 53:  return "The specified Firm Item is disabled, Error " + rc + ".";
                case 54:  return "The specified Product Item is disabled, Error " + rc + ".";
                case 55:  return "The specified Index is invalid, Error " + rc + ".";
                case 56:  return "The specified Enabling Level is invalid, Error " + rc + ".";
                case 57:  return "The size of the destination table is full, Error " + rc + ".";
                case 58:  return "The permanent memory of the CmDongle is too small, Error " + rc + ".";
                case 59:  return "The memory content is damaged to execute a specific operation, Error " + rc + ".";
                case 60:  return "The CRC value for the Queen Memory is wrong, Error " + rc + ".";
                case 61:  return "The specified Firm Item Reference is damaged (CRC error), Error " + rc + ".";
                case 62:  return "The used challenge response token is obsolete, Error " + rc + ".";
                case 63:  return "The CmDongle memory cannot be written, Error " + rc + ".";
                case 64:  return "The CmDongle is executing a previously started command, Error " + rc + ".";
                case 65:  return "The specified Feature Code is invalid, Error " + rc + ".";
                case 66:  return "The specified command is not supported in the current mode, Error " + rc + ".";
                case 67:  return "The maximum number of Field Updates for a current version is exceeded, Error " + rc + ".";
                case 68:  return "A write command to Flash memory (Firmware) failed because the memory is damaged, Error " + rc + ".";
                case 69:  return "The used Access Mode does not support the command or mode, Error " + rc + ".";
                case 70:  return "A previously attached CmContainer is no longer available, Error " + rc + ".";

                // Codes 71 to 75 cover Usage Period limits and locked or damaged CmContainers and
                // CmDongles.
                case 71:  return "The Usage Period is overrun - the en-/decryption cannot be operated, Error " + rc + ".";
                case 72:  return "The Usage Period is underrun - the en-/decryption cannot be operated, Error " + rc + ".";
                case 73:  return "The CmContainer is locked, Error " + rc + ".";
                case 74:  return "The CmDongle is damaged. Please contact the support, Error " + rc + ".";
                case 75:  return "The CmDongle is locked, Error " + rc + ".";

                // Codes 76 to 79 cover Maintenance Period and Release Date checks. Codes 77 and 78
                // return the same sentence, so only the appended number tells them apart in the
                // result.
                case 76:  return "The Maintenance Period is missing, Error " + rc + ".";
                case 77:  return "The Release Date is out of range, Error " + rc + ".";
                case 78:  return "The Release Date is out of range, Error " + rc + ".";
                case 79:  return "The Maintenance Period is invalid, Error " + rc + ".";

                // Codes 80 to 87 name which memory areas failed their CRC check. Codes 81, 82 and
                // 84 each name one of BOSS, Firmware and FUM, codes 83, 85, 86 and 87 name
                // combinations of them, and 80 names a general part.
                case 80:  return "A general part of the CmDongle memory is damaged (CRC error), Error " + rc + ".";
                case 81:  return "The BOSS memory is damaged (CRC error), Error " + rc + ".";
                case 82:  return "The Firmware memory is damaged (CRC error), Error " + rc + ".";
                case 83:  return "The BOSS and Firmware memory is damaged (CRC error), Error " + rc + ".";
                case 84:  return "The FUM memory is damaged (CRC error), Error " + rc + ".";
                case 85:  return "The BOSS and FUM memory are damaged (CRC error), Error " + rc + ".";
                case 86:  return "The Firmware and FUM memory are damaged (CRC error), Error " + rc + ".";
                case 87:  return "The BOSS, Firmware and FUM memory are damaged (CRC error), Error " + rc + ".";

                // Codes 88 to 91 cover the system time, the communication mode and the two
                // Function Usage Limits.
                case 88:  return "The System Time is not set by the CodeMeter Host Service, Error " + rc + ".";
                case 89:  return "Wrong Communicationmode with CmDongle is used (see UseUmsDa), Error " + rc + ".";
                case 90:  return "The Function Usage Limit for the password has been reached, Error " + rc + ".";
                case 91:  return "The Function Usage Limit for the communication has been reached, Error " + rc + ".";

                // protocol error to CmDongle
                case 92:  return "An error occurred at the communication level. CmDongle version is too old, Error " + rc + ".";
                // Codes 92, 93 and 94 share one text that adds the too-old-version hint, while 95
                // to 98 share a shorter text without it.
                case 93:  return "An error occurred at the communication level. CmDongle version is too old, Error " + rc + ".";
                case 94:  return "An error occurred at the communication level. CmDongle version is too old, Error " + rc + ".";
                case 95:  return "An error occurred at the communication level, Error " + rc + ".";
                case 96:  return "An error occurred at the communication level, Error " + rc + ".";
                case 97:  return "An error occurred at the communication level, Error " + rc + ".";
                case 98:  return "An error occurred at the communication level, Error " + rc + ".";

                // Code 99 has no case, so rc 99 falls to default and returns "Unknown error code
                // 99.". Codes 100 to 130 cover network, handle, memory, server and runtime errors.
                case 100: return "A network error occurred, Error " + rc + ".";
                case 101: return "CodeMeter License Server not found, Error " + rc + ".";
                case 102: return "The request cannot be sent to another CodeMeter License Server, Error " + rc + ".";
                case 103: return "The answer from another CodeMeter License Server cannot be received, Error " + rc + ".";
                case 104: return "An internal error occurred, Error " + rc + ".";
                case 105: return "The specified parameter is invalid, Error " + rc + ".";
                case 106: return "An invalid handle was specified, Error " + rc + ".";
                case 107: return "No more handles are available, Error " + rc + ".";
                case 108: return "There is not enough memory available in CodeMeter, Error " + rc + ".";
                case 109: return "The exchange of a communication key failed, Error " + rc + ".";
                case 110: return "No local CodeMeter License Server is started, Error " + rc + ".";
                case 111: return "CodeMeter License Server is not a network server, Error " + rc + ".";
                case 112: return "The data area passed to the CodeMeter driver is too small, Error " + rc + ".";
                case 113: return "The given memory address is invalid, Error " + rc + ".";
                case 114: return "The given handle is invalid, Error " + rc + ".";
                case 115: return "The given handle is of wrong type, Error " + rc + ".";
                case 116: return "The given handle specifies an undefined subsystem, Error " + rc + ".";
                case 117: return "There is no event set, Error " + rc + ".";
                case 118: return "The communication with the given Certified Time Server failed, Error " + rc + ".";
                case 119: return "The current operating system is unknown, Error " + rc + ".";
                case 120: return "There is no security module available, Error " + rc + ".";
                case 121: return "The security module is of wrong type, Error " + rc + ".";
                case 122: return "CmDongle has no FSB functionality, Error " + rc + ".";
                case 123: return "CmDongle has no CTSB functionality, Error " + rc + ".";
                case 124: return "CmDongle has not the correct OEM ID to execute the command, Error " + rc + ".";
                case 125: return "The version of the connected CodeMeter License Server is too old, Error " + rc + ".";
                case 126: return "The required subsystem (i.e. library) is not available, Error " + rc + ".";
                case 127: return "Handle between CodeMeter client and server is inconsistent, Error " + rc + ".";
                case 128: return "Using CmActLicenses is deactivated, Error " + rc + ".";
                case 129: return "Runtime Version at user site is too old, Error " + rc + ".";
                // The next case after 130 is 176, so a code in between, such as rc 150, goes to
                // default.
                case 130: return "The license (triple mode redundancy) can't be used without a matching license on another CodeMeter License Server, Error " + rc + ".";

                // Codes 176 to 191 all return the same generic text. Its own trailing period sits
                // before the appended suffix, giving "Internal error., Error 176.".
                case 176: return "Internal error., Error " + rc + ".";
                case 177: return "Internal error., Error " + rc + ".";
                case 178: return "Internal error., Error " + rc + ".";
                case 179: return "Internal error., Error " + rc + ".";
                case 180: return "Internal error., Error " + rc + ".";
                case 181: return "Internal error., Error " + rc + ".";
                case 182: return "Internal error., Error " + rc + ".";
                case 183: return "Internal error., Error " + rc + ".";
                case 184: return "Internal error., Error " + rc + ".";
                case 185: return "Internal error., Error " + rc + ".";
                case 186: return "Internal error., Error " + rc + ".";
                case 187: return "Internal error., Error " + rc + ".";
                case 188: return "Internal error., Error " + rc + ".";
                case 189: return "Internal error., Error " + rc + ".";
                case 190: return "Internal error., Error " + rc + ".";
                case 191: return "Internal error., Error " + rc + ".";
                // Codes 192 to 199 are reported by the USB controller or the CodeMeter chip. Codes
                // 194 and 198 share one text and differ only in the appended number.
                case 192: return "Error is sent from USB controller if a request could not be sent to codemeter chip, Error " + rc + ".";
                case 193: return "Error is sent from USB controller if an answer could not be received from codemeter chip, Error " + rc + ".";
                case 194: return "Error is sent by CodeMeter chip, Error " + rc + ".";
                case 195: return "Error is sent from USB controller to host if protocol version problems appear, Error " + rc + ".";
                case 196: return "The communication between CmDongle components is wrong, Error " + rc + ".";
                case 197: return "Error is sent from USB controller to host if BlockStatus is 0xff or 0x00, Error " + rc + ".";
                case 198: return "Error is sent by CodeMeter chip, Error " + rc + ".";
                case 199: return "An answer request is received before a command request has been previously sent, Error " + rc + ".";

                // Codes 200 to 211 cover missing CmContainers or entries, failed en-/decryption
                // and checksum checks, enabling blocks, locking, and signed list or sequence
                // validation.
                case 200: return "CmContainer Entry not found, Error " + rc + ".";
                case 201: return "CmContainer not found, Error " + rc + ".";
                case 202: return "The en-/decryption of the sequence failed, Error " + rc + ".";
                case 203: return "The checksum verification failed, Error " + rc + ".";
                case 204: return "There is no Enabling Block available, Error " + rc + ".";
                case 205: return "No Product Item Option set for generating a creation sequence, Error " + rc + ".";
                case 206: return "The given FirmKey is too short, Error " + rc + ".";
                case 207: return "No CmDongle locking/unlocking needed, Error " + rc + ".";
                case 208: return "The CmContainer lock state is not changed, Error " + rc + ".";
                case 209: return "No dynamic data is available for the specified entry, Error " + rc + ".";

                case 210: return "The signed list cannot be created, Error " + rc + ".";
                case 211: return "The validation of the given sequence failed, Error " + rc + ".";

                // Codes 212 to 215 cover network user limits, exclusive access conflicts, reserved
                // FirmItems and CmContainer content.
                case 212: return "The user maximum of the CodeMeter network is reached, Error " + rc + ".";
                case 213: return "An exclusive access conflicts with another exclusive access, Error " + rc + ".";
                case 214: return "No reserved FirmItem available, Error " + rc + ".";
                case 215: return "The content of the CmContainer is not correct, Error " + rc + ".";

                // Codes 216 to 224 cover field update, license file and remote activation file
                // handling, as well as firmware or access mode mismatches.
                case 216: return "The calculation for Field Update Activation failed, Error " + rc + ".";
                case 217: return "The license file cannot be created, Error " + rc + ".";
                case 218: return "The license or the license file (CmFirm.wbc) is not available, Error " + rc + ".";
                case 219: return "The remote activation Context file could not be written, Error " + rc + ".";
                case 220: return "The remote activation Update file could not be read, Error " + rc + ".";
                case 221: return "No network license information available, Error " + rc + ".";
                case 222: return "An USB reset is required to finish the field update, Error " + rc + ".";
                case 223: return "The used access mode conflicts with the set EncryptionCodeOption, Error " + rc + ".";
                case 224: return "The addressed CmContainer has an invalid Firmware Version (e.g. too old), Error " + rc + ".";

                // Codes 225 to 239 cover license validity, borrowing, update import order, access
                // denial, and pending, WAN and remote access states. Codes 240 to 253 have no
                // case.
                case 225: return "The CmDongle license is invalid, Error " + rc + ".";
                case 226: return "An error during blocking a borrowing license has occurred, Error " + rc + ".";
                case 227: return "The borrowed license at the client side is still enabled, Error " + rc + ".";
                case 228: return "Update could not be imported. A previous update is missing, Error " + rc + ".";
                case 229: return "Update could not be imported. Contents of CmContainer is newer than update, Error " + rc + ".";
                case 230: return "The command failed due to several reasons, Error " + rc + ".";
                case 231: return "The access was denied, Error " + rc + ".";
                case 232: return "The system time difference between client and server is too large, Error " + rc + ".";
                case 233: return "The remote Update failed due to several reasons, Error " + rc + ".";
                case 234: return "Some remote update actions were skipped because an earlier step failed, Error " + rc + ".";
                case 235: return "Command still pending, Error " + rc + ".";
                case 236: return "Access over WAN is not allowed for this license, Error " + rc + ".";
                case 237: return "A connection to the target server with this username is already established. The new login attempt uses a different password, Error " + rc + ".";
                case 238: return "CodeMeter License Server start is still pending, Error " + rc + ".";
                case 239: return "Remote access is not allowed for this license, Error " + rc + ".";

                // Only 254 and 255 are listed in this stretch, so any other code from 240 up to
                // 259 returns the default text.
                case 254: return "Internal CmContainer error, Error " + rc + ".";
                case 255: return "Unknown CmContainer error, Error " + rc + ".";

                // CmActLicense Errors
                case 260: return "An internal error occurred (CmActLicense), Error " + rc + ".";
                // Codes 260 to 274 concern CmActLicense activation, validity and binding, plugins,
                // and the environment a license runs in, such as the operating system version or
                // use on a virtual machine.
                case 261: return "The CmActLicense is not yet activated, Error " + rc + ".";
                case 262: return "The CmActLicense was already activated on this system. It can be activated only once, Error " + rc + ".";
                case 263: return "The CmActLicense has to be activated again, Error " + rc + ".";
                case 264: return "The CmActLicense is invalid, Error " + rc + ".";
                case 265: return "This command is invalid for CmActLicense licenses, Error " + rc + ".";
                case 266: return "A suitable CmActLicense already exists, Error " + rc + ".";
                case 267: return "For CmActLicense the CodeMeter License Server has to be running as a service, Error " + rc + ".";
                case 268: return "CmActLicense cannot bind the license to this machine, Error " + rc + ".";
                case 269: return "CodeMeter License Server cannot open the file containing the Firm Item template, Error " + rc + ".";
                case 270: return "It is not permitted to use this CmActLicense with this operating system version, Error " + rc + ".";
                case 271: return "CmActLicense cannot find the property needed for the binding, Error " + rc + ".";
                case 272: return "A severe error occurred in a plugin, Error " + rc + ".";
                case 273: return "It is not permitted to use this license on a virtual machine, Error " + rc + ".";
                case 274: return "Some incompatible system software has been found, Error " + rc + ".";

                // The %1 in this text stays literal because plain string concatenation substitutes
                // nothing, so rc 300 returns the sentence with %1 in it, followed by ", Error
                // 300.". Codes 301 to 309 cover communication encryption, API function
                // availability, data verification and server overload.
                case 300: return "The Error Text to the set Error Code %1 is not available, Error " + rc + ".";
                case 301: return "The request to CodeMeter License Server cannot be encrypted, Error " + rc + ".";
                case 302: return "The en-/decryption of the communication failed, Error " + rc + ".";
                case 303: return "The execution of the API Function failed, Error " + rc + ".";
                case 304: return "The API Function is not implemented, Error " + rc + ".";
                case 305: return "The API Function is not supported any more, Error " + rc + ".";
                case 306: return "The requested function is not supported, Error " + rc + ".";
                case 307: return "Command processing terminated because an unexpected exception occurred, Error " + rc + ".";
                case 308: return "The written data couldn't be verified, Error " + rc + ".";
                case 309: return "Due to an overload of CodeMeter License Server the license access could not be processed in time and thus has been rejected, Error " + rc + ".";

                // Errors from CmIntegrity.
                case 730: return "The integrity check on CmDongle failed. This CmDongle is defect and has to be replaced, Error " + rc + ".";
                // Only 730 and 731 come from the integrity check. Code 730 is a failure text and
                // 731 a warning text, yet both are returned the same way.
                case 731: return "The integrity check on CmDongle returned warnings. The CmDongle may become defect in the near future. It is recommended to replace this CmDongle, Error " + rc + ".";

                    // CHID CmDongle error codes:
                case 780: return "The dongle has sent data in an unexpected format (HID protocol), Error " + rc + ".";
                // Every code without a case ends here, including negative values and codes between
                // or above the listed ones. Unlike the cases, this text has no ", Error" suffix,
                // so rc 500 gives "Unknown error code 500.".
                default:
                    return "Unknown error code " + rc + ".";
            }
        }
        catch (Throwable e) {
            // Catching Throwable traps Errors as well as Exceptions, so nothing from the lookup
            // propagates to the caller. The message line is logged first, then the throwable
            // itself.
            StaticLogger.log("  catch exception: "+e.getMessage());
            StaticLogger.log(e);
        }
        // Reached only through the catch, because every switch path returns.
        return "";
    }
}
