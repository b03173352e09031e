/*
 * Runs a remote update buffer against a box handle through CmExecuteRemoteUpdate. Before the
 * update, it may narrow the update to the handle's own box. RunCmExecuteRemoteUpdate reads the
 * handle's access control. If that can be read and flag 0x20 is clear, it restricts the update to
 * the box's mask and serial, unless a probe run shows the buffer is a CmAct license. After the
 * update, the first nonzero per-entry result becomes the last error code.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.cmd.CmExecuteRemoteUpdate;

class RemoteActivation {
private RemoteActivation()
{
}

/**
 * Internal Method for checking handle access control and specialized method 
 * Calls the generic function cmExecuteRemoteUpdate
 */
static boolean RunCmExecuteRemoteUpdate(long hboxhandle, byte[] buffer)
{
    boolean btempResult = false;
    CodeMeter.CMFAS cmFas = new CodeMeter.CMFAS();
    cmFas.select = 1;

    CodeMeter.CMFAS[] cmFasArray = null;
    long accessCtrl = RemoteActivation.GetHandleAccessCtrl(hboxhandle);
    // A value of -1 means the credential info could not be read, and the update then runs
    // unrestricted.
    if ((-1 != accessCtrl) && (0x20 != (accessCtrl & 0x20)) )
    {
        //unless access control flag 0x20 is set or the file is a CmAct license,
        //restrict the update to the box of this handle
      CodeMeter.CMBOXINFO boxInfoForHandle = RemoteActivation.GetBoxInfoForHandle(hboxhandle);
        // When box info is unavailable, the license probe is skipped and no box filter is passed.
        if (boxInfoForHandle != null && 
            !RemoteActivation.isCmActLicense(hboxhandle, buffer))
        {
            cmFas.mask = boxInfoForHandle.boxMask;
            cmFas.serial = boxInfoForHandle.serialNumber;
            cmFasArray = new CodeMeter.CMFAS[] { cmFas };
        }
    }

    CodeMeter.CMFAS[] cmfas = CmExecuteRemoteUpdate.internalCmExecuteRemoteUpdate(hboxhandle, 17L, buffer, cmFasArray);
    
    if (cmfas != null && CodeMeter.cmGetLastErrorCode() == 0)
    {
        if (0 == CodeMeter.cmGetLastErrorCode())
        {
            int tmpLastError = 0;
            // The loop stops at the first nonzero result; for example, results 0, 5, 7 set the
            // last error to 5.
            for (int i = 0; i < cmfas.length && 0 == tmpLastError; i++)
            {
                tmpLastError = (int)cmfas[i].result;
            }
            if (0 != tmpLastError)
            {
                CodeMeter.cmSetLastErrorCode(tmpLastError);
            }
        }
    }
    // True whenever an array came back, even if an entry failure was stored as the last error, so
    // callers must also check the last error.
    if (cmfas != null)
    {
        btempResult = true;
    }
    return btempResult;
}

/**
 * Probes the buffer with cmExecuteRemoteUpdate, using 0L and no box filter. It is a CmAct license
 * only if the first entry's itemType has both bits of 0x80000001 set: 0x80000003 gives true, while
 * 0x80000000 gives false.
 */
private static boolean isCmActLicense(long hboxhandle, byte[] buffer)
{
    boolean isCmAct = false;
    long result = 0;
    CodeMeter.CMFAS[] pCmFas = new CodeMeter.CMFAS[1];
    result = CodeMeter.cmExecuteRemoteUpdate(hboxhandle, 0L, buffer, null, pCmFas);
    if (result != 0)
    {
        if (CodeMeter.cmGetLastErrorCode() == 0)
        {
            isCmAct = (0x80000001L == (pCmFas[0].itemType & 0x80000001L));
            //check only the first entry for the WBB file type in the CMFAS
        }
    }    
    return isCmAct;
}

/**
 * Returns null when cmGetInfo fails.
 */
static CodeMeter.CMBOXINFO GetBoxInfoForHandle(long hboxhandle)
{
    CodeMeter.CMBOXINFO cmBoxInfo = new CodeMeter.CMBOXINFO();
    if (!CodeMeter.cmGetInfo(hboxhandle, 1L, cmBoxInfo))
	{
		return null;
	}
	return cmBoxInfo;
}

/**
 * Returns -1 when the info call fails or throws.
 */
static long GetHandleAccessCtrl(long hboxhandle)
{
	try
	{
        CodeMeter.CMCREDENTIAL pInfo = new CodeMeter.CMCREDENTIAL();
        boolean result = CodeMeter.cmGetInfo(hboxhandle, 20L, pInfo);
        if (null != pInfo && result)
		{
			return pInfo.accessCtrl;
		}
	}
	catch (Exception ex)
	{
	}
	return -1;

}
}
