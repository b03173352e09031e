package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

/**
 * Base of every command: execute runs it and turns any error into the last error code.
 */
public abstract class CmCommandMeta {

	protected abstract long run() throws CmException;

	/**
	 * Runs the command. On an error the last error code is set and the result is 0; an unexpected
	 * runtime failure counts as error 303.
	 */
	public long execute() {
		try {
			return run();
		} catch (CmException ex) {
			CodeMeter.cmSetLastErrorCode(ex.getError());
		} catch (RuntimeException ex) {
			StaticLogger.log(ex);
			CodeMeter.cmSetLastErrorCode(303);
		}
		return 0;
	}

	/**
	 * Runs another command as part of this one; its errors reach the caller as exceptions.
	 */
	protected long executeSubcommand(CmCommandMeta command) throws CmException {
		return command.run();
	}
}
