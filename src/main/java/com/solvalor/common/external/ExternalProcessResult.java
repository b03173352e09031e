package com.solvalor.common.external;

/**
 * The exit code of an external program, or the exception that stopped it.
 */
public class ExternalProcessResult {

    private final int returnValue;
    private final Exception exception;

    public ExternalProcessResult(int returnValue, Exception exception) {
        this.returnValue = returnValue;
        this.exception = exception;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public Exception getException() {
        return exception;
    }
}
