/*
 * Adapts the ORMLite Log interface to java.util.logging: each call maps the ORMLite level to a JUL
 * level and passes the message, with or without a throwable, to a JUL logger looked up by name.
 */
package com.quarador.ormlite.logger;

import com.j256.ormlite.logger.Log;

public class JavaUtilLog implements Log {

	private final java.util.logging.Logger logger;

	public JavaUtilLog(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public boolean isLevelEnabled(Level level) {
		return logger.isLoggable(toJulLevel(level));
	}

	public void log(Level level, String msg) {
		logger.log(toJulLevel(level), msg);
	}

	public void log(Level level, String msg, Throwable t) {
		logger.log(toJulLevel(level), msg, t);
	}

	/**
	 * TRACE maps to FINER and DEBUG to FINE, so isLevelEnabled(TRACE) is true only when the JUL
	 * logger accepts FINER; ERROR and FATAL both become SEVERE.
	 */
	private java.util.logging.Level toJulLevel(Level level) {
		switch (level) {
		case TRACE:
			return java.util.logging.Level.FINER;
		case DEBUG:
			return java.util.logging.Level.FINE;
		case INFO:
			return java.util.logging.Level.INFO;
		case WARNING:
			return java.util.logging.Level.WARNING;
		case ERROR:
			return java.util.logging.Level.SEVERE;
		case FATAL:
			return java.util.logging.Level.SEVERE;
		}
		// shouldn't get here
		return java.util.logging.Level.INFO;
	}
}
