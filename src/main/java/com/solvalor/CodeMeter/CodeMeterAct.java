package com.solvalor.CodeMeter;

import com.solvalor.CodeMeter.cmd.RemoteActivation.Commands;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

/**
 * Structure classes of the activation layouts (CMACT* in SerializationContainer), looked up here
 * after CodeMeter, and the license control calls of CmAct containers.
 */
public class CodeMeterAct {

	/**
	 * Sends req as a CMACTREQUEST. Returns the length of the output in out (for 25 and 28 the
	 * wrapped file), 0 on failure; a short out sets 112 and still gives the full length.
	 */
	public int cmActLicenseControl(long hcmse, long flCtrl, CMACTREQUEST req, byte[] out) {
		byte[] src = SerializationManager.serialize(req, "CMACTREQUEST");
		return Commands.internalCmActLicenseControl(hcmse, flCtrl, src, out);
	}

	/**
	 * Sends the file in (unwrapped first where needed) and reads the raw output into info. False
	 * when the call fails or the output does not fit the layout.
	 */
	public boolean cmActLicenseControl(long hcmse, long flCtrl, byte[] in, CMACTFILEINFO info) {
		byte[] out = new byte[SerializationManager.getSizeOfSerialization("CMACTFILEINFO")];
		if (0 == Commands.internalCmActLicenseControl(hcmse, flCtrl, in, out)) {
			return false;
		}
		try {
			SerializationManager.deserialize(out, info);
		} catch (CmException e) {
			CodeMeter.cmSetLastErrorCode(e.getError());
			return false;
		}
		return true;
	}

	/** Layout CMACTFILEINFO, 20528 bytes. */
	public static class CMACTFILEINFO {
		public long fileType;
		public long firmCode;
		public String productName = "";
		public int boxMask;
		public long serialNumber;
		public long productIdMinor;
		public String productIdMajor = "";
		public long generation;
		public String productSerialNumber = "";
		public byte[] licensorInfo = new byte[4096];
		public long status;
		public String pluginName = "";
		public long licenseOptions;
		public long platform;
		public int numberOfProductDescriptions;
		public CMACTPRODUCTDESCRIPTION[] productDescriptions = new CMACTPRODUCTDESCRIPTION[2000];
		public CMACTSYMKEY symKeyBoxMemory = new CMACTSYMKEY();
		public CMACTSYMKEY symKeyDynData = new CMACTSYMKEY();

		public CMACTFILEINFO() {
			for (int i = 0; i < productDescriptions.length; i++) {
				productDescriptions[i] = new CMACTPRODUCTDESCRIPTION();
			}
		}
	}

	/** Layout CMACTPRODUCTDESCRIPTION, 8 bytes. */
	public static class CMACTPRODUCTDESCRIPTION {
		public long productCode;
		public long featureMask;
	}

	/** Layout CMACTREQUEST, 4232 bytes. */
	public static class CMACTREQUEST {
		public String productSerialNumber = "";
		public long productSubType;
		public byte[] licensorData = new byte[4096];
	}

	/** Layout CMACTSYMKEY, 80 bytes. */
	public static class CMACTSYMKEY {
		public byte[] symKey = new byte[16];
		public byte[] ephemeralPoint = new byte[64];
	}
}
