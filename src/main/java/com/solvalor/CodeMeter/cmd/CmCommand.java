package com.solvalor.CodeMeter.cmd;

/**
 * A command whose request carries a handle and whose answer starts with a return value.
 */
public abstract class CmCommand extends CmCommandAbstract {

	protected CmCommand(CommandId id, long handle) {
		super(id, handle);
	}

	/**
	 * Puts the stored ticket back into the handle of the request. Handle 0 is sent as it is; an
	 * unknown handle aborts with 114.
	 */
	@Override
	protected void beforeRun() throws Exception {
		if (jHandle != 0 && reqObject instanceof SerializableRequestObject) {
			((SerializableRequestObject) reqObject).handle = handleStore.getHandle(jHandle);
		}
	}

	@Override
	protected long afterRun(SerializableObject ansObject) throws Exception {
		return ((SerializableAnswerObject) ansObject).retValue;
	}
}
