/*
 * Fetches CodeMeter information structures with one get-info command that serializes a request and
 * decodes the reply into a caller-supplied object. Each static entry point maps a structure
 * selector (the low byte of the control value) to a byte size and a type name, then builds a
 * CmGetInfo whose request carries the handle, control word and destination byte count. The answer
 * reuses the same size and type to lay out the reply, so the request's cbDest and the answer
 * layout must agree. Unknown selectors set a last-error code and return before any command is
 * built.
 */
package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.Helper;
import com.solvalor.CodeMeter.util.SR_CodeMeter;
import com.solvalor.CodeMeter.util.Serialization.SerializationItem;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;

import java.lang.reflect.Array;

public class CmGetInfo extends CmCommand
{
	private static final CommandId id = CommandId.IdGetInfo;
	
	/**
	 * Array form: cbDest is lengthOfInstance * count, so 3 entries of 16 bytes request 48 bytes; a
	 * count of 0 requests 0 bytes.
	 */
	CmGetInfo(long handle, long flCtrl, String ansType, Object ansObject, long lengthOfInstance, int count)
	{
		super(CmGetInfo.id, handle);

		this.reqObject = new CmGetInfoRequest(handle, flCtrl, lengthOfInstance * count);
		this.ansObject = new CmGetInfoAnswer(ansObject, ansType, lengthOfInstance, false, count);
	}

	/**
	 * Single-structure form: cbDest is one structure's size and the answer is laid out as one
	 * instance.
	 */
	public CmGetInfo(long handle, long flCtrl, String ansType, Object ansObject, long lengthOfInstance)
	{
		super(CmGetInfo.id, handle);

		this.reqObject = new CmGetInfoRequest(handle, flCtrl, lengthOfInstance);
		this.ansObject = new CmGetInfoAnswer(ansObject, ansType, lengthOfInstance, true, 1);
	}

	/**
	 * Reads the box status structure (selector 16), then passes the struct's raw value field back
	 * into setFromLong.
	 */
	static public boolean cmGetInfo(long handle, long info, CodeMeter.CMBOXSTATUS oBoxStatus)
	{
		boolean b = cmGetInfoSingle(handle, info, oBoxStatus, 16L);
		
		oBoxStatus.setFromLong(oBoxStatus.value);
		
		return b;
	}

	/**
	 * Returns true only when execute() returns exactly the expected structure size and the last
	 * error code is 0; unsupported flFlag values set error 105 and return false without sending
	 * anything.
	 */
	public static boolean cmGetInfoSingle(long handle, long info, Object oCmStruct, long flFlag) 
	{
		// the low byte of info selects the requested structure
		info &= ~0xFF;
		// Example: info 0x1234 with flFlag 16 becomes 0x1200, then 0x1210.
		info |= (flFlag & 0xFF);
		
		long lengthOfInstance = 0;
		String sType = "";
		
		// The switch uses the whole flFlag while the control word keeps only its low byte, so a
		// flFlag above 0xFF matches no case and is rejected.
		switch( (int)flFlag)
		{
			case 0:		lengthOfInstance = SR_CodeMeter.SizeCmBoxControl;				sType = "CMBOXCONTROL"; 			break;
			case 1:		lengthOfInstance = SR_CodeMeter.SizeCmBoxInfo;			sType = "CMBOXINFO"; 				break;
			case 2:		lengthOfInstance = SR_CodeMeter.SizeCmBoxSecurity;			sType = "CMBOXSECURITY"; 			break;
			case 3:		lengthOfInstance = SR_CodeMeter.SizeCmBoxTime;			sType = "CMBOXTIME"; 				break;
			case 5:		lengthOfInstance = SR_CodeMeter.SizeCmBoxEntry;			sType = "CMBOXENTRY"; 				break;
			case 7:		lengthOfInstance = SR_CodeMeter.SizeCmMemInfo;			sType = "CMMEMINFO"; 				break;
			case 9:		lengthOfInstance = SR_CodeMeter.SizeCmSignedTime;			sType = "CMSIGNEDTIME"; 			break;
			// CMSYSTEM's size comes from its serialization layout rather than a size constant.
			case 10:	lengthOfInstance = SerializationManager.getSizeOfSerialization(CodeMeter.CMSYSTEM.class);	sType = "CMSYSTEM"; 	break;
			case 11:	lengthOfInstance = SR_CodeMeter.SizeCmVersion;			sType = "CMVERSION"; 				break;
			case 15: 	lengthOfInstance = SR_CodeMeter.SizeCmChipInfo;			sType = "CMCHIPINFO"; 				break;
			case 16: 	lengthOfInstance = SR_CodeMeter.SizeCmBoxStatus;			sType = "CMBOXSTATUS"; 				break;
			case 17:	lengthOfInstance = SR_CodeMeter.SizeCmUsbChipInfo;			sType = "CMUSBCHIPINFO"; 			break;
			case 20: 	lengthOfInstance = SR_CodeMeter.SizeCmCredential;			sType = "CMCREDENTIAL"; 			break;
			case 21:	lengthOfInstance = SR_CodeMeter.SizeCmSecurityVersion;		sType = "CMSECURITYVERSION"; 		break;
			case 23:	lengthOfInstance = SR_CodeMeter.SizeCmMemInfo2;			sType = "CMMEMINFO2"; 				break;
			case 24:	lengthOfInstance = SR_CodeMeter.SizeCmActLicenseInfo;	sType = "CMACTLICENSEINFO"; 		break;	
			case 25:	lengthOfInstance = SR_CodeMeter.SizeCmActErrorInfo;		sType = "CMACTERRORINFO"; 			break;
			case 48:	lengthOfInstance = SR_CodeMeter.SizeCmBorrowClient;		sType = "CMBORROWCLIENT"; break;
			case 49:	lengthOfInstance = SR_CodeMeter.SizeCmBorrowData;			sType = "CMBORROWDATA"; 			break;
			case 50:	lengthOfInstance = SR_CodeMeter.SizeCmBorrowItem;			sType = "CMBORROWITEM"; 			break;
			case 51:	lengthOfInstance = SR_CodeMeter.SizeCmBoxEntry2;		sType = "CMBOXENTRY2"; 				break;
			case 53:	lengthOfInstance = SR_CodeMeter.SizeCmActLicenseInfo2;	sType = "CMACTLICENSEINFO2"; 		break;
			case 55:	lengthOfInstance = SR_CodeMeter.SizeCmCommunication;		sType = "CMCOMMUNICATION"; 			break;
			default: 									
				lengthOfInstance = 0;													
				sType = "";
				CodeMeter.cmSetLastErrorCode(105);
				return false;
		}
		
		// A short reply, fewer bytes than the structure size, makes this false even when no error
		// code was set.
		return 
			new CmGetInfo(handle, info, sType, oCmStruct, lengthOfInstance).execute() == lengthOfInstance &&
			CodeMeter.cmGetLastErrorCode() == 0;
	}
	
	/**
	 * Array variant gated by a caller list: info is sent unchanged, and its low byte both selects
	 * the element type and must pass the list check. Returns the number of whole elements
	 * received, or 0 on rejection.
	 */
	public static int cmGetInfoArray(long handle, long info, Object oCmStruct, long[] allowedFlFlagIds)
	{
		// A low byte rejected by the allowed-list check gives error 105; one allowed but absent
		// from the switch below gives error 11 instead.
		if (
				Helper.isContainedInListMasked(info, 0xFF, allowedFlFlagIds) == false )
		{
			CodeMeter.cmSetLastErrorCode(105);
			return 0;
		}

		int lengthOfInstance = 0;
		String sType = ""; 
		long flCtrl = info & 0xFF;
		
		switch( (int)flCtrl)
		{
			case 4: 		lengthOfInstance = SR_CodeMeter.SizeCmEntryData;				sType = "CMENTRYDATA"; 						break;
			case 6: 		lengthOfInstance = SR_CodeMeter.SizeCmInternalEntryInfo;				sType = "CMINTERNALENTRYINFO";		 		break;
			// Raw byte buffers use an element size of 1, so the returned count equals the byte
			// count from execute().
			case 8:			lengthOfInstance = 1;				sType = "CMBYTE"; 							break;
			case 12:		lengthOfInstance = SR_CodeMeter.SizeCmEnableblockItemList;				sType = "CMENABLING_ENABLEBLOCKITEM_LIST"; 	break;
			case 13:		lengthOfInstance = SR_CodeMeter.SizeCMENABLING_ENABLELOOKUPENTRY;				sType = "CMENABLING_ENABLELOOKUPENTRY"; 	break;
			case 14:		lengthOfInstance = SR_CodeMeter.SizeCMENABLING_ENABLELOOKUPENTRY;				sType = "CMENABLING_ENABLELOOKUPENTRY"; 	break;
			case 22:		lengthOfInstance = SR_CodeMeter.SizeCmNetInfoUserExt;				sType = "CMNETINFOUSER_EXT"; 				break;
			case 19:		lengthOfInstance = SR_CodeMeter.SizeCmNetInfoUser;				sType = "CMNETINFOUSER"; 					break;
			case 18:		lengthOfInstance = SR_CodeMeter.SizeCmNetInfoCluster;				sType = "CMNETINFOCLUSTER"; 				break;
			case 50:		lengthOfInstance = SR_CodeMeter.SizeCmBorrowItem;				sType = "CMBORROWITEM"; 					break;
			case 52: 		lengthOfInstance = SR_CodeMeter.SizeCmEnablingContext; 			sType = "CMENABLING_CONTEXT";				break;
			default:	
				lengthOfInstance = 0;													
				sType = "";
				CodeMeter.cmSetLastErrorCode(11);
				return 0; 
			};
		
		int len = 0;
		// The element count is the passed array's length; a null or non-array object gives 0, so
		// cbDest becomes 0.
		if (oCmStruct != null && oCmStruct.getClass().isArray())
			len = Array.getLength(oCmStruct);
		// The cast applies to execute()'s result before the integer division, so partial elements
		// are dropped: with 20-byte elements, 50 bytes returned yields 2.
		return (int) new CmGetInfo(handle, info, sType, oCmStruct, lengthOfInstance, len).execute() / lengthOfInstance;
	}
	
	/**
	 * Same table as the list-checked overload, but the selector comes from flFlag and is written
	 * into the low byte of info, with no allowed-list check.
	 */
	public static int cmGetInfoArray(long handle, long info, Object oCmStruct, long flFlag)
	{
		// the low byte of info selects the requested structure
		info &= ~0xFF;
		// Example: info 0x0500 with flFlag 8 becomes 0x0508, selecting CMBYTE.
		info |= (flFlag & 0xFF);
		
		int lengthOfInstance = 0;
		String sType = ""; 
		
		switch( (int)flFlag)
		{
			case 4: 		lengthOfInstance = SR_CodeMeter.SizeCmEntryData;				sType = "CMENTRYDATA"; 						break;
			case 6: 		lengthOfInstance = SR_CodeMeter.SizeCmInternalEntryInfo;				sType = "CMINTERNALENTRYINFO";		 		break;
			case 8:			lengthOfInstance = 1;				sType = "CMBYTE"; 							break;
			case 12:		lengthOfInstance = SR_CodeMeter.SizeCmEnableblockItemList;				sType = "CMENABLING_ENABLEBLOCKITEM_LIST"; 	break;
			case 13:		lengthOfInstance = SR_CodeMeter.SizeCMENABLING_ENABLELOOKUPENTRY;				sType = "CMENABLING_ENABLELOOKUPENTRY"; 	break;
			case 14:		lengthOfInstance = SR_CodeMeter.SizeCMENABLING_ENABLELOOKUPENTRY;				sType = "CMENABLING_ENABLELOOKUPENTRY"; 	break;
			case 22:		lengthOfInstance = SR_CodeMeter.SizeCmNetInfoUserExt;				sType = "CMNETINFOUSER_EXT"; 				break;
			case 19:		lengthOfInstance = SR_CodeMeter.SizeCmNetInfoUser;				sType = "CMNETINFOUSER"; 					break;
			case 18:		lengthOfInstance = SR_CodeMeter.SizeCmNetInfoCluster;				sType = "CMNETINFOCLUSTER"; 				break;
			case 50:		lengthOfInstance = SR_CodeMeter.SizeCmBorrowItem;				sType = "CMBORROWITEM"; 					break;
			case 52: 		lengthOfInstance = SR_CodeMeter.SizeCmEnablingContext; 			sType = "CMENABLING_CONTEXT";				break;
			default:	
				lengthOfInstance = 0;													
				sType = "";
				CodeMeter.cmSetLastErrorCode(11);
				return 0; 
			};
		
		int len = 0;
		if (oCmStruct != null && oCmStruct.getClass().isArray())
			len = Array.getLength(oCmStruct);
		return (int) new CmGetInfo(handle, info, sType, oCmStruct, lengthOfInstance, len).execute() / lengthOfInstance;
	}

	/**
	 * Request layout: handle, flCtrl and cbDest at offsets 0, 4 and 8, each read with the
	 * "CMULONGToLong" converter, followed by a lone item at offset 12.
	 */
	public static class CmGetInfoRequest extends SerializableRequestObject
	{
		public long flCtrl = 0;
		/**
		 * Bytes the caller can accept: one structure size, or size times element count.
		 */
		public long cbDest;
		
		public CmGetInfoRequest(long handle, long flCtrl, long cbDest)
		{
			this.handle = handle;
			this.flCtrl = flCtrl;
			this.cbDest = cbDest;
		}
		
		@Override
		public SerializationItem[] getSerializer()
		{
			return new SerializationItem[] {
					new SerializationItem(0, 	"handle", "CMULONGToLong"),
					new SerializationItem(4, 	"flCtrl", "CMULONGToLong"),
					new SerializationItem(8, 	"cbDest", "CMULONGToLong"),					
					new SerializationItem(12)					
			};
		}
	}
	
	/**
	 * Answer layout: a return value at offset 0, then structure data from offset 4 decoded as
	 * ansType into ansObject.
	 */
	public static class CmGetInfoAnswer extends SerializableAnswerObject
	{
		public Object ansObject;
		private String ansType;
		private long ansLengthSingleInstance;
		/**
		 * Selects between the fixed single-structure layout and the array layout in getSerializer.
		 */
		private boolean isSingleInstance;
		private int count;
		
		public CmGetInfoAnswer(Object ansObject, String ansType, long ansLengthSingleInstance, boolean isSingleInstance, int count)
		{
			this.ansObject = ansObject;
			this.ansType = ansType;
			this.ansLengthSingleInstance = ansLengthSingleInstance;
			this.isSingleInstance = isSingleInstance;
			this.count = count;
		}

		@Override
		public SerializationItem[] getSerializer()
		{
			// The single layout ends at 4 plus one structure size, e.g. 4 + 16 = 20 for a 16-byte
			// structure.
			if (isSingleInstance)
			{
				return new SerializationItem[] {
					new SerializationItem(0, "retValue", "CMULONGToLong"),
					new SerializationItem(4, "ansObject", ansType),
					new SerializationItem(4 + (int)ansLengthSingleInstance)
				};
			} else {
				// The array layout ends at 4 + count * element size, e.g. 3 elements of 8 bytes
				// end at 28; the long product is cast to int only after multiplying.
				return new SerializationItem[] {
					new SerializationItem(0, "retValue", "CMULONGToLong"),
					SerializationItem.getArrayVariableDiv(4, "ansObject", ansType, -4, ansLengthSingleInstance),
					new SerializationItem((int)(4 + count * ansLengthSingleInstance))
				};
			}
		}
	}
}
