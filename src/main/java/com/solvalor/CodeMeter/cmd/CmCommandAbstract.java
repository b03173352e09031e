package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.HandleStore;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;
import com.solvalor.CodeMeter.util.StaticLogger;
import com.solvalor.CodeMeter.util.network.ClientProtocolInterfaceExternal;
import com.solvalor.CodeMeter.util.network.ClientProtocolType;
import com.solvalor.CodeMeter.util.profiling.CmProfilingFactory;

import java.util.logging.Level;

/**
 * The class representing an abstract functionality of each direct communication
 * command.
 * 
 */
public abstract class CmCommandAbstract extends CmCommandMeta {

	/**
	 * Get command identifier.
	 */
	protected final CommandId id;
	
	/**
	 * Get handle by which the command will be affected.
	 */
	protected final long jHandle;
	/**
	 * Get request object for command to send.
	 */
	protected SerializableObject reqObject = null;
	
	/**
	 * Get answer object with reference in which result as answer will be
	 * written.
	 */
	protected SerializableObject ansObject = null;

	/**
	 * Set new error value without overriding previous error.
	 * 
	 * @param errorCode
	 *            The error code which will be set if no previous error exists.
	 * 
	 */
	private void setNewErrorWithoutOverriding(int errorCode) {
		// Only the first error of a run is kept: a later code is dropped while a nonzero last
		// error exists. run() resets it to 0 first, so an error from an earlier command never
		// hides this one.
		if (CodeMeter.cmGetLastErrorCode() == 0) {
			CodeMeter.cmSetLastErrorCode(errorCode);
		}
	}

	/**
	 * Initialize the library.
	 * 
	 */
	protected static synchronized boolean initLib() throws CmException {
		// Created once, on first use. If creation throws, client stays null, so the next call
		// tries again.
		if (client == null) {
			try {
				client = CmProfilingFactory.getClientProtocol();
			} catch (Exception e) {
				StaticLogger.log(e.toString());
				// This is an aborting error. The cause is only logged, not attached.
				throw new CmException(101, true);
			}
		}
		return isInit();
	}
	
	/**
	 * A custom protocol is accepted only before the first initialization. Once a client exists,
	 * the call only logs and leaves the current client in place.
	 */
	public static synchronized void initLib(final ClientProtocolInterfaceExternal clnt) {
		if (client == null) {
			StaticLogger.log("Setting custom client protocol");
		    client = clnt;
		} else {
			StaticLogger.log("Setting custom client protocol failed, CodeMeter already initialized");
		}
	}

	/**
	 * Check if library has been initialized.
	 * 
	 */
	protected static boolean isInit() {
		return (client != null);
	}

	/**
	 * Check if DirectLan protocol will be used.
	 * 
	 */
	protected static boolean isDirectLanProtocol() {
		// Requires an initialized client: with client still null this dereference throws.
		return (client.getProtocolType() == ClientProtocolType.ProtocolTypeDH);
	}

	/**
	 * The constructor.
	 * 
	 * @param id
	 *            The command identifier.
	 * @param handle
	 *            The handle by which the command will be affected.
	 */
	protected CmCommandAbstract(CommandId id, long handle) {
		// Subclass constructors must set reqObject and ansObject, because run() calls
		// getSerializer() on both.
		this.id = id;
		this.jHandle = handle;
	}

	/**
	 * Get things done for the command. Here can preparations be done. E.g. size
	 * computation by given data.
	 * 
	 */
	protected abstract void beforeRun() throws Exception, CmException;

	/**
	 * Get return value by using received answer object. Here can the answer be
	 * post-processed or other operations loaded which depend on received
	 * answer.
	 * 
	 * @param ansObject
	 *            The received answer object.
	 */
	protected abstract long afterRun(SerializableObject ansObject) throws Exception, CmException;

	/**
	 * Client protocol handler object for executing requests. Accepts request in
	 * a byte format, together with request command id data, and the expected
	 * size of the answer. Returns response to request in a byte format.
	 * 
	 */
	private static ClientProtocolInterfaceExternal client = null;

	/**
	 * HandleStore instance to be used for deleting handles.
	 * 
	 */
	protected static HandleStore handleStore = new HandleStore();

	/**
	 * Run the whole functionality of the command. Serialization,
	 * sending/receiving data and deserialization will be run.
	 * 
	 */
	@Override
	protected long run() throws CmException {

		// Stays 0 when afterRun throws a non-aborting CmException, so callers see 0 together with
		// the recorded last error.
		long retVal = 0;

		// check if initialization was successful
		if (!initLib()) {
			// if not, exit with error
			throw new CmException(303, true);
		}

		// reset the last error code
		CodeMeter.cmSetLastErrorCode(0);

		StaticLogger.log(Level.FINEST, this.getClass().toString());

		// STEP: Preparation of commands
		try {
			// A non-aborting CmException here is recorded but does not stop the command; the
			// request is still serialized and sent.
			beforeRun();
		} catch (CmException ex) {
			if (ex.doAbort()) throw ex;
			// set new error if there was no error yet
			setNewErrorWithoutOverriding(ex.getError());
		} catch (Exception e) {
			throw new CmException(303, true, e);	
		}

		// Any failure below that does not abort still falls through to afterRun, which then sees
		// ansObject as it was left.
		try {
			// STEP: Serialization
			byte[] reqContent = SerializationManager.serialize(this.reqObject, this.reqObject.getSerializer());

			// STEP: Execute network-layer call.
			int answerSize = SerializationManager.getSizeOfSerialization(this.ansObject.getSerializer());
			// The expected answer size comes from the answer layout, so ansObject's buffers must
			// already have their final lengths.
			byte[] rspContent = client.executeRequest(this.id.getId(), reqContent, answerSize);

			// STEP: Deserialization
			SerializationManager.deserialize(this.ansObject.getSerializer(), this.ansObject,	rspContent, 0);

		} catch (CmException ex) {
			
			// if data to given handle is invalid, release handle
			if ((ex.getError() == 106) ||
				(ex.getError() == 114)   ) {
				// For errors 106 and 114 the handle is removed from the shared handleStore before
				// the abort check. This happens even when the exception is rethrown.
				StaticLogger.log("Releasing invalid handle " + 
						jHandle);
				try {
					// Deleting a handle that is already gone only logs; it does not replace the
					// original error.
					handleStore.deleteHandle(jHandle);
				} catch (Exception e) {
					StaticLogger.log("Invalid handle has already been removed");
				}
			}
			
			// Index exceptions from a short or malformed response are turned into error 112 below
			// rather than an abort.
			if (ex.doAbort()) throw ex;
			// set new error if there was no error yet
			setNewErrorWithoutOverriding(ex.getError());

		} catch (StringIndexOutOfBoundsException sioobe) {
			
			// deserialization from an array has failed
			setNewErrorWithoutOverriding(112);

		} catch (ArrayIndexOutOfBoundsException aioobe) {
			
			// deserialization from an array has failed
			setNewErrorWithoutOverriding(112);

		} catch (Exception ex) {
			// Any other exception, including a runtime one from the client, becomes aborting error
			// 303 with the cause attached.
			throw new CmException(303, true, ex);			
		}

		// STEP: Postprocessing of received data

		try {
			// STEP: Postprocessing
			retVal = afterRun(this.ansObject);
		} catch (CmException ex) {
			// Same rule as beforeRun: aborting errors propagate, others only set the last error if
			// none is set yet.
			if (ex.doAbort()) throw ex;
			// set new error if there was no error yet
			setNewErrorWithoutOverriding(ex.getError());
		} catch (Exception ex) {
			throw new CmException(303, true);			
		}

		// return processed data
		return retVal;
	}

}
