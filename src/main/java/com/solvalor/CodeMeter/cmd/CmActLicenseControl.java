package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;

/**
 * The class representing the cmActLicenseControl command. Request and answer are laid out as for
 * cmControl.
 * 
 */
public class CmActLicenseControl extends CmCommand {

	private static final CommandId id = CommandId.IdActLicenseControl;

	/**
	 * abDest may be null, which asks for no output. The result is the length of the whole raw
	 * output; when it exceeds abDest, abDest holds its start and the last error is 112.
	 */
	public CmActLicenseControl(final long jHandle, final long flCtrl,
			final byte[] abSrc, final byte[] abDest) {
		super(id, jHandle);
		byte[] dest = (null == abDest) ? new byte[0] : abDest;
		this.reqObject = new CmControl.CmControlRequest(jHandle, flCtrl, dest.length, abSrc);
		this.ansObject = new CmControl.CmControlAnswer(dest);
	}

	@Override
	protected long afterRun(SerializableObject ansObject) throws Exception {
		CmControl.CmControlAnswer answer = (CmControl.CmControlAnswer) ansObject;
		if (answer.retValue > answer.abDest.length) {
			CodeMeter.cmSetLastErrorCode(112);
		}
		return answer.retValue;
	}
}
