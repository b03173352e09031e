/*
 * Sends a CMACCESS request as an IdAccess command and reads back one 4-byte return value. The
 * static cmAccess builds the command and calls execute. The constructor sets the answer object,
 * while the beforeRun hook sets the process id, control flags and session and only then builds the
 * request. Request and answer bytes follow the layouts their getSerializer methods give.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

/** implementation of access. */
public class CmAccess extends CmAccessBase {

    private final static CommandId id = CommandId.IdAccess;
    private CodeMeter.CMACCESS access;
    private long ctrl;

    public CmAccess(long jCtrl, CodeMeter.CMACCESS cmAccess) {
        super(id, 0L);
        this.access = cmAccess;
        ctrl = jCtrl;
        ansObject = new CmAccessAnswer();
    }

    @Override
    protected void beforeRun() throws CmException {
        if (isDirectLanProtocol()) {
            access.idProcess = 0;
            // Under the direct LAN protocol the two low control bits are cleared, so ctrl 0x7
            // becomes 0x4, and the process id is sent as 0.
            if ((ctrl & 0x3) != 0) {
                ctrl = ctrl & ~0x3L;
            }

            // A zero firm code is refused with error 200 unless bit 0x80000 of the access ctrl is
            // set.
            if (access.firmCode == 0 && ((access.ctrl & 0x80000L) == 0)) {
                throw new CmException(200, true);
            }
        } else {
            access.idProcess = getIdProcess();
        }

        // Set on every request, after the LAN branch.
        ctrl = ctrl | 0x10000000L;
        access.session = getTerminalSessionId();

        reqObject = new CmAccessRequest(ctrl, access);
    }

    public static long cmAccess(long jCtrl, CodeMeter.CMACCESS cmAccess) {
        return  (new CmAccess(jCtrl, cmAccess)).execute();
    }


    public static class CmAccessAnswer extends SerializableAnswerObject {
        @Override
        public SerializationItem[] getSerializer() {
            return new SerializationItem[] {
                    new SerializationItem(0, "retValue", "CMULONGToLong"),
                    new SerializationItem(4),
            };
        }
    }

    public static class CmAccessRequest implements SerializableObject {
        public long jCtrl;
        public CodeMeter.CMACCESS cmAccess;

        public CmAccessRequest(long jCtrl, CodeMeter.CMACCESS cmAccess) {
            this.jCtrl = jCtrl;
            this.cmAccess = cmAccess;
        }

        @Override
        public SerializationItem[] getSerializer() {
            // jCtrl takes 4 bytes at offset 0, and the CMACCESS fills offsets 4 to 180, 176 bytes.
            return new SerializationItem[] {
                    new SerializationItem(0, "jCtrl", "CMULONGToLong"),
                    new SerializationItem(4, "cmAccess", "CMACCESS"),
                    new SerializationItem(180),
            };
        }
    }
}
