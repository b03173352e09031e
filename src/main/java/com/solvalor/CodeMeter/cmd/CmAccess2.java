/*
 * Runs an access request with the CMACCESS2 layout. The constructor stores the caller's control
 * value and structure, beforeRun adjusts the control bits and builds the request, and
 * CmAccessBase.afterRun turns a non-zero answer into a stored handle. The answer object is the
 * CmAccessAnswer type that CmAccess uses.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

/** implementation of access with the CMACCESS2 structure. */
public class CmAccess2 extends CmAccessBase {

    private final static CommandId id = CommandId.IdAccess2;
    private CodeMeter.CMACCESS2 access;
    private long ctrl;

    public CmAccess2(long jCtrl, CodeMeter.CMACCESS2 cmAccess) {
        // Access needs no earlier handle, so 0 is passed.
        super(id, 0L);
        this.access = cmAccess;
        ctrl = jCtrl;
        ansObject = new CmAccess.CmAccessAnswer();
    }

    /**
     * The direct LAN rules of CmAccess; CMACCESS2 has no process id and no session.
     */
    @Override
    protected void beforeRun() throws CmException {
        if (isDirectLanProtocol()) {
            // Direct LAN clears the two lowest control bits.
            ctrl = ctrl & ~0x3L;
            // With no firm code, access goes on only if bit 0x80000 of the structure's own ctrl is
            // set; otherwise error 200 is thrown.
            if (access.firmCode == 0 && ((access.ctrl & 0x80000L) == 0)) {
                throw new CmException(200, true);
            }
        }
        // Bit 0x10000000 is set on both paths.
        ctrl = ctrl | 0x10000000L;

        // The request is built here rather than in the constructor, so it carries the adjusted
        // ctrl.
        reqObject = new CmAccess2Request(ctrl, access);
    }

    public static long cmAccess2(long jCtrl, CodeMeter.CMACCESS2 cmAccess) {
        return (new CmAccess2(jCtrl, cmAccess)).execute();
    }

    public static class CmAccess2Request implements SerializableObject {
        public long jCtrl;
        public CodeMeter.CMACCESS2 cmAccess;

        public CmAccess2Request(long jCtrl, CodeMeter.CMACCESS2 cmAccess) {
            this.jCtrl = jCtrl;
            this.cmAccess = cmAccess;
        }

        @Override
        public SerializationItem[] getSerializer() {
            // The 4-byte control value and the 704-byte access struct give 708.
            return new SerializationItem[] {
                    new SerializationItem(0, "jCtrl", "CMULONGToLong"),
                    new SerializationItem(4, "cmAccess", "CMACCESS2"),
                    new SerializationItem(708),
            };
        }
    }
}
