package com.velronia.core.util.log;

/**
 * Writes log lines to standard output: level, source and message.
 *
 */
public final class Logger {

	private Logger() {
	}

	/**
	 * @param level 10000 debug, 20000 info, 30000 warning, 40000 error
	 * @param source the object logging, or its name
	 */
	public static final void log(int level, Object source, String message) {
		String levelName = level >= 40000 ? "ERROR" : level >= 30000 ? "WARNING" : level >= 20000 ? "INFO" : "DEBUG";
		String sourceName = source instanceof String ? (String) source : source.getClass().getSimpleName();
		System.out.println(levelName + " " + sourceName + ": " + message);
	}

}
