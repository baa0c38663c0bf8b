/*
 * Parses a sample Info.plist with PlistReader and checks the values: entity and character
 * references decoded, commented-out keys skipped, nested dicts and arrays, and a single VMOptions
 * string returned as a one-element array. VmOptionsFile.findLargestXmx is checked on the same
 * file, with one option string and with an array of three. Further tests check that
 * ParseBufferWriter hands buffered text to a popped target and that five malformed variants each
 * raise IOException.
 */
package com.fenmeria.install4j.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.util.memory.VmOptionsFile;

/**
 * Job 26: reading an Info.plist and the largest -Xmx from it.
 */
class PlistReaderTest {

	/**
	 * 2000 repeats give 14000 characters of escaped text, which decode to 6000 characters of a&b.
	 */
	private static final String LONG = "a&amp;b".repeat(2000);

	/**
	 * The sample combines a comment, named and numeric references, an integer, a boolean, an array
	 * and a nested dict, so one parse covers every construct asserted below.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\">\n<dict>\n"
			+ "\t<key>NSHighResolutionCapable</key>\n\t<true/>\n"
			+ "\t<key>LSMinimumSystemVersion</key>\n\t<integer>10</integer>\n"
			+ "\t<!-- <key>Hidden</key><string>x</string> -->\n"
			+ "\t<key>CFBundleName</key>\n\t<string>Tom &amp; Jerry &#x41;&#66;</string>\n"
			+ "\t<key>Long</key>\n\t<string>" + LONG + "</string>\n"
			+ "\t<key>CFBundleTypeExtensions</key>\n\t<array>\n\t\t<string>txt</string>\n\t\t<string>a&lt;b</string>\n\t</array>\n"
			+ "\t<key>Java</key>\n\t<dict>\n"
			+ "\t\t<key>VMOptions</key>\n\t\t<string>-Xms64m -Xmx512m</string>\n"
			+ "\t\t<key>Properties</key>\n\t\t<dict>\n\t\t\t<key>apple.laf.useScreenMenuBar</key>\n"
			+ "\t\t\t<string>true</string>\n\t\t</dict>\n\t</dict>\n"
			+ "</dict>\n</plist>\n";

	@TempDir
	Path dir;

	private File write(String content) throws IOException {
		File file = dir.resolve("Info.plist").toFile();
		Files.writeString(file.toPath(), content);
		return file;
	}

	/**
	 * The cast throws ClassCastException if the value is not a PlistArray, which fails the test.
	 */
	private static List strings(Object array) {
		List list = new ArrayList();
		for (Iterator i = ((PlistArray) array).getIterator(); i.hasNext();) {
			list.add(i.next());
		}
		return list;
	}

	@Test
	void readsInfoPlistAndLargestXmx() throws IOException {
		File file = write(PLIST);
		PlistDict plist = PlistReader.readPlist(file);

		assertEquals("Tom & Jerry AB", plist.get("CFBundleName"));
		// The key appears only inside an XML comment, so it must not be read.
		assertNull(plist.get("Hidden"));
		assertEquals(LONG.replace("&amp;", "&"), plist.get("Long"));
		assertEquals(List.of("txt", "a<b"), strings(plist.get("CFBundleTypeExtensions")));
		PlistDict java = (PlistDict) plist.get("Java");
		// a single VMOptions string comes back as a one-element array
		assertEquals(List.of("-Xms64m -Xmx512m"), strings(java.get("VMOptions")));
		assertEquals("true", ((PlistDict) java.get("Properties")).get("apple.laf.useScreenMenuBar"));
		// findLargestXmx takes the file path and finds 512m inside the combined options string.
		assertEquals("512m", VmOptionsFile.findLargestXmx(file.getPath()));

		// With three options, 2g has to win over 1024m and 256m, so sizes are compared with their
		// units applied (2g is 2048m) rather than by their digits.
		write(PLIST.replace("<string>-Xms64m -Xmx512m</string>",
				"<array><string>-Xmx256m</string><string>-Xmx2g</string><string>-Xmx1024m</string></array>"));
		assertEquals("2g", VmOptionsFile.findLargestXmx(file.getPath()));
	}

	@Test
	void poppedSinkGetsTheBufferedText() throws IOException {
		// The empty reader gives the parser no input; only the writer's target handling is
		// exercised.
		final ParseBufferWriter buffer = new ParseBufferWriter(new InfoPlistParser(), new StringReader(""));
		final StringWriter sink = new StringWriter();
		buffer.pushTarget(sink);
		buffer.write("<b>text</b>");
		// The sink holds the text only after the pop, which shows the text written while the sink
		// was pushed reaches it at the latest when it is popped.
		buffer.popTarget();
		assertEquals("<b>text</b>", sink.toString());
	}

	@Test
	void malformedPlistFails() throws IOException {
		// Each variant comes from the valid sample, so the single change noted beside it is what
		// must make the parse fail.
		String[] bad = {
			PLIST.substring(0, PLIST.indexOf("<key>Java")), // elements still open
			PLIST.substring(0, PLIST.indexOf("VMOptions")), // end of input inside a tag
			PLIST.replace("<key>Java", "< key>Java"), // '<' that starts no markup
			PLIST.replace("Tom &amp;", "Tom &"), // unknown reference
			PLIST.replace("</array>", "</dict>"), // mismatched end tag
		};
		for (int i = 0; i < bad.length; i++) {
			File file = write(bad[i]);
			// The case index in the message identifies the variant that did not throw.
			assertThrows(IOException.class, () -> PlistReader.readPlist(file), "case " + i);
		}
	}
}
