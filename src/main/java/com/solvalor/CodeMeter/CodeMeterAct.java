package com.solvalor.CodeMeter;

/**
 * Structure classes of the activation layouts (CMACT* in SerializationContainer), looked up here
 * after CodeMeter.
 */
public class CodeMeterAct {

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
