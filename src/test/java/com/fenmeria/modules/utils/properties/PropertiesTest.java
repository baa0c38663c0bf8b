/*
 * Tests the property classes against files in temporary folders. ApplicationProperties is a single
 * shared instance: init gives it product t28 with its user home in the class-wide home folder,
 * each test points its application folder elsewhere, and the keys init sets are removed from the
 * system properties after all tests. logged() collects what named loggers record while an action
 * runs. Further tests check TypedPropertiesAdapter's typed values and thread use, and
 * SortedProperties' file format, sort order and stream reading.
 */
package com.fenmeria.modules.utils.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.environment.ExceptionHandler;
import com.fenmeria.modules.utils.versioning.Version;

/**
 * Job 28: ApplicationProperties, SystemProperties, ValueProperties, TypedPropertiesAdapter and
 * SortedProperties.
 */
class PropertiesTest {

	/**
	 * The keys that clearSystemProperties removes from the system properties after all tests.
	 */
	private static final String[] APP_KEYS = { ApplicationProperties.KEY_HOME_DIR_APPLICATION,
			ApplicationProperties.KEY_HOME_DIR_USER, ApplicationProperties.KEY_PRODUCT,
			ApplicationProperties.KEY_PRODUCT_NAME, ApplicationProperties.KEY_PRODUCT_VERSION };

	/** The user home of the application properties. */
	@TempDir
	static Path home;

	@TempDir
	Path dir;

	/**
	 * One instance for all tests, so a property one test sets, such as the application folder,
	 * remains for the next.
	 */
	static final ApplicationProperties app = ApplicationProperties.getInstance();

	@BeforeAll
	static void init() {
		// Set before init so the user files of every test live in the temporary home.
		System.setProperty(ApplicationProperties.KEY_HOME_DIR_USER, home.toString());
		app.init("t28", "T28", "1.0");
	}

	@AfterAll
	static void clearSystemProperties() {
		// Removing from the key set view removes the entries from the system properties
		// themselves.
		System.getProperties().keySet().removeAll(List.of(APP_KEYS));
	}

	/** Records of the given loggers, while the action runs. */
	private static List<LogRecord> logged(Runnable action, String... loggers) {
		// Not synchronized, since the action runs on the calling thread; the handler is removed in
		// finally so no logger keeps collecting after the action.
		final List<LogRecord> records = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		for (String name : loggers) {
			Logger.getLogger(name).addHandler(handler);
		}
		try {
			action.run();
		} finally {
			for (String name : loggers) {
				Logger.getLogger(name).removeHandler(handler);
			}
		}
		return records;
	}

	@Test
	void applicationPropertiesLoadTheUserFileOverTheApplicationFileAndSave() throws Exception {
		app.setProperty(ApplicationProperties.KEY_HOME_DIR_APPLICATION, dir.toString());
		Files.writeString(dir.resolve("a.ini"), "shared=app\nonly.app=1\n");
		Files.writeString(home.resolve("a.ini"), "shared=user\nproduct=other\n");
		// The application file is read first and the user file over it: shared becomes user, while
		// only.app survives.
		app.load("a.ini");
		assertEquals("1", app.getProperty("only.app"));
		assertEquals("user", app.getProperty("shared"));
		// the product settings of init win over the files
		assertEquals("t28", app.getProduct());
		app.setCurrentVersion(new Version("2.1"));
		// The current version 2.1 against 1.5 counts as a switch.
		assertTrue(app.isVersionSwitch(new Version("1.5")));
		// Saved into the user home, which is where it is read back from.
		app.save("saved.ini");
		ValueProperties saved = new ValueProperties();
		saved.load(home.resolve("saved.ini").toFile());
		assertEquals("user", saved.getProperty("shared"));
		// version.max holds the current version set above.
		assertEquals("2.1", saved.getProperty("version.max"));
	}

	@Test
	void unreadableFilesAreLoggedAndLoadingGoesOn() throws Exception {
		// Runs only where /proc/self/mem exists and is readable.
		assumeTrue(Files.isReadable(Paths.get("/proc/self/mem")));
		// a directory cannot be opened as a file
		app.setProperty(ApplicationProperties.KEY_HOME_DIR_APPLICATION, dir.toString());
		Files.createDirectory(dir.resolve("b.ini"));
		Files.writeString(home.resolve("b.ini"), "from.user=yes\n");
		List<LogRecord> records = logged(() -> app.load("b.ini"), Logger.GLOBAL_LOGGER_NAME);
		// The directory b.ini yields a skip message on the global logger.
		assertTrue(records.get(0).getMessage().startsWith("Skipped loading application properties"));
		// The failure does not stop the user file from being read.
		assertEquals("yes", app.getProperty("from.user"));
		// /proc/self/mem opens but its first read fails
		app.setProperty(ApplicationProperties.KEY_HOME_DIR_APPLICATION, "/proc/self");
		Files.writeString(home.resolve("mem"), "t28.from.user=yes\n");
		try {
			records = logged(() -> SystemProperties.getInstance().load("mem"), ExceptionHandler.class.getName());
			// Compared by name so that only IOException itself passes, not a subclass.
			assertEquals("java.io.IOException", records.get(0).getThrown().getClass().getName());
			assertEquals("yes", System.getProperty("t28.from.user"));
		} finally {
			System.clearProperty("t28.from.user");
		}
	}

	@Test
	void typedValuesKeepTheirDelimiterAndColorsTheirAlpha() {
		TypedPropertiesAdapter typed = new TypedPropertiesAdapter(new Properties());
		// The delimiter is given on both put and get; the space inside "a b" is kept, not treated
		// as a separator.
		typed.put("list", new String[] { "a b", "c" }, ',');
		assertEquals("a b,c", typed.getProperty("list"));
		assertArrayEquals(new String[] { "a b", "c" }, typed.getProperty("list", new String[0], ','));
		typed.put("ints", new int[] { 1, 2 }, ';');
		assertArrayEquals(new int[] { 1, 2 }, typed.getProperty("ints", new int[0], ';'));
		typed.put("flags", new boolean[] { true, false }, ';');
		assertArrayEquals(new boolean[] { true, false }, typed.getProperty("flags", new boolean[0], ';'));
		Color color = new Color(1, 2, 3, 4);
		// The colour has alpha 4, so a value stored without alpha would not compare equal.
		typed.put("color", color);
		// Color.equals compares the alpha too
		assertEquals(color, typed.getProperty("color", Color.BLACK));
	}

	@Test
	void typedGettersOfTwoThreadsReadTheirOwnKeys() throws Exception {
		TypedPropertiesAdapter typed = new TypedPropertiesAdapter(new Properties());
		typed.put("a", 1);
		typed.put("b", 2);
		AtomicBoolean wrong = new AtomicBoolean();
		// Each thread reads only its own key; a wrong value on either side sets the flag and stops
		// both loops.
		Thread other = new Thread(() -> {
			for (int i = 0; i < 200000 && !wrong.get(); i++) {
				wrong.compareAndSet(false, typed.getProperty("b", 0) != 2);
			}
		});
		other.start();
		// 200000 reads each, so any state the getters share between calls would likely show up as
		// a wrong value.
		for (int i = 0; i < 200000 && !wrong.get(); i++) {
			wrong.compareAndSet(false, typed.getProperty("a", 0) != 1);
		}
		other.join();
		assertFalse(wrong.get());
	}

	@Test
	void onlyBooleanWordsAreBoolean() {
		TypedPropertiesAdapter typed = new TypedPropertiesAdapter(new Properties());
		// "5" is not a boolean; "Off", in mixed case, is.
		typed.setProperty("number", "5");
		typed.setProperty("word", "Off");
		assertFalse(typed.isBoolean("number"));
		assertTrue(typed.isBoolean("word"));
	}

	@Test
	void sortedPropertiesStoreSortedAndReadLatin1AndContinuationLines() throws Exception {
		Path file = dir.resolve("s.ini");
		// Written as ISO-8859-1 with three comment lines, a continued value and an empty one.
		Files.write(file, "#head\n#date\n#kept\nkey.10=x\nkey.2=\u00e4\nkey.b=one,\\\n  two\nkey=\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		SortedProperties sorted = new SortedProperties();
		sorted.load(file.toFile());
		// The Latin-1 byte is read back as ä.
		assertEquals("\u00e4", sorted.getProperty("key.2"));
		// The continuation joins the lines and drops the leading spaces of the next one.
		assertEquals("one,two", sorted.getProperty("key.b"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sorted.store(out, null);
		String[] lines = out.toString(StandardCharsets.ISO_8859_1).split("\\R");
		// the date line, the keys with plain before numeric tokens, then the comments
		assertArrayEquals(new String[] { "key=", "key.b=one,two", "key.2=\\u00E4", "key.10=x", "#kept" },
				List.of(lines).subList(1, lines.length).toArray());
	}

	@Test
	void sortedPropertiesLoadAStreamWhoseDataIsNotBufferedYet() throws Exception {
		// like a pipe or a socket, that reports nothing available until its data arrives
		FilterInputStream stream = new FilterInputStream(new ByteArrayInputStream("a=1\nb=2\n".getBytes())) {
			// Always reports nothing available, so load must read to the end of the stream rather
			// than trusting available.
			public int available() {
				return 0;
			}
		};
		SortedProperties sorted = new SortedProperties();
		sorted.load(stream);
		assertEquals("2", sorted.getProperty("b"));
	}
}
