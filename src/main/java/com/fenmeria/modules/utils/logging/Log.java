/*
 * Sends messages and stack traces to java.util.logging, with each Log instance bound to one Level;
 * static fields hold one instance per standard level, and the static helpers such as debug and
 * print go through FINE and INFO. An instance finds a Logger by name, checks isLoggable for its
 * level, and logs with the caller's class and method when findCaller can find them. The default
 * logger and the instance registry are set by static initializers, which must run in the order
 * they appear. Two nested helpers keep time: CountDown toward a deadline and StopWatch since a
 * start.
 */
package com.fenmeria.modules.utils.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	/**
	 * Builds a new SimpleDateFormat on each call and formats the current time to millisecond
	 * precision.
	 */
	public static String getTime() {
		return getTime("yyyy.MM.dd HH:mm:ss,SSS");
	}

	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * A Class argument names itself and any other object names its runtime class, so both
	 * String.class and "abc" give java.lang.String.
	 */
	private static String getClassName(Object instance) {
		Class cls = instance instanceof Class ? (Class) instance : instance.getClass();
		return cls.getName();
	}

	private static Logger getLogger(String name) {
		Logger logger;
		// Null, empty and "debug" all go to the "global" logger; any other name gets
		// Logger.getLogger.
		if (name == null || name.equals("") || name.equals("debug"))
			logger = defaultLogger;
		else
			logger = Logger.getLogger(name);
		return logger;
	}

	/**
	 * The empty name resolves to the global logger, so this checks FINE on that logger only.
	 */
	public static boolean isDebugEnabled() {
		return FINE.isEnabled();
	}

	public static void debug(String msg) {
		FINE.log(msg);
	}

	/**
	 * Passes a null Throwable, so logThrowable makes a new one and the current stack is what gets
	 * logged.
	 */
	public static void debugStackTrace() {
		FINE.logStackTrace();
	}

	public static void debugStackTrace(Throwable t) {
		FINE.log(t);
	}

	public static void debugStackTrace(Throwable t, String msg) {
		FINE.log(t, msg);
	}

	public static void debugStackTrace(Throwable t, int lines) {
		FINE.log(t, lines);
	}

	public static void print(String msg) {
		INFO.log(msg);
	}

	public static void printStackTrace() {
		printStackTrace(null);
	}

	public static void printStackTrace(Throwable t) {
		INFO.log(t);
	}

	public static void printStackTrace(Throwable t, String msg) {
		INFO.log(t, msg);
	}

	public static void printStackTrace(Throwable t, int lines) {
		INFO.log(t, lines);
	}

	private static final Logger defaultLogger;
	static {
		defaultLogger = Logger.getLogger("global");
	}

	private static StackTraceElement findCaller(Level level) {
		return findCaller(new Throwable(), level);
	}

	/**
	 * Only walks the stack when source info is switched on or the level is WARNING or above;
	 * otherwise the caller is never looked up.
	 */
	private static StackTraceElement findCaller(Throwable t, Level level) {
		if (LoggingUtils.isPrintingSourceInfo() || level.intValue() >= Level.WARNING.intValue()) {
			StackTraceElement[] st = t.getStackTrace();

			int i = 0;
			String name = Log.class.getName();
			String prefix = name + '$';
			// Finds the first frame that belongs to Log or a nested class; if there is none, i
			// ends at st.length and null is returned.
			for (; i < st.length; i++) {
				StackTraceElement element = st[i];
				String className = element.getClassName();
				if (className.equals(name) || className.startsWith(prefix)) {
					break;
				}
			}
			i++;
			// Returns the first frame after that which is outside Log, which is the code that
			// called into Log.
			for (; i < st.length; i++) {
				StackTraceElement element = st[i];
				String className = element.getClassName();
				if (!(className.equals(name) || className.startsWith(prefix))) {
					return st[i];
				}
			}
		}

		return null;
	}

	/**
	 * Maps each Level to its Log; the constructor fills it, so it must exist before the static
	 * block that creates the instances.
	 */
	private static final Map instances = new HashMap();

	/**
	 * Deadline set to now plus millis; the no-argument form expires at once.
	 */
	public static class CountDown {

		private long endTime;

		public CountDown() {
			this(0);
		}

		public CountDown(long millis) {
			set(millis);
		}

		public void set(long millis) {
			this.endTime = System.currentTimeMillis() + millis;
		}

		public long getLeftTime() {
			return this.endTime - System.currentTimeMillis();
		}

		/**
		 * True from the exact deadline millisecond onward; getLeftTime goes negative after that.
		 */
		public boolean isCountedDown() {
			if (this.endTime <= System.currentTimeMillis()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class StopWatch {

		private long startTime;

		public StopWatch() {
			reset();
		}

		public void reset() {
			this.startTime = System.currentTimeMillis();
		}

		public long getTime() {
			return System.currentTimeMillis() - this.startTime;
		}

		/**
		 * Prints to System.out, for example "done [42ms]".
		 */
		public void printWithTime(String message) {
			System.out.println(message + " [" + getTime() + "ms]");
		}
	}

	/**
	 * A level that is not yet known gets a new Log, which registers itself in instances.
	 */
	public static Log getLog(Level level) {
		Log log = (Log) instances.get(level);
		return log != null ? log : new Log(level);
	}

	public static Log ALL;

	public static Log SEVERE;

	public static Log WARNING;

	public static Log CONFIG;

	public static Log INFO;

	public static Log FINE;

	public static Log FINER;

	public static Log FINEST;

	static {
		ALL = new Log(Level.ALL);
		SEVERE = new Log(Level.SEVERE);
		WARNING = new Log(Level.WARNING);
		CONFIG = new Log(Level.CONFIG);
		INFO = new Log(Level.INFO);
		FINE = new Log(Level.FINE);
		FINER = new Log(Level.FINER);
		FINEST = new Log(Level.FINEST);
	}

	private Level level;

	private Log(Level level) {
		this.level = level;
		instances.put(level, this);
	}

	public final boolean isEnabled() {
		return isEnabled("");
	}

	public final boolean isEnabled(Object object) {
		return isEnabled(getClassName(object));
	}

	/**
	 * Uses the same name mapping as getLogger, so "" and "debug" check the global logger.
	 */
	public final boolean isEnabled(String name) {
		return getLogger(name).isLoggable(level);
	}

	public final void log(String msg) {
		log("global", msg);
	}

	public final void log(Object object, String msg) {
		log(getClassName(object), msg);
	}

	/**
	 * This path calls Logger.getLogger directly, so "debug" here is a logger of that name, not the
	 * global one.
	 */
	public final void log(String name, String msg) {
		logMessage(Logger.getLogger(name), msg);
	}

	public final void logStackTrace() {
		log((Throwable) null);
	}

	public final void log(Throwable t) {
		log("", t);
	}

	public final void log(Throwable t, String msg) {
		log("", t, msg);
	}

	public final void log(Throwable t, int lines) {
		logStackTrace(defaultLogger, t, lines);
	}

	public final void log(Throwable t, String msg, int lines) {
		logStackTrace(defaultLogger, t, msg, lines);
	}

	public final void log(Object object, Throwable t) {
		log(getClassName(object), t);
	}

	public final void log(Object object, Throwable t, String msg) {
		log(getClassName(object), t, msg);
	}

	public final void log(Object object, Throwable t, int lines) {
		log(getClassName(object), t, lines);
	}

	public final void log(Object object, Throwable t, String msg, int lines) {
		log(getClassName(object), t, msg, lines);
	}

	public final void log(String name, Throwable t) {
		logThrowable(getLogger(name), t, null);
	}

	public final void log(String name, Throwable t, String msg) {
		logThrowable(getLogger(name), t, msg);
	}

	public final void log(String name, Throwable t, int lines) {
		logStackTrace(getLogger(name), t, lines);
	}

	public final void log(String name, Throwable t, String msg, int lines) {
		logStackTrace(getLogger(name), t, msg, lines);
	}

	/**
	 * If no caller frame is found, the record is logged without an explicit source class or
	 * method.
	 */
	private void logMessage(Logger logger, String msg) {
		if (logger.isLoggable(level)) {
			StackTraceElement st = findCaller(level);
			if (st == null) {
				logger.log(level, msg);
			} else {
				logger.logp(level, st.getClassName(), st.getMethodName(), msg);
			}
		}
	}

	/**
	 * Builds "msg\nThread main: exception message", where the first line appears only for a
	 * non-empty msg and the exception message only when t was given.
	 */
	private void logThrowable(Logger logger, Throwable t, String msg) {
		if (logger.isLoggable(level)) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("Thread ").append(Thread.currentThread().getName());

			if (msg != null && !msg.equals("")) {
				buffer.insert(0, msg + '\n');
			}

			StackTraceElement callerStackTrace;
			if (t == null) {
				// With no Throwable, one is made here so that its trace is attached and the caller
				// is found from it.
				callerStackTrace = findCaller(t = new Throwable(), level);
			} else {
				buffer.append(": ").append(t.getMessage());
				callerStackTrace = findCaller(level);
			}

			if (callerStackTrace == null) {
				logger.log(level, buffer.toString(), t);
			} else {
				logger.logp(level, callerStackTrace.getClassName(), callerStackTrace.getMethodName(),
						buffer.toString(), t);
			}
		}
	}

	private void logStackTrace(Logger logger, Throwable t, int lines) {
		logStackTrace(logger, t, null, lines);
	}

	/**
	 * The argument check happens only when the level is loggable, so a bad lines value is ignored
	 * otherwise.
	 */
	private void logStackTrace(Logger logger, Throwable t, String msg, int lines) {
		if (logger.isLoggable(level)) {
			if (lines <= 0) {
				throw new IllegalArgumentException("lines must be greater than 0");
			}

			String s = t.toString();
			StackTraceElement[] st = t.getStackTrace();
			if (st != null) {
				// With lines=3 and ten frames, limit is 3, so st[1] and st[2] are added; frame 0
				// is never listed.
				int limit = Math.min(lines, st.length);
				for (int i = 1; i < limit; i++) {
					s = s + "\n  at " + st[i];
				}
			}

			// Frame 2 of t is named as the reporter whenever the trace has more than two frames.
			if (st != null && st.length > 2) {
				s = s + "\n  reported by " + st[2];
			}

			StackTraceElement callerStackTrace = findCaller(new Throwable(), level);

			if (msg != null && !msg.equals("")) {
				s = msg + '\n' + s;
			}

			if (callerStackTrace == null) {
				// logMessage checks the level and looks for the caller again before it logs.
				logMessage(logger, s);
			} else {
				logger.logp(level, callerStackTrace.getClassName(), callerStackTrace.getMethodName(), s);
			}
		}
	}
}
