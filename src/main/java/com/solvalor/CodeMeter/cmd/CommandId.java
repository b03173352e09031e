package com.solvalor.CodeMeter.cmd;

/**
 * The command identifiers sent as the first value of every request. The numbers are
 * chosen here; they only have to be distinct.
 */
public enum CommandId {
	IdAccess(1),
	IdAccess2(2),
	IdRelease(3),
	IdGetVersion(4),
	IdGetInfo(5),
	IdGetBoxes(6),
	IdGetServers(7),
	IdReadProfilingEntry(8),
	IdBoxContents2(9),
	IdControl(10),
	IdCreateProductItemOption(11),
	IdCreateSequence(12),
	IdCryptReal(13),
	IdCryptReal2(14),
	IdCryptSim(15),
	IdCryptSim2(16),
	IdEnablingGetApplicationContext(17),
	IdEnablingGetChallenge(18),
	IdEnablingSendResponse(19),
	IdEnablingWriteApplicationKey(20),
	IdExecuteRemoteUpdate(21),
	IdGetLicenseInfo(22),
	IdGetPublicKey(23),
	IdGetSecureData(24),
	IdProgram(25),
	IdReserveFirmItem(26),
	IdActLicenseControl(27);

	private final long id;

	CommandId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
