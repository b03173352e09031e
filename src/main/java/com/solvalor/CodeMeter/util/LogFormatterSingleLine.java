package com.solvalor.CodeMeter.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record as one line: level and message.
 */
public class LogFormatterSingleLine extends Formatter {

	@Override
	public String format(LogRecord record) {
		return record.getLevel() + ": " + formatMessage(record) + System.lineSeparator();
	}
}
