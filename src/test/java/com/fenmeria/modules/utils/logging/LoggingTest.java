/*
 * Tests java.util.logging support: LoggingUtils.main and initialize run against files written to a
 * temporary folder, Log and LoggingPrintStream are seen through a handler added to a private
 * logger, and LookupDelegatorHandler must reach ServiceHandler through service lookup. The
 * Lumbermill tests send records over local sockets, either to a viewer in a child JVM started by
 * java() or to a ServerSocket in this test, reading them back as serialized LogRecords. After each
 * test the configuration file property is cleared and the LogManager reloads its configuration,
 * resetting the loggers and handlers the test changed.
 */
package com.fenmeria.modules.utils.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 22 (LoggingUtils.main) and job 27: initialize and initializeQuietly, Log,
 * LoggingPrintStream, LookupDelegatorHandler with a service handler, Lumbermill logging.
 */
class LoggingTest {

	/** Registered in META-INF/services/java.util.logging.Handler of the test resources. */
	public static class ServiceHandler extends Handler {
		/**
		 * Static because the handler instance is created by service lookup, not by this test, so
		 * the records are reachable only through the class; they build up across tests.
		 */
		static final List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());

		public void publish(LogRecord record) {
			records.add(record);
		}

		public void flush() {
		}

		public void close() {
		}
	}

	@TempDir
	Path dir;

	/**
	 * Filled by the handlers that collect adds; the list is synchronized because records may be
	 * published from other threads.
	 */
	private final List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());

	@AfterEach
	void resetLogging() throws IOException {
		// readConfiguration resets every logger and reads the default configuration again,
		// removing the handlers and levels a test set.
		System.clearProperty("java.util.logging.config.file");
		LogManager.getLogManager().readConfiguration();
	}

	/** A logger of its own that hands its records to this test. */
	private Logger collect(String name) {
		Logger logger = Logger.getLogger(name);
		// Without parent handlers the records reach only the handler below and are not printed by
		// the root's handlers as well.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return logger;
	}

	/** A new JVM on this test's class path, working in dir. */
	static ProcessBuilder java(Path dir, String... args) {
		// Runs the same java executable and class path as this JVM; the --add-opens option lets
		// class-path code reach non-public parts of java.util.logging by reflection.
		List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.logging/java.util.logging=ALL-UNNAMED", "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		// Standard error is merged into standard output so one stream carries all the child's
		// output.
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
	}

	@Test
	void mainPrintsTheLoggersOfTheWorkingDirectoryConfiguration() throws Exception {
		Files.writeString(dir.resolve("properties.ini"), "java.util.logging.sourceinfo=false\n");
		Files.writeString(dir.resolve("logging.properties"), "handlers=java.util.logging.ConsoleHandler\n.level=INFO\n"
				+ "com.acme.level=FINE\ncom.acme.db.level=WARNING\njava.util.logging.ConsoleHandler.level=ALL\n");
		Path out = dir.resolve("out.txt");
		// The child's working directory is dir, so it finds properties.ini and logging.properties
		// there; its output lands in out.txt.
		Process p = java(dir, LoggingUtils.class.getName()).redirectOutput(out.toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String text = Files.readString(out);
		assertTrue(text.contains("Logging configuration read from " + dir.resolve("logging.properties")), text);
		// Each configured logger is printed as [name] and its level, the root logger with an empty
		// name.
		assertTrue(text.contains("[com.acme] FINE") && text.contains("[com.acme.db] WARNING") && text.contains("[] INFO"), text);
		// The ConsoleHandler.level entry is a handler setting, so it must not be listed as a
		// logger.
		assertFalse(text.contains("ConsoleHandler]"), text);
	}

	@Test
	void initializeFormatsTheConsoleAndInitializeQuietlySaysNothing() throws Exception {
		Path conf = dir.resolve("logging.properties");
		Files.writeString(conf, "handlers=java.util.logging.ConsoleHandler\n.level=INFO\n");
		System.setProperty("java.util.logging.config.file", conf.toString());
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// ConsoleHandler takes System.err when it is created, so the capture must be in place
		// before initialize builds it; autoflush keeps each line in the buffer.
		System.setErr(new PrintStream(buffer, true));
		Logger logger = Logger.getLogger("test.init");
		try {
			LoggingUtils.initialize();
			// Logged without parameters, "first {0}" stays as written, as lines[2] checks.
			logger.info("first {0}");
			// set and read back through the same key
			LoggingUtils.setSingleLineLogger(logger, true);
			logger.log(Level.WARNING, "second", new RuntimeException(new IOException("broken")));
			// The file named now does not exist; initializeQuietly must print nothing about it.
			System.setProperty("java.util.logging.config.file", dir.resolve("missing.properties").toString());
			LoggingUtils.initializeQuietly();
		} finally {
			System.setErr(err);
			// setSingleLineLogger keeps its flag in this system property, so clearing it keeps
			// later uses of test.init multi-line.
			System.clearProperty("java.util.logging.singleline.test.init");
		}
		String[] lines = buffer.toString().split("\\R");
		assertEquals("Logging configuration read from " + conf, lines[0]);
		// Without the single-line flag a record takes two lines: date, time with milliseconds,
		// level and [logger], then the message.
		assertTrue(lines[1].matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} INFO \\[test.init\\]"), lines[1]);
		assertEquals("first {0}", lines[2]);
		// After setSingleLineLogger the header and the message share one line.
		assertTrue(lines[3].endsWith(" WARNING [test.init] second"), lines[3]);
		// the cause first, then the wrapper without the repeated cause text
		assertEquals("java.io.IOException: broken", lines[4]);
		assertTrue(buffer.toString().contains("Caused: java.lang.RuntimeException" + System.lineSeparator()));
		assertFalse(buffer.toString().contains("missing.properties"));
	}

	@Test
	void logNamesTheCallerAndTheThread() {
		collect("test.log");
		Log.WARNING.log("test.log", "plain");
		Log.WARNING.log("test.log", new IllegalStateException("bad"), "context");
		// The logger inherits INFO from the reloaded configuration, so this FINEST call leaves no
		// record.
		Log.FINEST.log("test.log", new IllegalStateException(), 0);
		// The same arguments at WARNING throw, while the FINEST call above returned without one.
		assertThrows(IllegalArgumentException.class, () -> Log.WARNING.log("test.log", new IllegalStateException(), 0));
		// Only the records of "plain" and "context" were published.
		assertEquals(2, records.size());
		// The source is this test method, not Log, so Log must skip its own frames when naming the
		// caller.
		assertEquals(getClass().getName(), records.get(0).getSourceClassName());
		assertEquals("logNamesTheCallerAndTheThread", records.get(0).getSourceMethodName());
		// The message joins the context, the current thread's name and the exception's message,
		// e.g. "context\nThread main: bad" on a thread named main.
		assertEquals("context\nThread " + Thread.currentThread().getName() + ": bad", records.get(1).getMessage());
		assertEquals("bad", records.get(1).getThrown().getMessage());
	}

	@Test
	void printStreamLogsWholeLinesAndFlushWaitsForThem() {
		Logger logger = collect("test.stderr");
		PrintStream err = System.err;
		List<String> first;
		try {
			System.setErr(new LoggingPrintStream(logger));
			// Three complete lines, the middle one empty, and an unfinished "part"; the flush must
			// not log the part.
			System.err.print("one\n\ntwo\npart");
			System.err.flush();
			first = messages();
			System.err.println(" end");
			System.err.flush();
		} finally {
			System.setErr(err);
		}
		// Each line is its own record and keeps its \n, the empty line included.
		assertEquals(List.of("one\n", "\n", "two\n"), first);
		// println ends with System.lineSeparator, which completes "part end" as a fourth record.
		assertEquals(List.of("one\n", "\n", "two\n", "part end" + System.lineSeparator()), messages());
		assertEquals(Level.INFO, records.get(3).getLevel());
	}

	private List<String> messages() {
		List<String> messages = new ArrayList<String>();
		// toArray on a synchronized list copies under its lock, so no publish can change the list
		// mid-loop.
		for (LogRecord record : records.toArray(new LogRecord[0])) {
			messages.add(record.getMessage());
		}
		return messages;
	}

	@Test
	void lookupDelegatorHandlerHandsRecordsToTheServiceHandlers() throws Exception {
		Path conf = dir.resolve("logging.properties");
		Files.writeString(conf, "handlers=" + LookupDelegatorHandler.class.getName() + "\n.level=INFO\n");
		// Only LookupDelegatorHandler is configured, so a record can reach ServiceHandler only
		// through it.
		LoggingUtils.readConfiguration(conf.toFile());
		Logger.getLogger("test.lookup").info("via service");
		// ServiceHandler's list is shared by all tests, so only its last record belongs to this
		// one.
		LogRecord last = ServiceHandler.records.get(ServiceHandler.records.size() - 1);
		assertEquals("via service", last.getMessage());
		assertEquals("test.lookup", last.getLoggerName());
	}

	@Test
	void lumbermillViewerPrintsEveryRecord() throws Exception {
		int port;
		// Opening and closing a server socket on port 0 finds a free port for the viewer to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process viewer = java(dir, "com.fenmeria.stubs.LumbermillViewer", "" + port).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(viewer.getInputStream()));
			// The preemptive timeout makes a readLine that blocks forever fail the test instead of
			// hanging it.
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
				assertTrue(out.readLine().contains("listening"));
				LoggingUtils.activateLumbermillLogging("localhost", port);
				// Called twice; the count below shows the second call added no handler.
				LoggingUtils.activateLumbermillLogging("localhost", port);
				Logger logger = Logger.getLogger("test.lumbermill");
				logger.info("first");
				logger.warning("second");
				assertEquals("INFO test.lumbermill first", out.readLine());
				assertEquals("WARNING test.lumbermill second", out.readLine());
			});
		} finally {
			// The viewer process is destroyed even when an assertion failed.
			viewer.destroy();
		}
		// the second call found the handler of the first
		long handlers = List.of(LoggingUtils.ROOT.getHandlers()).stream().filter(h -> h instanceof LumbermillSocketHandler).count();
		assertEquals(1, handlers);
	}

	@Test
	void lumbermillHandlerConnectsAgainAfterTheViewerLeft() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			LumbermillSocketHandler handler = new LumbermillSocketHandler("127.0.0.1", server.getLocalPort());
			server.accept().close();
			// Accepting once took the connection the constructor opened, which is then closed; the
			// short timeout lets each accept in the loop give up after 50 ms.
			server.setSoTimeout(50);
			// writes into the closed connection soon fail; the publish after a failed one connects anew
			Socket again = null;
			// At most 100 rounds of about 50 ms each, so the test gives up after roughly five
			// seconds.
			for (int i = 0; i < 100 && again == null; i++) {
				handler.publish(new LogRecord(Level.INFO, "again"));
				try {
					again = server.accept();
				} catch (SocketTimeoutException e) {
				}
			}
			handler.close();
			assertNotNull(again);
			again.setSoTimeout(5000);
			// The first record on the new connection must be the one whose publish triggered it,
			// read as a serialized LogRecord.
			assertEquals("again", ((LogRecord) new ObjectInputStream(again.getInputStream()).readObject()).getMessage());
			again.close();
		}
	}

	@Test
	void lumbermillHandlerKeepsNoRecordItSent() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			LumbermillSocketHandler handler = new LumbermillSocketHandler("127.0.0.1", server.getLocalPort());
			LogRecord record = new LogRecord(Level.INFO, "sent");
			// The server never accepts; the handler's connection waits in the backlog and the
			// write goes to the socket buffer.
			handler.publish(record);
			WeakReference<LogRecord> sent = new WeakReference<LogRecord>(record);
			record = null;
			// Up to 50 rounds of gc and a 10 ms pause; a Java object stream keeps every object it
			// wrote until reset, so the record is collected only if the handler clears that.
			for (int i = 0; i < 50 && sent.get() != null; i++) {
				System.gc();
				Thread.sleep(10);
			}
			handler.close();
			assertNull(sent.get());
		}
	}

	@Test
	void lumbermillHandlerSendsRecordsOfManyThreadsIntact() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			LumbermillSocketHandler handler = new LumbermillSocketHandler("127.0.0.1", server.getLocalPort());
			Thread[] threads = new Thread[4];
			for (int t = 0; t < threads.length; t++) {
				String name = "t" + t + " ";
				// Four threads publish 1000 records each into the one handler; as daemons they
				// cannot keep the JVM alive if they get stuck.
				threads[t] = new Thread(() -> {
					for (int i = 0; i < 1000; i++)
						handler.publish(new LogRecord(Level.INFO, name + i));
				});
				threads[t].setDaemon(true);
				threads[t].start();
			}
			Set<String> messages = new HashSet<String>();
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				// All 4000 records must decode; writes of different threads mixing on the stream
				// would break readObject.
				for (int i = 0; i < 4000; i++)
					messages.add(((LogRecord) in.readObject()).getMessage());
			} finally {
				for (Thread thread : threads)
					thread.join(1000);
				handler.close();
			}
			// 4000 distinct messages, t0 0 to t3 999, so no record was lost or repeated.
			assertEquals(4000, messages.size());
		}
	}
}
