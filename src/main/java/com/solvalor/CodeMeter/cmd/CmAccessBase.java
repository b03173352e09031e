package com.solvalor.CodeMeter.cmd;

/**
 * Base of the access commands: a non-zero answer is a new handle, which is stored with its
 * ticket.
 */
abstract class CmAccessBase extends CmCommand {

	protected CmAccessBase(CommandId id, long handle) {
		super(id, handle);
	}

	protected long getIdProcess() {
		return ProcessHandle.current().pid();
	}

	/**
	 * Nothing supplies a terminal session number, so it is always 0.
	 */
	protected int getTerminalSessionId() {
		return 0;
	}

	@Override
	protected long afterRun(SerializableObject ansObject) throws Exception {
		long retValue = ((SerializableAnswerObject) ansObject).retValue;
		if (retValue == 0) {
			return 0;
		}
		return handleStore.storeHandleAndTicket(retValue);
	}
}
