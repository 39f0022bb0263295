package com.lorromex.runtime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record with its time, level and message, followed by the stack trace of a record that
 * has one.
 */
final class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringWriter out = new StringWriter();
		// Date as yyyy-MM-dd, time as HH:mm:ss.SSS, then level and message, ending with the
		// platform's line separator.
		out.write(String.format("%1$tF %1$tT.%1$tL %2$s %3$s%n", new Date(record.getMillis()), record.getLevel(), formatMessage(record)));
		if (record.getThrown() != null)
			record.getThrown().printStackTrace(new PrintWriter(out));
		return out.toString();
	}

}
