/*
 * Describes the byte layouts of fixed-size binary structures as static SerializationItem arrays,
 * and holds a small tool that checks and drafts those layouts. Each table entry gives a byte
 * offset, a field name, and either a conversion tag or the name of another layout, and the offsets
 * climb so that sizes add up: CMACCESS puts a 144-byte CMBOXINFO at 32 and closes at 176. The two
 * LengthContainer lists record the expected byte size of each named layout. main checks every
 * entry against the length SerializationManager reports for that name, logging lookup failures and
 * mismatches. It then reflects over the nested classes of CodeMeterInternal and prints Java source
 * skeletons for new tables.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.StaticLogger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.LinkedList;

public class SerializationContainer {
	
	/**
	 * Expected sizes, checked first by main. Every name here is also in lengthsFromC with the same
	 * number, except CMBASECRYPT2, CMBOXENTRY2, CMBOXSTATUS and CMSECURITYVERSION, so a shared
	 * layout is checked twice per run. Each number equals the closing lone offset of the table
	 * with the same name in this class: for example, 144 for CMBOXINFO and 1024 for CMBOXENTRY2.
	 */
	public static LengthContainer[] lengths = {
		new LengthContainer("CMAUTHENTICATE", 200),
		new LengthContainer("CMBASECRYPT", 24),
		new LengthContainer("CMBASECRYPT2", 80),
		new LengthContainer("CMBORROWCLIENT", 216),
		new LengthContainer("CMBORROWDATA", 256),
		new LengthContainer("CMBORROWITEM", 64),
		new LengthContainer("CMBOXCONTROL", 8),
		new LengthContainer("CMBOXENTRY", 588),
		new LengthContainer("CMBOXENTRY2", 1024),
		new LengthContainer("CMBOXINFO", 144),
		new LengthContainer("CMBOXSECURITY", 16),
		new LengthContainer("CMBOXSTATUS", 4),
		new LengthContainer("CMBOXTIME", 48),
		new LengthContainer("CMCHIPINFO", 32),
		new LengthContainer("CMCREDENTIAL", 240),
		new LengthContainer("CMCRYPT", 40),
		new LengthContainer("CMCRYPTSIM", 88),
		new LengthContainer("CMENTRYDATA", 528),
		new LengthContainer("CMINTERNALENTRYINFO", 16),
		new LengthContainer("CMMEMINFO", 16),
		new LengthContainer("CMMEMINFO2", 40),
		new LengthContainer("CMNETINFOCLUSTER", 56),
		new LengthContainer("CMNETINFOUSER", 64),
		new LengthContainer("CMSECURITYVERSION", 32),
		new LengthContainer("CMSIGNEDTIME", 64),
		new LengthContainer("CMUSBCHIPINFO", 520),
		new LengthContainer("CMVERSION",16),

	};
	
	
	/**
	 * Second size list, checked right after lengths and in the same way, one name at a time, so
	 * the order of entries has no effect. It also covers pieces that only appear nested, such as
	 * CMTIME at 16. That size matches the 16-byte gap each CMTIME field leaves in the tables, as
	 * with releaseDate at 20 followed by crc at 36 in CMBASECRYPT2.
	 */
	public static LengthContainer[] lengthsFromC = {
		new LengthContainer("CMBOXCONTROL", 8),
		new LengthContainer("CMBOXINFO", 144),
		new LengthContainer("CMBORROWCLIENT", 216),
		new LengthContainer("CMBORROWDATA", 256),
		new LengthContainer("CMBORROWITEM", 64),
		new LengthContainer("CMBORROWMANAGE", 64),
		new LengthContainer("CMACCESS", 176),
		new LengthContainer("CMAUTHENTICATE", 200),
		new LengthContainer("CMTIME", 16),
		new LengthContainer("CMBOXENTRY", 588),
		new LengthContainer("CMBOXSECURITY", 16),
		new LengthContainer("CMBOXTIME", 48),
		new LengthContainer("CMBASECRYPT", 24),
		new LengthContainer("CMCRYPT", 40),
		new LengthContainer("CMCRYPTSIM", 88),
		new LengthContainer("CMCHIPINFO", 32),
		new LengthContainer("CMUSBCHIPINFO", 520),
		new LengthContainer("CMNETINFOCLUSTER", 56),
		new LengthContainer("CMNETINFOUSER", 64),
		new LengthContainer("CMINTERNALENTRYINFO", 16),
		new LengthContainer("CMENTRYDATA", 528),
		new LengthContainer("CMMEMINFO", 16),
		new LengthContainer("CMMEMINFO2", 40),
		new LengthContainer("CMLICENSEINFO", 536),
		new LengthContainer("CMRESERVEFI", 24),
		new LengthContainer("CMPIOCK", 100),
		new LengthContainer("CMSECUREDATA", 48),
		new LengthContainer("CMSIGNEDTIME", 64),
		new LengthContainer("CMSYSTEM", 280),
			new LengthContainer("CMVERSION", 16),
		new LengthContainer("CMNETINFOUSER_EXT", 352),
		new LengthContainer("CMACCESS2", 704),
		new LengthContainer("CMCREDENTIAL", 240),
		new LengthContainer("CMSERIAL", 8),
		new LengthContainer("CMCREATEITEM", 168),
			new LengthContainer("CMCPIO_PRODUCTCODE", 16),
		new LengthContainer("CMCPIO_EXTPROTDATA", 264),
		new LengthContainer("CMCPIO_HIDDENDATA", 272),
		new LengthContainer("CMCPIO_PROTDATA", 264),
		new LengthContainer("CMCPIO_SECRETDATA", 264),
		new LengthContainer("CMCPIO_TEXT", 520),
		new LengthContainer("CMCPIO_USERDATA", 264),
		new LengthContainer("CMPROGRAM_BOXCONTROL", 8),
		new LengthContainer("CMPROGRAM_BOXLOCK", 40),
		new LengthContainer("CMPROGRAM_USERKEY", 68),
		new LengthContainer("CMPROGRAM_BOXPASSWORD", 128),
		new LengthContainer("CMVALIDATE_DELETEFI", 32),
		new LengthContainer("CMENABLING_APPCONTEXT", 200),
		new LengthContainer("CMPROGRAM_ADD_FIRMITEM", 646),
		new LengthContainer("CMPROGRAM_UPDATE_FIRMITEM", 18),
		new LengthContainer("CMPROGRAM_DELETE_FIRMITEM", 18),
		new LengthContainer("CMPROGRAM_ADD_PRODUCTITEM", 5),
		new LengthContainer("CMPROGRAM_UPDATE_PRODUCTITEM", 7),
		new LengthContainer("CMPROGRAM_DELETE_PRODUCTITEM", 20),
		new LengthContainer("CMACTIVATE_FIELDUPDATE", 66),
		new LengthContainer("CMENABLING_SIMPLEPIN" , 17),
		new LengthContainer("CMENABLING_ENABLEBLOCKITEM" , 26),
		new LengthContainer("CMENABLING_TIMEPIN_LIST" , 519),
		new LengthContainer("CMENABLING_FINGERPIN_LIST" , 519),
		new LengthContainer("CMENABLING_ENABLEBLOCKITEM_LIST" , 523),
		new LengthContainer("CMENABLING_ENABLELOOKUPENTRY" , 8),
		new LengthContainer("CMENABLING_WRITEADD" , 32),
		new LengthContainer("CMENABLING_WRITEUPDATE" , 33),
		new LengthContainer("CMENABLING_WRITEATTACHDETACH" , 33),
		new LengthContainer("CMENABLING_WRITEDELETE" , 19),
		new LengthContainer("CMACTLICENSEDATA" , 17256),
		new LengthContainer("CMACTLICENSEINFO" , 17136),
		new LengthContainer("CMACTREQUEST" , 4232),
		new LengthContainer("CMACTPRODUCTDESCRIPTION" , 8),
		new LengthContainer("CMACTDIGEST" , 144),
		new LengthContainer("CMACTSIGNATURE" , 272),
		new LengthContainer("CMACTACTIVATION" , 272),
		new LengthContainer("CMACTSYMKEY" , 80),
		new LengthContainer("CMACTFILEINFO" , 20528),
		new LengthContainer("CMACTFILEINFO2" , 20804),
		new LengthContainer("CMGCSEXT" , 112),
	};
	
	
	
	/**
	 * The four-byte tags advance the offset by 4 (0, 4, …, 20) and the two-byte ones by 2 (24,
	 * 26). ipv4address takes 4 single bytes at 28, and the nested CMBOXINFO takes 144 bytes from
	 * 32. Together these reach the closing offset 176, which is the size lengthsFromC gives.
	 */
	public static SerializationItem[] CMACCESS = new SerializationItem[]{
										new SerializationItem(0,"ctrl","CMULONGToLong"),
										new SerializationItem(4,"firmCode","CMULONGToLong"),
										new SerializationItem(8,"productCode","CMULONGToLong"),
										new SerializationItem(12,"featureCode","CMULONGToLong"),
										new SerializationItem(16,"usedRuntimeVersion","CMULONGToLong"),
										new SerializationItem(20,"idProcess","CMULONGToLong"),
										new SerializationItem(24,"productItemReference","CMUSHORTToInt"),
										new SerializationItem(26,"session","CMUSHORTToInt"),
										new SerializationItem(28,"ipv4address","CMBYTE",4),
										new SerializationItem(32,"cmBoxInfo","CMBOXINFO"),
										new SerializationItem(176),
	};
	
	/**
	 * The 128-byte UTF8 servername at 48 ends at 176, where a 16-byte CMTIME starts. The nested
	 * CMBORROWDATA (256) at 208 ends at 464, and CMCREDENTIAL (240) then ends at 704, the size
	 * lengthsFromC records. Unlike CMACCESS, productItemReference here is four bytes wide.
	 */
	public static SerializationItem[] CMACCESS2 = new SerializationItem[]{
										new SerializationItem(0,"ctrl","CMULONGToLong"),
										new SerializationItem(4,"firmCode","CMULONGToLong"),
										new SerializationItem(8,"productCode","CMULONGToLong"),
										new SerializationItem(12,"featureCode","CMULONGToLong"),
										new SerializationItem(16,"usedRuntimeVersion","CMULONGToLong"),
										new SerializationItem(20,"reserved1","CMRESERVED",4),
										new SerializationItem(24,"productItemReference","CMULONGToLong"),
										new SerializationItem(28,"reserved2","CMRESERVED",4),
										new SerializationItem(32,"minBoxMajorVersion","CMBYTEToShort"),
										new SerializationItem(33,"minBoxMinorVersion","CMBYTEToShort"),
										new SerializationItem(34,"boxMask","CMUSHORTToInt"),
										new SerializationItem(36,"serialNumber","CMULONGToLong"),
										new SerializationItem(40,"reserved3","CMRESERVED",4),
										new SerializationItem(44,"reserved4","CMRESERVED",4),
										SerializationItem.getStringFixed(48, "servername", SerializationItem.StringFormat.UTF8, 128),
										new SerializationItem(176,"releaseDate","CMTIME"),
										new SerializationItem(192,"reserved5","CMRESERVED",16),
										new SerializationItem(208,"borrowData","CMBORROWDATA"),
										new SerializationItem(464,"credential","CMCREDENTIAL"),
										new SerializationItem(704),
	};
	
	
	
	/**
	 * Six four-byte values fill 0 to 24, and a nested 144-byte CMBOXINFO reaches 168. A 32-byte
	 * digest then closes the layout at 200, matching both size lists.
	 */
	public static SerializationItem[] CMAUTHENTICATE = new SerializationItem[]{
		new SerializationItem(0,"ctrl","CMULONGToLong"),
		new SerializationItem(4,"keyExtType","CMULONGToLong"),
		new SerializationItem(8,"firmCode","CMULONGToLong"),
		new SerializationItem(12,"productCode","CMULONGToLong"),
		new SerializationItem(16,"encryptionCodeOptions","CMULONGToLong"),
		new SerializationItem(20,"featureCode","CMULONGToLong"),
		new SerializationItem(24,"cmBoxInfo","CMBOXINFO"),
		new SerializationItem(168,"digest","CMBYTE",32),
		new SerializationItem(200),
};
	
	/**
	 * Six consecutive four-byte values, 6 × 4 = 24 bytes. This layout is nested by name in
	 * CMCRYPT, CMCRYPTSIM and CMSECUREDATA, so any change in its size shifts every offset after it
	 * in those tables.
	 */
	public static SerializationItem[] CMBASECRYPT = new SerializationItem[]{
								new SerializationItem(0,"ctrl","CMULONGToLong"),
								new SerializationItem(4,"keyExtType","CMULONGToLong"),
								new SerializationItem(8,"encryptionCode","CMULONGToLong"),
								new SerializationItem(12,"encryptionCodeOptions","CMULONGToLong"),
								new SerializationItem(16,"featureCode","CMULONGToLong"),
								new SerializationItem(20,"crc","CMULONGToLong"),
								new SerializationItem(24),
							};	
	
	/**
	 * Same first five fields as CMBASECRYPT. A 16-byte CMTIME then sits at 20, so crc moves from
	 * 20 to 36, and 40 reserved bytes pad the layout to 80. CMCRYPT2 and CMCRYPTSIM2 nest this
	 * 80-byte form.
	 */
	public static SerializationItem[] CMBASECRYPT2 = new SerializationItem[]{
								new SerializationItem(0,"ctrl","CMULONGToLong"),
								new SerializationItem(4,"keyExtType","CMULONGToLong"),
								new SerializationItem(8,"encryptionCode","CMULONGToLong"),
								new SerializationItem(12,"encryptionCodeOptions","CMULONGToLong"),
								new SerializationItem(16,"featureCode","CMULONGToLong"),
								new SerializationItem(20,"releaseDate","CMTIME"),
								new SerializationItem(36,"crc","CMULONGToLong"),
								new SerializationItem(40,"reserved4","CMRESERVED",40),
									new SerializationItem(80),
								};	
	
	/**
	 * serverName is a fixed 128-byte UTF8 string from 76 to 204. It is followed by 12 reserved
	 * bytes to reach 216. boxMask and serial sit at 70 and 72, so the 14 reserved bytes at 56 are
	 * what keep them on those offsets.
	 */
	public static SerializationItem[] CMBORROWCLIENT = new SerializationItem[]{
									new SerializationItem(0,"status","CMULONGToLong"),
									new SerializationItem(4,"enableBlock","CMUSHORTToInt"),
									new SerializationItem(6,"cps","CMUSHORTToInt"),
									new SerializationItem(8,"firmCode","CMULONGToLong"),
									new SerializationItem(12,"productCode","CMULONGToLong"),
									new SerializationItem(16,"updateProgSeq","CMBYTE",32),
									new SerializationItem(48,"serverID","CMBYTE",8),
									new SerializationItem(56,"reserved1","CMRESERVED",14),
									new SerializationItem(70,"serverBoxMask","CMUSHORTToInt"),
									new SerializationItem(72,"serverBoxSerial","CMULONGToLong"),
									SerializationItem.getStringFixed(76, "serverName", SerializationItem.StringFormat.UTF8, 128),
									new SerializationItem(204,"reserved2","CMRESERVED",12),
									new SerializationItem(216),
	};
	
	
	/**
	 * maintenancePeriodStart and maintenancePeriodEnd use CMULONGToCMTIME, which takes 4 bytes
	 * here (248 to 252 to 256), not the 16 bytes of a CMTIME field. The 128-byte clientName runs
	 * from 100 to 228, and the 16-byte validation block ends at 244.
	 */
	public static SerializationItem[] CMBORROWDATA = new SerializationItem[]{
		new SerializationItem(0,"status","CMULONGToLong"),
		new SerializationItem(4,"enableBlock","CMUSHORTToInt"),
		new SerializationItem(6,"cps","CMUSHORTToInt"),
		new SerializationItem(8,"firmCode","CMULONGToLong"),
		new SerializationItem(12,"productCode","CMULONGToLong"),
		new SerializationItem(16,"featureMap","CMULONGToLong"),
		new SerializationItem(20,"reserved1","CMRESERVED",2),
		new SerializationItem(22,"boxMask","CMUSHORTToInt"),
		new SerializationItem(24,"boxSerial","CMULONGToLong"),
		new SerializationItem(28,"serialPublicKey","CMBYTE",64),
		new SerializationItem(92,"serverID","CMBYTE",8),
		SerializationItem.getStringFixed(100, "clientName", SerializationItem.StringFormat.UTF8, 128),
		new SerializationItem(228,"trailingValidationBlock","CMBYTE",16),
		new SerializationItem(244, "clientRequestTime", "CMULONGToLong"),
		new SerializationItem(248, "maintenancePeriodStart", "CMULONGToCMTIME"),
		new SerializationItem(252, "maintenancePeriodEnd", "CMULONGToCMTIME"),
		new SerializationItem(256),
};
	
	/**
	 * The two-byte cps at 0 is followed by 2 reserved bytes so that firmCode lands on 4. The 28
	 * reserved bytes from 32 to 60 place the two two-byte license counts at 60 and 62, closing at
	 * 64.
	 */
	public static SerializationItem[] CMBORROWITEM = new SerializationItem[]{
									new SerializationItem(0,"cps","CMUSHORTToInt"),
									new SerializationItem(2,"reserved1","CMRESERVED",2),
									new SerializationItem(4,"firmCode","CMULONGToLong"),
									new SerializationItem(8,"productCode","CMULONGToLong"),
									new SerializationItem(12,"featureMap","CMULONGToLong"),
									new SerializationItem(16,"licenseQuantity","CMULONGToLong"),
									new SerializationItem(20,"checkoutDuration","CMULONGToLong"),
									new SerializationItem(24,"serverID","CMBYTE",8),
									new SerializationItem(32,"reserved2","CMRESERVED",28),
									new SerializationItem(60,"usedLicenses","CMUSHORTToInt"),
									new SerializationItem(62,"freeLicenses","CMUSHORTToInt"),
									new SerializationItem(64),
	};
	
	
	/**
	 * Two two-byte flag words and 4 reserved bytes, 8 bytes in all.
	 */
	public static SerializationItem[] CMBOXCONTROL = new SerializationItem[]{
										new SerializationItem(0,"indicatorFlags","CMUSHORTToInt"),
										new SerializationItem(2,"switchFlags","CMUSHORTToInt"),
										new SerializationItem(4,"reserve","CMRESERVED",4),
										new SerializationItem(8),
	};	
	
	
	/**
	 * firmItemText is a fixed UTF16 string of 256 characters, which takes 512 bytes: 20 + 512 =
	 * 532. The two CMTIME fields take 16 bytes each (548 to 580). They are followed by five
	 * one-byte dependency values, one reserved byte and a two-byte reference, closing at 588.
	 */
	public static SerializationItem[] CMBOXENTRY = new SerializationItem[]{
								new SerializationItem(0,"fiCtrl","CMULONGToLong"),
								new SerializationItem(4,"firmCode","CMULONGToLong"),
								new SerializationItem(8,"firmAccessCounter","CMUSHORTToInt"),
								new SerializationItem(10,"reserve1","CMRESERVED",2),
								new SerializationItem(12,"firmUpdateCounter","CMULONGToLong"),
								new SerializationItem(16,"firmPreciseTime","CMULONGToLong"),
														SerializationItem.getStringFixed(20, "firmItemText", SerializationItem.StringFormat.UTF16, 256),
														new SerializationItem(532,"setPios","CMULONGToLong"),
								new SerializationItem(536,"productCode","CMULONGToLong"),
								new SerializationItem(540,"featureMap","CMULONGToLong"),
								new SerializationItem(544,"unitCounter","CMULONGToLong"),
								new SerializationItem(548,"expirationTime","CMTIME"),
								new SerializationItem(564,"activationTime","CMTIME"),
								new SerializationItem(580,"dependencyPC","CMBYTEToShort"),
								new SerializationItem(581,"dependencyFM","CMBYTEToShort"),
								new SerializationItem(582,"dependencyUC","CMBYTEToShort"),
								new SerializationItem(583,"dependencyET","CMBYTEToShort"),
								new SerializationItem(584,"dependencyAT","CMBYTEToShort"),
								new SerializationItem(585,"reserve2","CMRESERVED",1),
								new SerializationItem(586,"productItemRef","CMUSHORTToInt"),
								new SerializationItem(588),
	};
	
	
	/**
	 * It keeps the first six fields of CMBOXENTRY. It then adds 108 reserved bytes (532 to 640)
	 * and more CMTIME fields at 652, 668, 688, 704 and 724. minimumRuntimeVersion is a four-byte
	 * value converted by CMULONGToCMVERSION (748 to 752). Ten one-byte dependency values (796 to
	 * 805) and 202 trailing reserved bytes pad it to 1024.
	 */
	public static SerializationItem[] CMBOXENTRY2 = new SerializationItem[]{
		new SerializationItem(0,"fiCtrl","CMULONGToLong"),
		new SerializationItem(4,"firmCode","CMULONGToLong"),
		new SerializationItem(8,"firmAccessCounter","CMUSHORTToInt"),
		new SerializationItem(10,"reserve1","CMRESERVED",2),
		new SerializationItem(12,"firmUpdateCounter","CMULONGToLong"),
		new SerializationItem(16,"firmPreciseTime","CMULONGToLong"),
								SerializationItem.getStringFixed(20, "firmItemText", SerializationItem.StringFormat.UTF16, 256),
								new SerializationItem(532,"reserve2","CMRESERVED",108),
								new SerializationItem(640,"setPios","CMULONGToLong"),
		new SerializationItem(644,"productCode","CMULONGToLong"),
		new SerializationItem(648,"featureMap","CMULONGToLong"),
		new SerializationItem(652,"maintenancePeriodStart","CMTIME"),
		new SerializationItem(668,"maintenancePeriodEnd","CMTIME"),
		new SerializationItem(684,"unitCounter","CMULONGToLong"),
		new SerializationItem(688,"expirationTime","CMTIME"),
		new SerializationItem(704,"activationTime","CMTIME"),
		new SerializationItem(720,"usagePeriodLifeTime","CMULONGToLong"),
		new SerializationItem(724,"usagePeriodStartTime","CMTIME"),
		new SerializationItem(740,"licenseQuantity","CMULONGToLong"),
		new SerializationItem(744,"lingerTime","CMULONGToLong"),
		new SerializationItem(748,"minimumRuntimeVersion","CMULONGToCMVERSION"),
		new SerializationItem(752,"reserve3","CMRESERVED",44),
			
		new SerializationItem(796,"dependencyPC","CMBYTEToShort"),
		new SerializationItem(797,"dependencyFM","CMBYTEToShort"),
		new SerializationItem(798,"dependencyMP","CMBYTEToShort"),
		new SerializationItem(799,"dependencyUC","CMBYTEToShort"),
		new SerializationItem(800,"dependencyET","CMBYTEToShort"),
		new SerializationItem(801,"dependencyAT","CMBYTEToShort"),
		new SerializationItem(802,"dependencyUP","CMBYTEToShort"),
		new SerializationItem(803,"dependencyLQ","CMBYTEToShort"),
		new SerializationItem(804,"dependencyLT","CMBYTEToShort"),
		new SerializationItem(805,"dependencyMV","CMBYTEToShort"),
		new SerializationItem(806,"reserve3","CMRESERVED",14),					
		new SerializationItem(820,"productItemRef","CMUSHORTToInt"),
		new SerializationItem(822,"reserve4","CMRESERVED",202),
		new SerializationItem(1024),
	};
	
	
	/**
	 * The two one-byte version values at 0 and 1 are followed by two two-byte ids. Two 64-byte
	 * keys fill 12 to 140, and 4 reserved bytes bring the total to 144. Several other tables nest
	 * this layout at that size.
	 */
	public static SerializationItem[] CMBOXINFO = new SerializationItem[]{
									new SerializationItem(0,"majorVersion","CMBYTEToShort"),
									new SerializationItem(1,"minorVersion","CMBYTEToShort"),
									new SerializationItem(2,"boxMask","CMUSHORTToInt"),
									new SerializationItem(4,"serialNumber","CMULONGToLong"),
									new SerializationItem(8,"boxKeyId","CMUSHORTToInt"),
									new SerializationItem(10,"userKeyId","CMUSHORTToInt"),
									new SerializationItem(12,"boxPublicKey","CMBYTE",64),
									new SerializationItem(76,"serialPublicKey","CMBYTE",64),
									new SerializationItem(140,"reserve","CMRESERVED",4),
									new SerializationItem(144),
	};
	
	
	/**
	 * Three four-byte codes and 4 reserved bytes, 16 bytes in all.
	 */
	public static SerializationItem[] CMBOXSECURITY = new SerializationItem[]{
										new SerializationItem(0,"idOem","CMULONGToLong"),
										new SerializationItem(4,"fsbFirmCode","CMULONGToLong"),
										new SerializationItem(8,"ctsbFirmCode","CMULONGToLong"),
										new SerializationItem(12,"reserve","CMRESERVED",4),
										new SerializationItem(16),
	};
	
	
	/**
	 * A single four-byte value, so the layout closes at 4.
	 */
	public static SerializationItem[] CMBOXSTATUS = new SerializationItem[]{
										new SerializationItem(0,"value","CMULONGToLong"),
										new SerializationItem(4),
	};
	
	
	/**
	 * Three 16-byte CMTIME fields back to back, 3 × 16 = 48. CMSIGNEDTIME nests this whole block.
	 */
	public static SerializationItem[] CMBOXTIME = new SerializationItem[]{
									new SerializationItem(0,"cmCertifiedTime","CMTIME"),
									new SerializationItem(16,"cmBoxTime","CMTIME"),
									new SerializationItem(32,"cmSystemTime","CMTIME"),
									new SerializationItem(48),
	};
	
	
	/**
	 * Three four-byte build values and 4 reserved bytes reach 16. Eight two-byte values then fill
	 * 16 to 32.
	 */
	public static SerializationItem[] CMCHIPINFO = new SerializationItem[]{
									new SerializationItem(0,"firmwareBuild","CMULONGToLong"),
									new SerializationItem(4,"firmwareBuildTop","CMULONGToLong"),
									new SerializationItem(8,"mdfaLba","CMULONGToLong"),
									new SerializationItem(12,"reserved","CMRESERVED",4),
									new SerializationItem(16,"chipType","CMUSHORTToInt"),
									new SerializationItem(18,"siliconRevision","CMUSHORTToInt"),
									new SerializationItem(20,"idFactory","CMUSHORTToInt"),
									new SerializationItem(22,"productYear","CMUSHORTToInt"),
									new SerializationItem(24,"lotNumber","CMUSHORTToInt"),
									new SerializationItem(26,"idWafer","CMUSHORTToInt"),
									new SerializationItem(28,"idChipOnWafer","CMUSHORTToInt"),
									new SerializationItem(30,"downgradeCount","CMUSHORTToInt"),
									new SerializationItem(32),
	};
	
	
	/**
	 * apiCommunicationMode is a two-byte value at 4. The 106 reserved bytes reach 112, where four
	 * fixed UTF8 strings of 16, 32, 128 and 256 bytes follow, ending at 112 + 432 = 544.
	 */
	public static SerializationItem[] CMCOMMUNICATION = new SerializationItem[]{
		new SerializationItem(0, "serverFeatures", "CMULONGToLong"),
		new SerializationItem(4, "apiCommunicationMode", "CMUSHORTToShort"),

		new SerializationItem(6,"reserve","CMRESERVED",106),

		SerializationItem.getStringFixed(112, "domainName", SerializationItem.StringFormat.UTF8, 16),
		SerializationItem.getStringFixed(128, "ipV4Address", SerializationItem.StringFormat.UTF8, 32),
		SerializationItem.getStringFixed(160, "ipV6Address", SerializationItem.StringFormat.UTF8, 128),
		SerializationItem.getStringFixed(288, "computerName", SerializationItem.StringFormat.UTF8, 256),
		new SerializationItem(544),
	};
	
	
	/**
	 * The byte array at 8 holds at most 256 bytes, so 8 + 256 = 264. Its offset plus the -6 passed
	 * with it is 2, the offset of the two-byte dataLength, and its count tag CMUSHORTToInt has the
	 * same two-byte width.
	 */
	public static SerializationItem[] CMCPIO_EXTPROTDATA = new SerializationItem[]{
									new SerializationItem(0,"extType","CMUSHORTToShort"),
									new SerializationItem(2,"dataLength","CMRESERVED",2),
									new SerializationItem(4,"reserve","CMRESERVED",4),
		SerializationItem.getArrayVariable(8, "data", "CMBYTE", -6, "CMUSHORTToInt", 256, true),
									new SerializationItem(264),
	};
	
	/**
	 * Its offset 16 plus -12 gives 4, where the two-byte cbData sits, and the count tag is again
	 * two bytes wide. The data array, at most 256 bytes, runs from 16 to 272.
	 */
	public static SerializationItem[] CMCPIO_HIDDENDATA = new SerializationItem[]{
		new SerializationItem(0,"extType","CMUSHORTToShort"),
		new SerializationItem(2,"cbTotal","CMUSHORTToShort"),
		new SerializationItem(4,"cbData","CMRESERVED",2),
		new SerializationItem(6,"reserve","CMRESERVED",6),
		new SerializationItem(12,"hiddenDataAccessCode","CMULONGToLong"),
							SerializationItem.getArrayVariable(16, "data", "CMBYTE", -12, "CMUSHORTToInt", 256, true),
		new SerializationItem(272),
};


/**
 * Two 16-byte CMTIME values, start then end, 32 bytes in all.
 */
public static SerializationItem[] CMCPIO_MAINTENANCEPERIOD = new SerializationItem[]{
								new SerializationItem(0,"startPeriod","CMTIME"),
								new SerializationItem(16,"endPeriod","CMTIME"),
								new SerializationItem(32),
};

/**
 * A four-byte control value, two two-byte references, a four-byte code and 4 reserved bytes, 16
 * bytes in all.
 */
public static SerializationItem[] CMCPIO_PRODUCTCODE = new SerializationItem[]{
								new SerializationItem(0,"tvbCtrl","CMULONGToLong"),
								new SerializationItem(4,"firmItemReference","CMUSHORTToInt"),
								new SerializationItem(6,"productItemReference","CMUSHORTToInt"),
								new SerializationItem(8,"productCode","CMULONGToLong"),
								new SerializationItem(12,"reserve","CMRESERVED",4),
								new SerializationItem(16),
};



/**
 * The count sits at 0 and the data at 2, and 2 + (-2) = 0 gives back the count's offset. 256 data
 * bytes end at 258, and 6 reserved bytes pad the layout to 264.
 */
public static SerializationItem[] CMCPIO_PROTDATA = new SerializationItem[]{
										new SerializationItem(0,"dataCount","CMRESERVED",2),
									SerializationItem.getArrayVariable(2, "data", "CMBYTE", -2, "CMUSHORTToInt", 256, true),
									new SerializationItem(258,"reserve","CMRESERVED",6),
									new SerializationItem(264),
};



/**
 * data at 8 with -4 gives 4, the offset of the two-byte cbData. The array, at most 256 bytes,
 * reaches 264.
 */
public static SerializationItem[] CMCPIO_SECRETDATA = new SerializationItem[]{
				new SerializationItem(0,"extType","CMUSHORTToShort"),
				new SerializationItem(2,"total","CMUSHORTToShort"),
				new SerializationItem(4,"cbData","CMRESERVED",2),
				new SerializationItem(6,"reserve","CMRESERVED",2),
					SerializationItem.getArrayVariable(8, "data", "CMBYTE", -4, "CMUSHORTToInt", 256, true),
				new SerializationItem(264),
};


/**
 * The text is UTF16 with a limit of 256. Two bytes per character give 8 + 512 = 520, the closing
 * offset. 8 + (-8) = 0 is where the two-byte textCount sits.
 */
public static SerializationItem[] CMCPIO_TEXT = new SerializationItem[]{
									new SerializationItem(0,"textCount","CMRESERVED",2),
									new SerializationItem(2,"reserve","CMRESERVED",6),
									SerializationItem.getStringVariable(8, "text", SerializationItem.StringFormat.UTF16, -8, "CMUSHORTToInt", 256, true),
									new SerializationItem(520),
};



/**
 * Same shape as CMCPIO_TEXT, but with single bytes: data at 8, with -8 leading to the count at 0,
 * and at most 256 bytes ending at 264.
 */
public static SerializationItem[] CMCPIO_USERDATA = new SerializationItem[]{
					new SerializationItem(0,"dataCount","CMRESERVED",2),
					new SerializationItem(2,"reserve","CMRESERVED",6),
														SerializationItem.getArrayVariable(8, "data", "CMBYTE", -8, "CMUSHORTToInt", 256, true),
					new SerializationItem(264),
};
	
	
	/**
	 * A nested 144-byte CMBOXINFO at 8 ends at 152. Four four-byte values follow, ending at 168.
	 */
	public static SerializationItem[] CMCREATEITEM = new SerializationItem[]{
										new SerializationItem(0,"firmCode","CMULONGToLong"),
										new SerializationItem(4,"firmItemType","CMULONGToLong"),
										new SerializationItem(8,"cmBoxInfoUser","CMBOXINFO"),
										new SerializationItem(152,"firmUpdateCounter","CMULONGToLong"),
										new SerializationItem(156,"productCode","CMULONGToLong"),
										new SerializationItem(160,"idOem","CMULONGToLong"),
										new SerializationItem(164,"firmwareBuild","CMULONGToLong"),
										new SerializationItem(168),
	};
	
	
	/**
	 * Two fixed UTF8 strings take 128 bytes (32 to 160) and 32 bytes (160 to 192). The two
	 * four-byte instance ids at 212 and 216 are declared as CMRESERVED, and domainName takes 16
	 * bytes from 220 to 236, before 4 reserved bytes close the layout at 240.
	 */
	public static SerializationItem[] CMCREDENTIAL = new SerializationItem[]{
											new SerializationItem(0,"pid","CMULONGToLong"),
											new SerializationItem(4,"session","CMULONGToLong"),
											new SerializationItem(8,"cleanupTime","CMULONGToLong"),
											new SerializationItem(12,"maxLifeTime","CMULONGToLong"),
											new SerializationItem(16,"creationTime","CMULONGToLong"),
											new SerializationItem(20,"accessCtrl","CMULONGToLong"),
											new SerializationItem(24,"expirationTime","CMULONGToLong"),
											new SerializationItem(28,"userDefinedID","CMULONGToLong"),
											SerializationItem.getStringFixed(32, "userDefinedText", SerializationItem.StringFormat.UTF8, 128),
											SerializationItem.getStringFixed(160, "username", SerializationItem.StringFormat.UTF8, 32),
											new SerializationItem(192,"otherBorrowFirmCode","CMULONGToLong"),
											new SerializationItem(196,"otherBorrowProductCode","CMULONGToLong"),
											new SerializationItem(200,"otherBorrowFeatureMap","CMULONGToLong"),
											new SerializationItem(204,"otherBorrowSerial","CMULONGToLong"),
											new SerializationItem(208,"otherBorrowMask","CMUSHORTToInt"),
											new SerializationItem(210,"reserve","CMRESERVED",2),
											new SerializationItem(212,"mulCurrentCmInstanceUid","CMRESERVED",4),
											new SerializationItem(216,"mulPreviousCmInstanceUid","CMRESERVED",4),
											SerializationItem.getStringFixed(220, "domainName", SerializationItem.StringFormat.UTF8, 16),
											new SerializationItem(236,"reserve2","CMRESERVED",4),
											new SerializationItem(240),
	};
	
	
	
	/**
	 * A nested 24-byte CMBASECRYPT followed by a 16-byte key, 24 + 16 = 40.
	 */
	public static SerializationItem[] CMCRYPT = new SerializationItem[]{
									new SerializationItem(0,"cmBaseCrypt","CMBASECRYPT"),
									new SerializationItem(24,"initKey","CMBYTE",16),
									new SerializationItem(40),
	};
	
	/**
	 * Nests the 80-byte CMBASECRYPT2, then two 16-byte keys (80 to 112) and 32 reserved bytes,
	 * closing at 144.
	 */
	public static SerializationItem[] CMCRYPT2 = new SerializationItem[]{
		new SerializationItem(0,"cmBaseCrypt","CMBASECRYPT2"),
		new SerializationItem(80,"directAesKey","CMBYTE",16),
		new SerializationItem(96,"initKey","CMBYTE",16),
		new SerializationItem(112,"reserve","CMRESERVED",32),
		new SerializationItem(144),
};
	
	
	/**
	 * A nested 24-byte CMBASECRYPT at 12 ends at 36, and the 16-byte initKey ends at 52.
	 * extFirmKey at 56 with -4 points back to the four-byte cbExtFirmKey at 52, which is why its
	 * count tag is the four-byte CMULONGToInt. At most 32 bytes end at 88.
	 */
	public static SerializationItem[] CMCRYPTSIM = new SerializationItem[]{
									new SerializationItem(0,"ctrl","CMULONGToLong"),
									new SerializationItem(4,"firmCode","CMULONGToLong"),
									new SerializationItem(8,"productCode","CMULONGToLong"),
									new SerializationItem(12,"cmBaseCrypt","CMBASECRYPT"),
									new SerializationItem(36,"initKey","CMBYTE",16),
									new SerializationItem(52,"cbExtFirmKey","CMRESERVED",4),
									SerializationItem.getArrayVariable(56, "extFirmKey", "CMBYTE", -4, "CMULONGToInt", 32, true),
									new SerializationItem(88),
	};
	
	
	/**
	 * Like CMCRYPTSIM, but the nested CMBASECRYPT2 is 80 bytes, so initKey moves to 92. The count
	 * moves to 108 (112 - 4), the key bytes reach 144, and 32 more reserved bytes close the layout
	 * at 176.
	 */
	public static SerializationItem[] CMCRYPTSIM2 = new SerializationItem[]{
		new SerializationItem(0,"ctrl","CMULONGToLong"),
		new SerializationItem(4,"firmCode","CMULONGToLong"),
		new SerializationItem(8,"productCode","CMULONGToLong"),
		new SerializationItem(12,"cmBaseCrypt","CMBASECRYPT2"),
		new SerializationItem(92,"initKey","CMBYTE",16),
		new SerializationItem(108,"cbExtFirmKey","CMRESERVED",4),
		SerializationItem.getArrayVariable(112, "extFirmKey", "CMBYTE", -4, "CMULONGToInt", 32, true),
		new SerializationItem(144,"reserve2","CMRESERVED",32),
		new SerializationItem(176),
};
	


	
	
	/**
	 * data at 16 is a union rather than a tag or a layout name. The first argument, 16 + (-16),
	 * lands on ctrl at 0, and the second, 16 + (-4), lands on the four-byte cbData at 12, read
	 * with a four-byte primitive. The union has 528 - 16 = 512 bytes before the closing offset.
	 */
	public static SerializationItem[] CMENTRYDATA = new SerializationItem[]{
											new SerializationItem(0,"ctrl","CMULONGToLong"),
											new SerializationItem(4,"dependency","CMULONGToLong"),
											new SerializationItem(8,"reserve","CMRESERVED",4),
											new SerializationItem(12,"cbData","CMRESERVED",4),
			new SerializationItem(16,"data",SerUnion.SerConstUnion.getSerConstCMENTRYDATA(-16,-4
					,new SerPrimitive.SerConstPrimitive("CMULONGToInt"))),
			new SerializationItem(528),

	};
	
	
	/**
	 * 80 reserved bytes lie between firmCode (16 to 20) and result at 100, and 40 more after
	 * result bring the size to 144.
	 */
	public static SerializationItem[] CMFAS = new SerializationItem[]{
								new SerializationItem(0,"select","CMULONGToLong"),
								new SerializationItem(4,"itemType","CMULONGToLong"),
								new SerializationItem(8,"serial","CMULONGToLong"),
								new SerializationItem(12,"mask","CMULONGToLong"),
								new SerializationItem(16,"firmCode","CMULONGToLong"),
								new SerializationItem(20,"reserve1","CMRESERVED",80),
								new SerializationItem(100,"result","CMULONGToLong"),
								new SerializationItem(104,"reserve","CMRESERVED",40),
								new SerializationItem(144),
	};
	
	/**
	 * Two two-byte references, two four-byte values and 4 reserved bytes, 16 bytes in all.
	 */
	public static SerializationItem[] CMINTERNALENTRYINFO = new SerializationItem[]{
												new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
												new SerializationItem(2,"productItemReference","CMUSHORTToInt"),
												new SerializationItem(4,"firmItemType","CMULONGToLong"),
												new SerializationItem(8,"firmUpdateCounter","CMULONGToLong"),
												new SerializationItem(12,"reserve","CMRESERVED",4),
												new SerializationItem(16),
	};
	
	
	/**
	 * Six four-byte values (including 4 reserved bytes) fill 0 to 24. Two fixed 256-byte UTF8
	 * strings follow, 24 + 512 = 536.
	 */
	public static SerializationItem[] CMLICENSEINFO = new SerializationItem[]{
											new SerializationItem(0,"ctrl","CMULONGToLong"),
											new SerializationItem(4,"firmCode","CMULONGToLong"),
											new SerializationItem(8,"idOem","CMULONGToLong"),
											new SerializationItem(12,"fsbFirmCode","CMULONGToLong"),
											new SerializationItem(16,"fsbProductCode","CMULONGToLong"),
											new SerializationItem(20,"reserve","CMRESERVED",4),
											SerializationItem.getStringFixed(24, "description", SerializationItem.StringFormat.UTF8, 256),
											SerializationItem.getStringFixed(280, "firmItemText", SerializationItem.StringFormat.UTF8, 256),
											new SerializationItem(536),
	};
	
	
	/**
	 * Eight two-byte free-block counts, one per block size, 8 × 2 = 16 bytes.
	 */
	public static SerializationItem[] CMMEMINFO = new SerializationItem[]{
									new SerializationItem(0,"free4ByteBlock","CMUSHORTToInt"),
									new SerializationItem(2,"free8ByteBlock","CMUSHORTToInt"),
									new SerializationItem(4,"free16ByteBlock","CMUSHORTToInt"),
									new SerializationItem(6,"free32ByteBlock","CMUSHORTToInt"),
									new SerializationItem(8,"free64ByteBlock","CMUSHORTToInt"),
									new SerializationItem(10,"free128ByteBlock","CMUSHORTToInt"),
									new SerializationItem(12,"free256ByteBlock","CMUSHORTToInt"),
									new SerializationItem(14,"free512ByteBlock","CMUSHORTToInt"),
									new SerializationItem(16),
	};
	
	
	/**
	 * The same eight counts as CMMEMINFO, then 16 reserved bytes and two four-byte totals, closing
	 * at 40.
	 */
	public static SerializationItem[] CMMEMINFO2 = new SerializationItem[]{
										new SerializationItem(0,"free4ByteBlock","CMUSHORTToInt"),
										new SerializationItem(2,"free8ByteBlock","CMUSHORTToInt"),
										new SerializationItem(4,"free16ByteBlock","CMUSHORTToInt"),
										new SerializationItem(6,"free32ByteBlock","CMUSHORTToInt"),
										new SerializationItem(8,"free64ByteBlock","CMUSHORTToInt"),
										new SerializationItem(10,"free128ByteBlock","CMUSHORTToInt"),
										new SerializationItem(12,"free256ByteBlock","CMUSHORTToInt"),
										new SerializationItem(14,"free512ByteBlock","CMUSHORTToInt"),
										new SerializationItem(16,"reserved","CMRESERVED",16),
										new SerializationItem(32,"totalBytesFree","CMULONGToLong"),
										new SerializationItem(36,"capacity","CMULONGToLong"),
										new SerializationItem(40),
	};
	
	
	/**
	 * After serial, two two-byte values and three four-byte codes, nine four-byte license counts
	 * fill 20 to 56. A 4-byte reserved tail from 52 is part of that span.
	 */
	public static SerializationItem[] CMNETINFOCLUSTER = new SerializationItem[]{
											new SerializationItem(0,"serial","CMULONGToLong"),
											new SerializationItem(4,"mask","CMUSHORTToInt"),
											new SerializationItem(6,"productItemReference","CMUSHORTToInt"),
											new SerializationItem(8,"firmCode","CMULONGToLong"),
											new SerializationItem(12,"productCode","CMULONGToLong"),
											new SerializationItem(16,"featureMap","CMULONGToLong"),
											new SerializationItem(20,"userLimitLicenses","CMULONGToLong"),
											new SerializationItem(24,"noUserLimitLicenses","CMULONGToLong"),
											new SerializationItem(28,"exclusiveLicenses","CMULONGToLong"),
											new SerializationItem(32,"stationShareLicenses","CMULONGToLong"),
											new SerializationItem(36,"usedLicenses","CMULONGToLong"),
											new SerializationItem(40,"freeLicenses","CMULONGToLong"),
											new SerializationItem(44,"totalLicenses","CMULONGToLong"),
											new SerializationItem(48,"licenseQuantity","CMULONGToLong"),
											new SerializationItem(52,"reserved","CMRESERVED",4),
											new SerializationItem(56),
	};
	
	/**
	 * Eight fixed fields fill 0 to 32. The 32-byte UTF8 clientIP then closes the layout at 64.
	 */
	public static SerializationItem[] CMNETINFOUSER = new SerializationItem[]{
									new SerializationItem(0,"serial","CMULONGToLong"),
									new SerializationItem(4,"mask","CMUSHORTToInt"),
									new SerializationItem(6,"productItemReference","CMUSHORTToInt"),
									new SerializationItem(8,"firmCode","CMULONGToLong"),
									new SerializationItem(12,"productCode","CMULONGToLong"),
									new SerializationItem(16,"featureMap","CMULONGToLong"),
									new SerializationItem(20,"id","CMULONGToLong"),
									new SerializationItem(24,"accessMode","CMULONGToLong"),
									new SerializationItem(28,"ulCreationTime","CMULONGToLong"),
									SerializationItem.getStringFixed(32, "clientIP", SerializationItem.StringFormat.UTF8, 32),
									new SerializationItem(64),
	};
	
	
	/**
	 * Unlike CMNETINFOUSER, mask comes first and productItemReference is four bytes. The 64-byte
	 * clientAddress ends at 112, and the nested 240-byte CMCREDENTIAL ends at 352.
	 */
	public static SerializationItem[] CMNETINFOUSER_EXT = new SerializationItem[]{
									new SerializationItem(0,"mask","CMUSHORTToInt"),
									new SerializationItem(2,"ctrl","CMUSHORTToInt"),
									new SerializationItem(4,"serial","CMULONGToLong"),
									new SerializationItem(8,"productItemReference","CMULONGToLong"),
									new SerializationItem(12,"firmCode","CMULONGToLong"),
									new SerializationItem(16,"productCode","CMULONGToLong"),
									new SerializationItem(20,"featureMap","CMULONGToLong"),
									new SerializationItem(24,"id","CMULONGToLong"),
									new SerializationItem(28,"accessMode","CMULONGToLong"),
									new SerializationItem(32,"lastAccessTime","CMULONGToLong"),
									new SerializationItem(36,"reserve","CMRESERVED",12),
									SerializationItem.getStringFixed(48, "clientAddress", SerializationItem.StringFormat.UTF8, 64),
										new SerializationItem(112,"credential","CMCREDENTIAL"),
									new SerializationItem(352),
	};
	
	
	/**
	 * Nests the 48-byte CMSECUREDATA first. The count cbExtFirmKey sits at 64, and 68 + (-4)
	 * points back to it. At most 32 key bytes end at 100.
	 */
	public static SerializationItem[] CMPIOCK = new SerializationItem[]{
									new SerializationItem(0,"cmSecureData","CMSECUREDATA"),
									new SerializationItem(48,"ctrl","CMULONGToLong"),
									new SerializationItem(52,"firmCode","CMULONGToLong"),
									new SerializationItem(56,"productCode","CMULONGToLong"),
									new SerializationItem(60,"hiddenDataAccessCode","CMULONGToLong"),
									new SerializationItem(64,"cbExtFirmKey","CMRESERVED",4),
									SerializationItem.getArrayVariable(68, "extFirmKey", "CMBYTE", -4, "CMULONGToInt", 32, true),
									new SerializationItem(100),
	};
	
	
	
	/**
	 * The text after cbText is UTF16 with a limit of 256 characters. 134 + 512 = 646 is the
	 * closing offset, and 134 + (-2) = 132 is where the two-byte cbText sits. The earlier fields
	 * include a 64-byte key (4 to 68), a 32-byte key (84 to 116) and a 16-byte session id (116 to
	 * 132).
	 */
	public static SerializationItem[] CMPROGRAM_ADD_FIRMITEM = new SerializationItem[]{
											new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
											new SerializationItem(2,"firmItemTypePlain","CMUSHORTToInt"),
											new SerializationItem(4,"publicLicensorKey","CMBYTE",64),
											new SerializationItem(68,"firmItemTypeEncrypted","CMUSHORTToInt"),
											new SerializationItem(70,"firmAccessCounter","CMUSHORTToInt"),
											new SerializationItem(72,"firmUpdateCounter","CMULONGToLong"),
											new SerializationItem(76,"firmPreciseTime","CMULONGToLong"),
											new SerializationItem(80,"reserved","CMULONGToLong"),
											new SerializationItem(84,"firmKey","CMBYTE",32),
											new SerializationItem(116,"sessionId","CMBYTE",16),
											new SerializationItem(132,"cbText","CMRESERVED",2),
											SerializationItem.getStringVariable(134, "text", SerializationItem.StringFormat.UTF16, -2, "CMUSHORTToInt", 256, true),
											new SerializationItem(646),
	};
	
	/**
	 * Two two-byte references followed by an option buffer declared as 61440 single bytes. There
	 * is no closing lone offset entry.
	 */
	public static SerializationItem[] CMPROGRAM_ADD_PRODUCTITEM= new SerializationItem[]{
							new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
							new SerializationItem(2,"productItemSuccessorReference","CMUSHORTToInt"),
							new SerializationItem(4,"productItemOptionBuffer","CMBYTE",61440),
	};
	
	
	/**
	 * A four-byte control value, a two-byte flag word and 2 reserved bytes, 8 bytes in all.
	 */
	public static SerializationItem[] CMPROGRAM_BOXCONTROL= new SerializationItem[]{
							new SerializationItem(0,"ctrl","CMULONGToLong"),
							new SerializationItem(4,"indicatorFlags","CMUSHORTToInt"),
							new SerializationItem(6,"reserve","CMRESERVED",2),
							new SerializationItem(8),
	};
	
	/**
	 * An 8-byte header (control plus 4 reserved bytes) followed by a 32-byte userKey, 8 + 32 = 40.
	 */
	public static SerializationItem[] CMPROGRAM_BOXLOCK= new SerializationItem[]{
								new SerializationItem(0,"ctrl","CMULONGToLong"),
								new SerializationItem(4,"reserve","CMRESERVED",4),
								new SerializationItem(8,"userKey","CMBYTE",32),
								new SerializationItem(40),
	};
	
	/**
	 * Two fixed UTF8 strings of 64 bytes each, old then new, 128 bytes in all.
	 */
	public static SerializationItem[] CMPROGRAM_BOXPASSWORD= new SerializationItem[]{
									SerializationItem.getStringFixed(0, "oldPassword", SerializationItem.StringFormat.UTF8, 64),
									SerializationItem.getStringFixed(64, "newPassword", SerializationItem.StringFormat.UTF8, 64),
									new SerializationItem(128),
	};
	
	
	/**
	 * A two-byte reference followed by a 16-byte validation block, 2 + 16 = 18.
	 */
	public static SerializationItem[] CMPROGRAM_DELETE_FIRMITEM = new SerializationItem[]{
									new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
									new SerializationItem(2,"trailingValidationBlock","CMBYTE",16),
									new SerializationItem(18),
	};
	
	/**
	 * Two two-byte references and a 16-byte validation block, 4 + 16 = 20.
	 */
	public static SerializationItem[] CMPROGRAM_DELETE_PRODUCTITEM= new SerializationItem[]{
							new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
							new SerializationItem(2,"productItemReference","CMUSHORTToInt"),
							new SerializationItem(4,"trailingValidationBlock","CMBYTE",16),
							new SerializationItem(20),
	};
	
	
	/**
	 * The UTF16 text at 16 has a limit of 256 characters and, 16 + (-2) = 14, refers back to the
	 * two-byte cbText. Unlike CMPROGRAM_ADD_FIRMITEM, the call passes no trailing true, and the
	 * table has no closing lone offset entry.
	 */
	public static SerializationItem[] CMPROGRAM_UPDATE_FIRMITEM = new SerializationItem[]{
									new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
									new SerializationItem(2,"ctrl","CMUSHORTToInt"),
									new SerializationItem(4,"firmAccessCounter","CMUSHORTToInt"),
									new SerializationItem(6,"firmUpdateCounter","CMULONGToLong"),
									new SerializationItem(10,"firmPreciseTime","CMULONGToLong"),
									new SerializationItem(14,"cbText","CMRESERVED",2),
									SerializationItem.getStringVariable(16, "text", SerializationItem.StringFormat.UTF16, -2, "CMUSHORTToInt", 256),
	};
	
	/**
	 * Three two-byte values followed by the same 61440-byte option buffer as
	 * CMPROGRAM_ADD_PRODUCTITEM, starting at 6 instead of 4.
	 */
	public static SerializationItem[] CMPROGRAM_UPDATE_PRODUCTITEM= new SerializationItem[]{
								new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
								new SerializationItem(2,"productItemReference","CMUSHORTToInt"),
								new SerializationItem(4,"ctrl","CMUSHORTToInt"),
								new SerializationItem(6,"productItemOptionBuffer","CMBYTE",61440),
	};
	
	
	/**
	 * A two-byte reference, a 16-byte session id (2 to 18) and 6 reserved bytes, 24 bytes in all.
	 */
	public static SerializationItem[] CMRESERVEFI = new SerializationItem[]{
								new SerializationItem(0,"firmItemRef","CMUSHORTToInt"),
								new SerializationItem(2,"sessionId","CMBYTE",16),
								new SerializationItem(18,"reserve","CMRESERVED",6),
				new SerializationItem(24),
	};
	
	
	/**
	 * A nested 24-byte CMBASECRYPT, two two-byte types, a 16-byte key (28 to 44) and 4 reserved
	 * bytes, 48 bytes in all. CMPIOCK nests this block at offset 0.
	 */
	public static SerializationItem[] CMSECUREDATA = new SerializationItem[]{
						new SerializationItem(0,"cmBaseCrypt","CMBASECRYPT"),
						new SerializationItem(24,"pioType","CMUSHORTToInt"),
						new SerializationItem(26,"extType","CMUSHORTToInt"),
						new SerializationItem(28,"pioEncryptionKey","CMBYTE",16),
						new SerializationItem(44,"reserve","CMRESERVED",4),
						new SerializationItem(48),
	};
	
	
	/**
	 * Eight two-byte values, then 16 reserved bytes, 16 + 16 = 32. The first seven fields match
	 * CMVERSION.
	 */
	public static SerializationItem[] CMSECURITYVERSION = new SerializationItem[]{
									new SerializationItem(0,"version","CMUSHORTToInt"),
									new SerializationItem(2,"subVersion","CMUSHORTToInt"),
									new SerializationItem(4,"build","CMUSHORTToInt"),
									new SerializationItem(6,"count","CMUSHORTToInt"),
									new SerializationItem(8,"year","CMUSHORTToInt"),
									new SerializationItem(10,"month","CMUSHORTToInt"),
									new SerializationItem(12,"day","CMUSHORTToInt"),
									new SerializationItem(14,"usType","CMUSHORTToInt"),
									new SerializationItem(16,"reserve","CMRESERVED",16),
									new SerializationItem(32),
	};
	
	
	/**
	 * A four-byte serial, a two-byte mask and 2 reserved bytes, 8 bytes in all.
	 */
	public static SerializationItem[] CMSERIAL = new SerializationItem[]{
								new SerializationItem(0,"serial","CMULONGToLong"),
								new SerializationItem(4,"mask","CMUSHORTToInt"),
								new SerializationItem(6,"reserved","CMRESERVED",2),
								new SerializationItem(8),
	};
	
	
	/**
	 * A nested 48-byte CMBOXTIME followed by a 16-byte validation block, 48 + 16 = 64.
	 */
	public static SerializationItem[] CMSIGNEDTIME = new SerializationItem[]{
							new SerializationItem(0,"cmBoxTime","CMBOXTIME"),
							new SerializationItem(48,"trailingValidationBlock","CMBYTE",16),
							new SerializationItem(64),
	};
	
	
	/**
	 * ipAddress uses the CMIPADDRESSToString tag and spans 8 to 24, 16 bytes. A 256-byte UTF8
	 * computerName then ends at 280.
	 */
	public static SerializationItem[] CMSYSTEM = new SerializationItem[]{
							new SerializationItem(0,"idPlatform","CMULONGToLong"),
							new SerializationItem(4,"systemKernelVersion","CMULONGToLong"),
						new SerializationItem(8,"ipAddress","CMIPADDRESSToString"),
						SerializationItem.getStringFixed(24, "computerName", SerializationItem.StringFormat.UTF8, 256),
							new SerializationItem(280),				
	};
	
	
	/**
	 * A four-byte status word followed by 76 reserved bytes, 80 bytes in all.
	 */
	public static SerializationItem[] CMSYSTEMSTATUS = new SerializationItem[]{
									new SerializationItem(0,"statusFlags","CMULONGToLong"),
									new SerializationItem(4,"reserved","CMRESERVED",76),
									new SerializationItem(80),
	};
	
	
	/**
	 * A four-byte period followed by a 16-byte CMTIME, 4 + 16 = 20.
	 */
	public static SerializationItem[] CMUSAGEPERIOD = new SerializationItem[]{
									new SerializationItem(0,"period","CMULONGToLong"),
									new SerializationItem(4,"cmStartTime","CMTIME"),
									new SerializationItem(20),
	};
	
	/**
	 * Two two-byte firmware numbers and a four-byte size fill 0 to 8. Two fixed 256-byte UTF8
	 * strings follow, 8 + 512 = 520.
	 */
	public static SerializationItem[] CMUSBCHIPINFO = new SerializationItem[]{
										new SerializationItem(0,"firmwareMajor","CMUSHORTToInt"),
										new SerializationItem(2,"firmwareMinor","CMUSHORTToInt"),
										new SerializationItem(4,"flashSize","CMULONGToLong"),
										SerializationItem.getStringFixed(8, "nodeDescription", SerializationItem.StringFormat.UTF8, 256),
										SerializationItem.getStringFixed(264, "nodes", SerializationItem.StringFormat.UTF8, 256),
										new SerializationItem(520),
	};
	
	
	/**
	 * Four four-byte values followed by a 16-byte validation block, 16 + 16 = 32.
	 */
	public static SerializationItem[] CMVALIDATE_DELETEFI = new SerializationItem[]{
									new SerializationItem(0,"fiCtrl","CMULONGToLong"),
									new SerializationItem(4,"firmCode","CMULONGToLong"),
									new SerializationItem(8,"systemTime","CMULONGToLong"),
									new SerializationItem(12,"firmUpdateCounter","CMULONGToLong"),
									new SerializationItem(16,"trailingValidationBlock","CMBYTE",16),
									new SerializationItem(32),
	};
	
	
	/**
	 * Seven two-byte values plus 2 reserved bytes, 16 bytes in all.
	 */
	public static SerializationItem[] CMVERSION = new SerializationItem[]{
									new SerializationItem(0,"version","CMUSHORTToInt"),
									new SerializationItem(2,"subVersion","CMUSHORTToInt"),
									new SerializationItem(4,"build","CMUSHORTToInt"),
									new SerializationItem(6,"count","CMUSHORTToInt"),
									new SerializationItem(8,"year","CMUSHORTToInt"),
									new SerializationItem(10,"month","CMUSHORTToInt"),
									new SerializationItem(12,"day","CMUSHORTToInt"),
									new SerializationItem(14,"reserve","CMRESERVED",2),
									new SerializationItem(16),
	};
	
	
	/**
	 * Two fixed UTF16 strings take 2 bytes per character: text gives 16 + 512 = 528, and
	 * enablePassword gives 548 + 128 = 676. The one-byte cbEnableAccessCode sits at 531, which is
	 * 532 + (-1), the access code's offset plus its argument, and the code holds at most 16 bytes
	 * (532 to 548).
	 */
	public static SerializationItem[] CMENABLING_CONTEXT = new SerializationItem[]{
										new SerializationItem(0,"firmcode","CMULONGToLong"),
										new SerializationItem(4,"productcode","CMULONGToLong"),
										new SerializationItem(8,"option","CMUSHORTToInt"),
										new SerializationItem(10,"index","CMBYTEToInt"),
										new SerializationItem(11,"type","CMBYTEToInt"),
										new SerializationItem(12,"disableTime","CMULONGToCMTIME"),
										SerializationItem.getStringFixed(16, "text", SerializationItem.StringFormat.UTF16,256),
										new SerializationItem(528,"flags","CMUSHORTToInt"),
										new SerializationItem(530,"itemType","CMBYTEToInt"),
										new SerializationItem(531,"cbEnableAccessCode","CMRESERVED"),
										SerializationItem.getArrayVariable(532, "enableAccessCode", "CMBYTE", -1, "CMBYTEToInt", 16, true),
										SerializationItem.getStringFixed(548, "enablePassword", SerializationItem.StringFormat.UTF16, 64),
										new SerializationItem(676,"enableLevel","CMBYTEToInt"),
										new SerializationItem(677,"disableLevel","CMBYTEToInt"),
										new SerializationItem(678),
	};
	
	
	
	/**
	 * A nested 144-byte CMBOXINFO at 8 ends at 152. After the four-byte and two-byte fields, a
	 * 32-byte UTF8 companyName from 168 closes the layout at 200.
	 */
	public static SerializationItem[] CMENABLING_APPCONTEXT = new SerializationItem[]{
										new SerializationItem(0,"firmCode","CMULONGToLong"),
										new SerializationItem(4,"productCode","CMULONGToLong"),
										new SerializationItem(8,"boxInfo","CMBOXINFO"),
										new SerializationItem(152,"ctrl","CMULONGToLong"),
										new SerializationItem(156,"enableBlockItem","CMUSHORTToInt"),
										new SerializationItem(158,"reserve","CMRESERVED",2),
										new SerializationItem(160,"firmUpdateCounter","CMULONGToLong"),
										new SerializationItem(164,"identity","CMULONGToLong"),
										SerializationItem.getStringFixed(168, "companyName", SerializationItem.StringFormat.UTF8, 32),
										new SerializationItem(200),
	};
	
	/**
	 * A two-byte option, four one-byte values and a two-byte status, 8 bytes in all.
	 * CMENABLING_WRITEATTACHDETACH nests it at 9, which accounts for the 9 + 8 = 17 offset of that
	 * table's validation block.
	 */
	public static SerializationItem[] CMENABLING_ENABLELOOKUPENTRY = new SerializationItem[]{
		new SerializationItem(0,"option","CMUSHORTToInt"),
		new SerializationItem(2,"enableBlockIndex","CMBYTEToShort"),
		new SerializationItem(3,"enableLevel","CMBYTEToShort"),
		new SerializationItem(4,"disableLevel","CMBYTEToShort"),
		new SerializationItem(5,"type","CMBYTEToShort"),
		new SerializationItem(6,"status","CMUSHORTToInt"),
		new SerializationItem(8),
};
	
	
	
	/**
	 * The one-byte count is declared CMRESERVED at 0. The access code at 1 (1 + (-1) = 0) holds at
	 * most 16 bytes, closing at 17.
	 */
	public static SerializationItem[] CMENABLING_SIMPLEPIN = new SerializationItem[]{
											new SerializationItem(0, "cbEnableAccessCode", "CMRESERVED", 1),
											SerializationItem.getArrayVariable(1, "enableAccessCode", "CMBYTE", -1, "CMBYTEToInt", 16, true),
											new SerializationItem(17),
	};
	
	/**
	 * Same 17-byte shape as CMENABLING_SIMPLEPIN, except that the count at 0 is declared with the
	 * CMBYTEToShort tag.
	 */
	public static SerializationItem[] CMENABLING_SIMPLEPIN_LIST = new SerializationItem[]{
		new SerializationItem(0, "cbEnableAccessCode", "CMBYTEToShort"),
		SerializationItem.getArrayVariable(1, "enableAccessCode", "CMBYTE", -1, "CMBYTEToInt", 16, true),
		new SerializationItem(17),
};
	
	
	/**
	 * A four-byte time converted with CMULONGToCMTIME, a one-byte count, and a two-byte field
	 * starting at 5. There is no closing lone offset entry.
	 */
	public static SerializationItem[] CMENABLING_TIMEPIN= new SerializationItem[]{
									new SerializationItem(0,"disableTime","CMULONGToCMTIME"),
									new SerializationItem(4,"cbEnableAccessCode","CMBYTEToShort"),
									new SerializationItem(5,"cchText","CMUSHORTToInt",2),

	};
	
	



/**
 * Same header as CMENABLING_TIMEPIN, with the two-byte cchText at 5. The UTF16 text at 7 (7 + (-2)
 * = 5) has a limit of 256 characters, so 7 + 512 = 519, the size lengthsFromC gives.
 */
public static SerializationItem[] CMENABLING_TIMEPIN_LIST= new SerializationItem[]{
									new SerializationItem(0,"disableTime","CMULONGToCMTIME"),
									new SerializationItem(4,"cbEnableAccessCode","CMBYTEToShort"),
									new SerializationItem(5,"cchText","CMRESERVED",2),
									SerializationItem.getStringVariable(7, "mausText", SerializationItem.StringFormat.UTF16, -2, "CMUSHORTToInt", 256),
									new SerializationItem(519),
	};

/**
 * A four-byte length and a two-byte reference put the nested CMENABLING_ENABLEBLOCKITEM at 6.
 * Adding the 26 bytes lengthsFromC lists for that item gives the 32 recorded for this one.
 */
public static SerializationItem[] CMENABLING_WRITEADD = new SerializationItem[]{	
									new SerializationItem(0,"length","CMULONGToLong"),
									new SerializationItem(4,"firmItemReference","CMUSHORTToInt"),
														new SerializationItem(6,"enableBlockItem","CMENABLING_ENABLEBLOCKITEM"),

	};




/**
 * The fields are packed with no alignment. A one-byte index, then two-byte references at 1 and 3,
 * then a four-byte counter at 5, and the 8-byte lookup entry from 9 to 17. The validation block
 * follows and ends at 33.
 */
public static SerializationItem[] CMENABLING_WRITEATTACHDETACH= new SerializationItem[]{
										new SerializationItem(0,"enableBlockIndex","CMBYTEToShort"),
										new SerializationItem(1,"firmItemReference","CMUSHORTToInt"),
										new SerializationItem(3,"productItemReference","CMUSHORTToInt"),
										new SerializationItem(5,"firmUpdateCounter","CMULONGToLong"),
										new SerializationItem(9,"enableLookupEntry","CMENABLING_ENABLELOOKUPENTRY"),
										new SerializationItem(17,"trailingValidationBlock","CMBYTE",16),
										new SerializationItem(33),
};


/**
 * A two-byte reference, a one-byte index at 2, and a 16-byte validation block from 3, 3 + 16 = 19.
 */
public static SerializationItem[] CMENABLING_WRITEDELETE= new SerializationItem[]{
								new SerializationItem(0,"firmItemReference","CMUSHORTToInt"),
								new SerializationItem(2,"enableBlockIndex","CMBYTEToShort"),
								new SerializationItem(3,"trailingValidationBlock","CMBYTE",16),
								new SerializationItem(19),
};

/**
 * A one-byte index, a two-byte control value at 1 and a four-byte counter at 3 put the nested
 * block item at 7. 7 + 26 from lengthsFromC gives the 33 recorded there.
 */
public static SerializationItem[] CMENABLING_WRITEUPDATE= new SerializationItem[]{
								new SerializationItem(0,"enableBlockIndex","CMBYTEToShort"),
								new SerializationItem(1,"ctrl","CMUSHORTToInt"),
								new SerializationItem(3,"firmUpdateCounter","CMULONGToLong"),
								new SerializationItem(7,"enableBlockItem","CMENABLING_ENABLEBLOCKITEM"),

};



/**
 * The union at 4 takes -1, and 4 + (-1) = 3 is the offset of the one-byte type, read through a
 * one-byte primitive. There is no closing lone offset entry, and lengthsFromC records 26 for this
 * name.
 */
public static SerializationItem[] CMENABLING_ENABLEBLOCKITEM= new SerializationItem[]{
									new SerializationItem(0,"option","CMUSHORTToInt"),
									new SerializationItem(2,"index","CMBYTEToShort"),
									new SerializationItem(3,"type","CMBYTEToShort"),
									new SerializationItem(4,"enablingType",SerUnion.SerConstUnion.getSerConstENABLEBLOCKITEM(-1,new SerPrimitive.SerConstPrimitive("CMBYTEToInt"))),
};



/**
 * The same four-byte header as CMENABLING_ENABLEBLOCKITEM, with the union at 4 again pointing back
 * to type at 3. Here the table closes at 523, matching lengthsFromC.
 */
public static SerializationItem[] CMENABLING_ENABLEBLOCKITEM_LIST = new SerializationItem[]{
										new SerializationItem(0,"option","CMUSHORTToInt"),
										new SerializationItem(2,"index","CMBYTEToShort"),
										new SerializationItem(3,"type","CMBYTEToShort"),
										new SerializationItem(4,"enablingListType",SerUnion.SerConstUnion.getSerConstENABLEBLOCKITEM_LIST(-1,new SerPrimitive.SerConstPrimitive("CMBYTEToInt"))),
										new SerializationItem(523),
};




/**
 * Two fixed UTF8 strings fill 4 to 68 (64 bytes) and 68 to 196 (128 bytes). They are followed by a
 * 16-byte key (196 to 212) and a 6-byte key (212 to 218), whose odd length is why 2 reserved bytes
 * bring boxMask to 220. 34 reserved bytes after the two-byte paPuCount at 236 close the layout at
 * 272.
 */
public static SerializationItem[] CMACTACTIVATION = new SerializationItem[]{
				new SerializationItem(0, "ctrl", "CMULONGToLong"),
				SerializationItem.getStringFixed(4, "installationId", SerializationItem.StringFormat.UTF8, 64),
				SerializationItem.getStringFixed(68, "productSerialNumber", SerializationItem.StringFormat.UTF8, 128),
				new SerializationItem(196, "symKeyPhone", "CMBYTE", 16), 
				new SerializationItem(212, "clientSecKey", "CMBYTE", 6),
				new SerializationItem(218, "reserved2", "CMRESERVED", 2),
				new SerializationItem(220, "boxMask", "CMUSHORTToInt"),
				new SerializationItem(222, "reserved1", "CMRESERVED", 2),
				new SerializationItem(224, "serialNumber", "CMULONGToLong"),
				new SerializationItem(228, "productIdMinor", "CMULONGToLong"),
				new SerializationItem(232, "generation", "CMULONGToLong"),
				new SerializationItem(236, "paPuCount", "CMUSHORTToInt"), 
				new SerializationItem(238, "reserved1", "CMRESERVED",34),	
				new SerializationItem(272),
};


/**
 * digest is a fixed array of 4 fixed arrays of 32 single bytes, so 4 × 32 = 128 bytes from 16 end
 * at 144. Two two-byte counts and 12 reserved bytes fill the first 16.
 */
public static SerializationItem[] CMACTDIGEST = new SerializationItem[]{
				new SerializationItem(0, "paPuCount", "CMUSHORTToInt"), 
				new SerializationItem(2, "digestCount", "CMUSHORTToInt"),
				new SerializationItem(4,"reserved","CMRESERVED",12),
				new SerializationItem(16,"digest",new SerArrayFixed.SerConstArrayFixed(
						new SerArrayFixed.SerConstArrayFixed(new SerPrimitive.SerConstPrimitive("CMBYTE"), 32),
						4)),
				new SerializationItem(144),
			};

/**
 * A four-byte code and 4 reserved bytes, followed by a 512-byte UTF8 string, 8 + 512 = 520.
 */
public static SerializationItem[] CMACTERRORINFO = new SerializationItem[]{
				new SerializationItem(0, "errorCode", "CMULONGToLong"),
				new SerializationItem(4, "reserved1", "CMRESERVED", 4),
				SerializationItem.getStringFixed(8, "additionalInfo", SerializationItem.StringFormat.UTF8, 512),
				new SerializationItem(520),
			};


/**
 * The five-byte UTF8 productIdMajor (84 to 89) needs 3 reserved bytes so that generation lands on
 * 92. productDescriptions is 2000 eight-byte CMACTPRODUCTDESCRIPTION entries, 4368 + 16000 =
 * 20368. Two 80-byte CMACTSYMKEY blocks then close the layout at 20528.
 */
public static SerializationItem[] CMACTFILEINFO = new SerializationItem[]{
				new SerializationItem(0, "fileType", "CMULONGToLong"),
				new SerializationItem(4, "firmCode", "CMULONGToLong"),
				SerializationItem.getStringFixed(8, "productName", SerializationItem.StringFormat.UTF8, 64),
				new SerializationItem(72, "boxMask", "CMUSHORTToInt"),
				new SerializationItem(74, "reserved", "CMRESERVED", 2),
				new SerializationItem(76, "serialNumber", "CMULONGToLong"),
				new SerializationItem(80, "productIdMinor", "CMULONGToLong"),
				SerializationItem.getStringFixed(84, "productIdMajor", SerializationItem.StringFormat.UTF8, 5),
				new SerializationItem(89, "reserved", "CMRESERVED", 3),
				new SerializationItem(92, "generation", "CMULONGToLong"),
				SerializationItem.getStringFixed(96, "productSerialNumber", SerializationItem.StringFormat.UTF8, 128),
				new SerializationItem(224, "licensorInfo", "CMBYTE", 4096),
				new SerializationItem(4320, "status", "CMULONGToLong"),
				SerializationItem.getStringFixed(4324, "pluginName", SerializationItem.StringFormat.UTF8, 32),
				new SerializationItem(4356, "licenseOptions", "CMULONGToLong"),
				new SerializationItem(4360, "platform", "CMULONGToLong"),
				new SerializationItem(4364, "numberOfProductDescriptions", "CMUSHORTToInt"),
				new SerializationItem(4366, "reserved", "CMRESERVED", 2),
				new SerializationItem(4368, "productDescriptions", "CMACTPRODUCTDESCRIPTION", 2000),
				new SerializationItem(20368, "symKeyBoxMemory", "CMACTSYMKEY"),
				new SerializationItem(20448, "symKeyDynData", "CMACTSYMKEY"),
				new SerializationItem(20528),
			};

/**
 * Shares the layout of CMACTFILEINFO up to 4368, where a 20-byte hash pushes productDescriptions
 * to 4388 (ending at 20388) and the two key blocks to 20388 and 20468. A 24-byte name, four
 * two-byte values (8 bytes, 20572 to 20580) and 224 reserved bytes then reach 20804.
 */
public static SerializationItem[] CMACTFILEINFO2 = new SerializationItem[]{
				new SerializationItem(0, "fileType", "CMULONGToLong"),
				new SerializationItem(4, "firmCode", "CMULONGToLong"),
				SerializationItem.getStringFixed(8, "productName", SerializationItem.StringFormat.UTF8, 64),
				new SerializationItem(72, "boxMask", "CMUSHORTToInt"),
				new SerializationItem(74, "reserved", "CMRESERVED", 2),
				new SerializationItem(76, "serialNumber", "CMULONGToLong"),
				new SerializationItem(80, "telephoneId", "CMULONGToLong"),
				SerializationItem.getStringFixed(84, "cmActId", SerializationItem.StringFormat.UTF8, 5),
				new SerializationItem(89, "reserved", "CMRESERVED", 3),
				new SerializationItem(92, "generation", "CMULONGToLong"),
				SerializationItem.getStringFixed(96, "productSerialNumber", SerializationItem.StringFormat.UTF8, 128),
				new SerializationItem(224, "licensorInfo", "CMBYTE", 4096),
				new SerializationItem(4320, "status", "CMULONGToLong"),
				SerializationItem.getStringFixed(4324, "pluginName", SerializationItem.StringFormat.UTF8, 32),
				new SerializationItem(4356, "licenseOptions", "CMULONGToLong"),
				new SerializationItem(4360, "platform", "CMULONGToLong"),
				new SerializationItem(4364, "numberOfProductDescriptions", "CMUSHORTToInt"),
				new SerializationItem(4366, "reserved", "CMRESERVED", 2),
				new SerializationItem(4368, "asbNameHash", "CMBYTE", 20),
				new SerializationItem(4388, "productDescriptions", "CMACTPRODUCTDESCRIPTION", 2000),
				new SerializationItem(20388, "symKeyBoxMemory", "CMACTSYMKEY"),
				new SerializationItem(20468, "symKeyDynData", "CMACTSYMKEY"),
				SerializationItem.getStringFixed(20548, "hostInfoName", SerializationItem.StringFormat.UTF8, 24),
				new SerializationItem(20572, "hostInfoFingerPrint", "CMUSHORTToInt", 4),
				new SerializationItem(20580, "reserved", "CMRESERVED", 224),
				new SerializationItem(20804),
			};

/**
 * Seven UTF8 strings follow productIdMajor: productNameExt and five vendor fields take 128 bytes
 * each, 260 + 768 = 1028, and pluginName takes 32, ending at 1060. The 2000 eight-byte product
 * descriptions run from 1160 to 17160. permittedPlatforms is 10 four-byte values, 17212 + 40 =
 * 17252.
 */
public static SerializationItem[] CMACTLICENSEDATA = new SerializationItem[]{
				new SerializationItem(0,"ctrl","CMULONGToLong"),
				new SerializationItem(4,"boxMask","CMUSHORTToInt"),
				new SerializationItem(6,"smartBindHeuristic","CMBYTEToShort"),
				new SerializationItem(7,"smartBindRedundancyLevel","CMBYTEToShort"),
				new SerializationItem(8,"serialNumber","CMULONGToLong"),
				new SerializationItem(12,"firmCode","CMULONGToLong"),
				new SerializationItem(16,"bindingFlags","CMULONGToLong"),
				new SerializationItem(20,"numberOfRequiredBindingFlags","CMULONGToLong"),
				new SerializationItem(24,"licenseOptions","CMULONGToLong"),
				new SerializationItem(28,"generation","CMULONGToLong"),
				new SerializationItem(32,"replacesGeneration","CMULONGToLong"),
				new SerializationItem(36,"symKeyPhone","CMBYTE",16),
				new SerializationItem(52,"licensorPubKey","CMBYTE",64),
				new SerializationItem(116,"sigLicensorPubKey","CMBYTE",64),
				SerializationItem.getStringFixed(180, "productName", SerializationItem.StringFormat.UTF8, 64),
				new SerializationItem(244,"productIdMinor","CMULONGToLong"),
				SerializationItem.getStringFixed(248, "productIdMajor", SerializationItem.StringFormat.UTF8, 5),
				new SerializationItem(253,"reserved2","CMRESERVED",3),
				new SerializationItem(256,"preferredActivationMethod","CMULONGToLong"),
				SerializationItem.getStringFixed(260, "productNameExt", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(388, "vendorName", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(516, "vendorPhone", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(644, "vendorEMail", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(772, "vendorWebPortal", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(900, "vendorWebService", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(1028, "pluginName", SerializationItem.StringFormat.UTF8, 32),
				new SerializationItem(1060,"reserved3","CMRESERVED",96),
				new SerializationItem(1156,"numberOfProductDescriptions","CMUSHORTToInt"),
				new SerializationItem(1158,"reserved4","CMRESERVED",2),
				new SerializationItem(1160,"productDescriptions","CMACTPRODUCTDESCRIPTION",2000),
				new SerializationItem(17160,"boxTemplateKey","CMBYTE",16),
				new SerializationItem(17176,"symKeyBoxMemory","CMBYTE",16),
								new SerializationItem(17192,"symKeyDynData","CMBYTE",16),
				new SerializationItem(17208,"numberOfPermittedPlatforms","CMULONGToLong"),
				new SerializationItem(17212,"permittedPlatforms","CMULONGToLong",10),
				new SerializationItem(17252,"reserved4","CMRESERVED",4),
				new SerializationItem(17256)
			};

/**
 * productDescriptions is variable, with at most 2000 eight-byte entries. 1008 + (-2) = 1006 is the
 * two-byte count, and 1008 + 16000 = 17008 is where the 128-byte productSerialNumber starts,
 * closing at 17136.
 */
public static SerializationItem[] CMACTLICENSEINFO = new SerializationItem[]{
				new SerializationItem(0,"boxMask","CMUSHORTToInt"),
				new SerializationItem(2,"reserved1","CMRESERVED",2),
				new SerializationItem(4,"serialNumber","CMULONGToLong"),
				new SerializationItem(8,"firmCode","CMULONGToLong"),
				new SerializationItem(12,"status","CMULONGToLong"),
				new SerializationItem(16,"licenseOptions","CMULONGToLong"),
				new SerializationItem(20,"reserved3","CMRESERVED",4),
				new SerializationItem(24,"reserved3","CMRESERVED",4),
				new SerializationItem(28,"preferredActivationMethod","CMULONGToLong"),
				SerializationItem.getStringFixed(32, "productName", SerializationItem.StringFormat.UTF8, 64),
				SerializationItem.getStringFixed(96, "productNameExt", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(224, "vendorName", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(352, "vendorPhone", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(480, "vendorEMail", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(608, "vendorWebPortal", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(736, "vendorWebService", SerializationItem.StringFormat.UTF8, 128),
				SerializationItem.getStringFixed(864, "pluginName", SerializationItem.StringFormat.UTF8, 32),
				new SerializationItem(896,"reserved4","CMRESERVED",96),
				new SerializationItem(992,"productIdMinor","CMULONGToLong"),
				new SerializationItem(996,"reserved5","CMRESERVED",4),
				SerializationItem.getStringFixed(1000, "productIdMajor", SerializationItem.StringFormat.UTF8, 5),
				new SerializationItem(1005,"mbReserved1","CMRESERVED",1),
				new SerializationItem(1006,"numberOfProductDescriptions","CMUSHORTToInt"),
				SerializationItem.getArrayVariable(1008, "productDescriptions", "CMACTPRODUCTDESCRIPTION", -2, "CMUSHORTToInt", 2000,true),
				SerializationItem.getStringFixed(17008, "productSerialNumber", SerializationItem.StringFormat.UTF8, 128),
				new SerializationItem(17136)
			};

/**
 * The variable product description array at 148 points back to its two-byte count at 146. 2000
 * eight-byte entries give 148 + 16000 = 16148, and the 128-byte string and 256 reserved bytes then
 * reach 16532.
 */
public static SerializationItem[] CMACTLICENSEINFO2 = new SerializationItem[]{
				new SerializationItem(0,"boxMask","CMUSHORTToInt"),
				new SerializationItem(2,"musReserved1","CMRESERVED",2),
				new SerializationItem(4,"serialNumber","CMULONGToLong"),
				new SerializationItem(8,"firmCode","CMULONGToLong"),
				new SerializationItem(12,"status","CMULONGToLong"),
				new SerializationItem(16,"licenseOptions","CMULONGToLong"),
				SerializationItem.getStringFixed(20, "productName", SerializationItem.StringFormat.UTF8, 64),
				SerializationItem.getStringFixed(84, "pluginName", SerializationItem.StringFormat.UTF8, 32),
				new SerializationItem(116,"asbNameHash","CMBYTE",20),
				new SerializationItem(136,"telephoneId","CMULONGToLong"),
				SerializationItem.getStringFixed(140, "cmActId", SerializationItem.StringFormat.UTF8, 5),
				new SerializationItem(145,"mbReserved2","CMRESERVED",1),
				new SerializationItem(146,"numberOfProductDescriptions","CMUSHORTToInt"),
				SerializationItem.getArrayVariable(148, "productDescriptions", "CMACTPRODUCTDESCRIPTION", -2, "CMUSHORTToInt", 2000,true),
				SerializationItem.getStringFixed(16148, "productSerialNumber", SerializationItem.StringFormat.UTF8, 128),
				new SerializationItem(16276,"mabReserved3","CMRESERVED",256),
				new SerializationItem(16532)
			};

/**
 * Two four-byte values, 8 bytes in all. The product description arrays of the CMACT tables
 * multiply this size by 2000.
 */
public static SerializationItem[] CMACTPRODUCTDESCRIPTION = new SerializationItem[]{
				new SerializationItem(0,"productCode","CMULONGToLong"),
				new SerializationItem(4,"featureMask","CMULONGToLong"),
				new SerializationItem(8)
			};

/**
 * A 128-byte UTF8 string, a four-byte subtype and 4 reserved bytes reach 136. The 4096-byte
 * licensorData then ends at 4232.
 */
public static SerializationItem[] CMACTREQUEST = new SerializationItem[]{
				SerializationItem.getStringFixed(0, "productSerialNumber", SerializationItem.StringFormat.UTF8, 128),
				new SerializationItem(128,"productSubType","CMULONGToLong"),
				new SerializationItem(132,"reserved","CMRESERVED",4),
				new SerializationItem(136,"licensorData","CMBYTE",4096), 
				new SerializationItem(4232)
			};

/**
 * Same header as CMACTDIGEST, but each of the 4 inner arrays holds 64 bytes, so 16 + 4 × 64 = 272.
 */
public static SerializationItem[] CMACTSIGNATURE = new SerializationItem[]{
				new SerializationItem(0,"paPuCount","CMUSHORTToInt"),
				new SerializationItem(2,"signatureCount","CMUSHORTToInt"),
				new SerializationItem(4,"reserved","CMRESERVED",12),
				new SerializationItem(16,"signature",new SerArrayFixed.SerConstArrayFixed(
						new SerArrayFixed.SerConstArrayFixed(new SerPrimitive.SerConstPrimitive("CMBYTE"), 64),
						4)),
				new SerializationItem(272),
			};

/**
 * A 16-byte key followed by a 64-byte point, 80 bytes in all.
 */
public static SerializationItem[] CMACTSYMKEY = new SerializationItem[]{
				new SerializationItem(0,"symKey","CMBYTE",16),
				new SerializationItem(16, "ephemeralPoint", "CMBYTE", 64),
				new SerializationItem(80),
			};

	 
	/**
	 * articleNumber holds four two-byte values (16 to 24) and musArticleRes holds two (24 to 28).
	 * internal holds 32 two-byte values from 124 to 188, and 64 reserved bytes reach 252, where
	 * two fixed 256-byte UTF8 strings end the layout at 764.
	 */
	public static SerializationItem[] CMHARDWAREINFO = new SerializationItem[]{
					new SerializationItem(0, "firmwareMajor", "CMBYTEToShort"),
					new SerializationItem(1, "firmwareMinor", "CMBYTEToShort"),
					new SerializationItem(2, "boxMask", "CMUSHORTToInt"),
					new SerializationItem(4, "serialNumber", "CMULONGToLong"),
					new SerializationItem(8, "hardwareType", "CMULONGToLong"),
					new SerializationItem(12, "licenseCapability", "CMULONGToLong"),
					new SerializationItem(16, "articleNumber", "CMUSHORTToInt",4),
					new SerializationItem(24, "musArticleRes", "CMUSHORTToInt",2),
					new SerializationItem(28, "hwFirmwareMajor", "CMUSHORTToInt"),
					new SerializationItem(30, "hwFirmwareMinor", "CMUSHORTToInt"),
					
					new SerializationItem(32, "flashSize", "CMULONGToLong"),
					new SerializationItem(36, "res", "CMULONGToLong"),

					new SerializationItem(40, "featureFlags", "CMUSHORTToInt"),
					new SerializationItem(42, "internal0", "CMUSHORTToInt"),
					new SerializationItem(44, "internal1", "CMULONGToLong"),
					new SerializationItem(48, "internal2", "CMULONGToLong"),
					new SerializationItem(52, "internal3", "CMULONGToLong"),
					new SerializationItem(56, "internal4", "CMULONGToLong"),
					new SerializationItem(60, "internalC1", "CMULONGToLong"),
					new SerializationItem(64, "internalC2", "CMULONGToLong"),
					new SerializationItem(68, "internalC3", "CMULONGToLong"),
					new SerializationItem(72, "internalC4", "CMULONGToLong"),
					new SerializationItem(76, "internalC5", "CMULONGToLong"),
					new SerializationItem(80, "internalC6", "CMULONGToLong"),
					new SerializationItem(84, "internalC7", "CMULONGToLong"),
					new SerializationItem(88, "internalC8", "CMULONGToLong"),
					new SerializationItem(92, "firmwareBuild", "CMULONGToLong"),
					new SerializationItem(96, "firmwareBuildTop", "CMULONGToLong"),
					new SerializationItem(100, "ddfaLba", "CMULONGToLong"),
					new SerializationItem(104, "reserved5", "CMRESERVED",4),
					
					new SerializationItem(108, "chipType", "CMUSHORTToInt"),
					new SerializationItem(110, "siliconRevision", "CMUSHORTToInt"),
					new SerializationItem(112, "factory", "CMUSHORTToInt"),
					new SerializationItem(114, "productYear", "CMUSHORTToInt"),
					new SerializationItem(116, "lotNumber", "CMUSHORTToInt"),
					new SerializationItem(118, "wafer", "CMUSHORTToInt"),
					new SerializationItem(120, "chipOnWafer", "CMUSHORTToInt"),
					new SerializationItem(122, "downgradeCount", "CMUSHORTToInt"),
					
					new SerializationItem(124, "internal", "CMUSHORTToInt",32),
					new SerializationItem(188, "reserved", "CMRESERVED",64),
					
					SerializationItem.getStringFixed(252, "nodeDescription", SerializationItem.StringFormat.UTF8, 256),
					SerializationItem.getStringFixed(508, "nodes", SerializationItem.StringFormat.UTF8, 256),
					new SerializationItem(764),		
	};
	 
	/**
	 * Command-line entry point for checking the tables. It logs size problems for both lists and
	 * then prints generated source skeletons on standard output.
	 */
	public static void main(String[] args) {
		// The header lines let the log show which list a mismatch or lookup failure came from.
		StaticLogger.log("LENGTHS");
		// check returns whether the size matched, but the result is not kept. Only the log lines
		// that check writes on failure report problems.
		for(LengthContainer l : lengths)
			l.check();

		// Same check pass for the longer list. Names found in both lists are looked up again here.
		StaticLogger.log("LENGTHSFROMC");
		for(LengthContainer l : lengthsFromC)
			l.check();
		
		// Runs after both check loops whatever their results, and writes to standard output rather
		// than the logger.
		generateSerializationItemLists();
		
	}
	
	
	/**
	 * Reflects over the nested classes of com.solvalor.CodeMeter.CodeMeterInternal. For each one it
	 * prints a skeleton layout, then a LengthContainer list for the classes whose size was found
	 * in vars, and finally the names with no size.
	 */
	private static void generateSerializationItemLists()
	{
		// Lookup from a lower-cased key to a size constant name. The key is "Size" plus a nested
		// class's simple name, lower-cased, so a class CMBOXINFO is looked up as "sizecmboxinfo".
		Hashtable<String, String> vars = new Hashtable<String, String>();
		Class cm;
		// Each element pairs a class's simple name with the value found in vars, for printing as a
		// LengthContainer line.
		LinkedList<String[]> susses = new LinkedList<String[]>();
		// Simple names of classes whose key was not in vars; they are printed under "Missing".
		LinkedList<String> fails = new LinkedList<String>();
		
		try {
			// Loaded by name at run time. If the class cannot be found, the exception is logged
			// and the method returns before any output.
			cm = Class.forName("com.solvalor.CodeMeter.CodeMeterInternal");
		} catch (ClassNotFoundException e)
		{
			StaticLogger.log(e);
			return;
		}
		// getDeclaredClasses returns the member classes declared directly in CodeMeterInternal, of
		// every access level but not inherited ones, in no order the JDK specifies.
		Class<?>[] classes = cm.getDeclaredClasses();
		for(Class<?> c : classes)
		{
			// The skeleton for each class is printed immediately, so all skeletons come before the
			// lengths list below.
			parse(c);
			// For a nested class named CMTIME this gives "sizecmtime". Because the key is
			// lower-cased, keys differing only in case map to the same entry.
			String tmp = ("Size" + c.getSimpleName()).toLowerCase();
			// A class lands in exactly one of the two lists, depending on whether its key is
			// present.
			if(vars.containsKey(tmp))
				susses.add(new String[] { c.getSimpleName(), vars.get(tmp) });
			else
				fails.add(c.getSimpleName());
		}
		
		// The output is Java source text to be copied into this class, opening a LengthContainer
		// array.
		System.out.println("\n\n\npublic static LengthContainer[] lengths = {");
		// Tracks whether an entry has been printed yet, so that separators go between entries
		// only.
		boolean first = true;
		for(String[] tmp : susses)
		{
			// The comma is printed with println, so it ends the previous entry's line instead of
			// starting the new one.
			if(!first)
				System.out.println(",");
			else
				first = false;
			
			// For the pair {"CMBOXINFO", "X"} this prints new
			// LengthContainer("CMBOXINFO",SR_CodeMeter.X), taking the second element verbatim as a
			// member name.
			System.out.println("\t\tnew LengthContainer(\"" + tmp[0] + "\",SR_CodeMeter." + tmp[1] + ")");
		}
		System.out.println("};");
				
				
		// Header for the class names that had no size key.
		System.out.println("\n\n\nMissing: ");
		// The same first flag is used as in the loop above, and it is not reset before this loop.
		for(String f : fails)
		{
			if(!first)
				System.out.print(",");
			else
				first = false;

			// Each name goes on its own line. When a comma is due, it is printed with print just
			// before the name on the same line.
			System.out.println(f);
		}
	}
	
	
	/**
	 * Prints one SerializationItem array declaration named after clz, with one entry per public
	 * field and a closing CMEND entry. The result is text only and changes nothing in this class.
	 */
	public static void parse(Class<?> clz) {
		// getFields returns the public fields, inherited ones included, in no order the JDK
		// specifies, so the printed entry order can differ from the field order in source.
		Field[] f = clz.getFields();
		// For a class CMTIME the first printed line is "public static SerializationItem[] CMTIME =
		// {".
		System.out.println("public static SerializationItem[] " + clz.getSimpleName() + " = {");
		// o is written into every printed entry, the closing one included, and stays 0 throughout.
		int o = 0;
		// Same separator logic as in generateSerializationItemLists: a comma goes before every
		// entry but the first.
		boolean first = true;
		for (Field field : f) {

			String value = "test";
			String type;

			// getSimpleName of short[] is "short[]", so arrays of short take this branch as well
			// and get the same tag as a single short.
			if (field.getType().getSimpleName().startsWith("short")) {
				type = "CMUSHORTToShort";
			} else if (field.getType().getSimpleName().startsWith("int")) {
				// int fields get both candidate tags in one string, printed verbatim as
				// "CMUSHORTToInt | CMUINTToInt".
				type = "CMUSHORTToInt | CMUINTToInt";
			} else if (field.getType().getSimpleName().startsWith("long")) {
				// long and long[] fields map to the four-byte CMULONGToLong tag that the tables
				// above use for most numeric fields.
				type = "CMULONGToLong";
			} else if (field.getType().getSimpleName().startsWith("byte")) {
				// byte and byte[] both map to CMBYTE. The array length, if found, is printed as
				// the count argument.
				type = "CMBYTE";
			} else {
				// Any other type is printed by its simple name, so a field of a nested type
				// CMBOXINFO gives "CMBOXINFO" and an array of it gives "CMBOXINFO[]".
				type = field.getType().getSimpleName();
			}

			// -1 means either the field is not an array or its length could not be read. In both
			// cases the printed entry gets no count argument.
			int arrayLength = -1;
			// Only array fields cause a new instance of clz to be created, one per array field.
			if (field.getType().isArray()) {
				try {
					// The class needs an accessible no-argument constructor for newInstance;
					// otherwise the logged exception leaves arrayLength at -1. Array lengths are only
					// visible on an instance, because the field initialiser sets them.
					arrayLength = Array.getLength(field.get(clz.newInstance()));
				} catch (IllegalArgumentException e) {
					// The exception is logged and arrayLength keeps -1, so the entry is printed
					// without a count.
					StaticLogger.log(e);
				} catch (InstantiationException e) {
					// Thrown when clz is abstract, an interface or has no no-argument constructor.
					// It is logged and the count is left out.
					StaticLogger.log(e);
				} catch (IllegalAccessException e) {
					// Logged, with arrayLength kept at -1.
					StaticLogger.log(e);
				} catch (NullPointerException e) {
					// The field's value on the new instance was null, so there is no length to
					// read.
					arrayLength = -1;
				}
			}
			
			// Lower-cased substring test, so "mbReserved1" and "RESERVED" both match, while
			// "reserve1" does not and keeps the tag chosen above.
			if (field.getName().toLowerCase().contains("reserved")) {
				// Overrides whatever tag the type checks chose, including the tag of a nested
				// type.
				type = "CMRESERVED";
				// Builds a raw hint, not a number. For a byte[16] field named reserved1 this gives
				// "reserved1[B16", because getType().getName() of byte[] is "[B". It is printed
				// unquoted and only when arrayLength is not -1.
				value = field.getName() + field.getType().getName() + arrayLength;
			} else {
				// For a byte[64] field this is "64". When arrayLength is -1 the text is built but
				// not printed.
				value = Integer.toString(arrayLength);
			}

			// The comma ends the previous entry's line, so each entry starts on a fresh line.
			if (!first)
				System.out.println(",");
			else
				first = false;
			
			// A byte[64] field named boxPublicKey prints as new
			// SerializationItem(0,"boxPublicKey","CMBYTE",64). A long field named serial prints as
			// new SerializationItem(0,"serial","CMULONGToLong").
			System.out.print("\t\tnew SerializationItem(" + o +",\""
					+ field.getName() + "\",\"" + type + "\""
					+ (arrayLength == -1 ? "" : "," +value) + ")");
		}
		
		// If at least one field was printed, a comma separates it from the closing entry. For a
		// class with no public fields, the closing entry comes first.
		if (!first)
			System.out.println(",");
		else
			first = false;
		// The closing entry is always new SerializationItem(0,"","CMEND",-1), whatever the class.
		System.out.print("\t\tnew SerializationItem(" + o +",\""
				+"\",\"" + "CMEND" + "\"" + "," +
		-1 + ")");
		// Ends the declaration. The caller then moves on to the next class.
		System.out.println("};");
		
	}
	
	/**
	 * Pairs a layout name with its expected byte size, for use in the static lists above.
	 */
	static class LengthContainer
	{
		/**
		 * Package-private constructor. The name and size are stored as given, without checks.
		 */
		LengthContainer(String name, int length)
		{
			this.name = name;
			this.length = length;
		}
		
		/**
		 * Returns true only when SerializationManager reports exactly the stored length for the
		 * name. Both a failed lookup and a mismatch log one line and return false.
		 */
		public boolean check()
		{
			// Stays 0 only if the lookup throws, and in that case the method has already returned.
			int l = 0;
			try {
				// Any exception, whether from the lookup or from getLength, is caught below and
				// treated as the name not being found.
				l = SerializationManager.getSerializerFor(name).getLength();
			}
			catch (Exception e) {
				// The message names the layout only. The exception itself is not logged.
				StaticLogger.log("Field not found " + name); 
				return false;
			}
			// Sizes are compared exactly, so a serializer longer or shorter by one byte fails the
			// same way.
			if(length != l) {
				// Logs the name, the expected size and the reported size separated by tabs. If the
				// serializer reported 140 for CMBOXINFO, the line would end in 144 and 140.
				StaticLogger.log("Length mismatch " + name + "\t" + length + "\t" + l);
				
				}
			else {
					
					// The only path that returns true, and it logs nothing.
					return true;
					}
			// Reached only after a mismatch has been logged.
			return false;
		}
		
		/**
		 * Layout name passed to SerializationManager.getSerializerFor. It must match the name the
		 * manager knows, since check cannot pass otherwise.
		 */
		private String name;
		/**
		 * Expected size in bytes, compared exactly with the serializer's getLength.
		 */
		private int length;
	}
	
	
}
