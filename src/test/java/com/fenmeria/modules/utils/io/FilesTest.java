/*
 * Exercises FileUtils and IOUtils on files in a per-test temporary folder: a tree is copied,
 * listed, compared line by line and deleted; class-path entries and relative paths are worked out;
 * and IOUtils reads text, pipes bytes and builds print streams and writers with a fixed line
 * separator. Each test sets up its own files, so they share no state.
 */
package com.fenmeria.modules.utils.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.util.memory.SimpleExit;

/**
 * Job 31: FileUtils and IOUtils.
 */
class FilesTest {

	@TempDir
	Path dir;

	@Test
	void copyCompareAndDeleteTree() throws Exception {
		Path src = dir.resolve("src");
		Files.createDirectories(src.resolve("sub"));
		Files.writeString(src.resolve("a.txt"), "one\n\ntwo\n");
		Files.writeString(src.resolve("sub/b.txt"), "b");
		File dst = dir.resolve("dst").toFile();
		// copyDir takes both folders as path strings and creates dst, which does not exist yet.
		FileUtils.copyDir(src.toString(), dst.getPath());

		// Two, for a.txt and sub/b.txt, so the listing goes into subfolders and leaves the folder
		// sub itself out.
		assertEquals(2, FileUtils.listAllFiles(dst).size());
		Files.writeString(dir.resolve("c.txt"), "one\ntwo\nthree\n");
		// empty lines are skipped; the first unmatched line is reported
		assertTrue(FileUtils.areTextFilesEqual(new File(dst, "a.txt"), src.resolve("a.txt").toFile()));
		// With a.txt read as one, two and c.txt as one, two, three, the only difference is c.txt's
		// extra line, reported as number 2 with "three" as its text.
		FileUtils.CompareTextFileResult result = FileUtils.compareTextFiles(new File(dst, "a.txt"), dir.resolve("c.txt").toFile());
		assertEquals(2, result.getMismatchLineNumber());
		assertEquals("three", result.getMismatchLine2());

		// Returns true once the whole tree, the subfolder included, is gone.
		assertTrue(FileUtils.deleteRecursively(dst));
		assertFalse(dst.exists());
	}

	@Test
	void classPathEntryIsTheFolderOrJarOfTheClass() throws Exception {
		for (Class c : new Class[] { SimpleExit.class, Test.class }) {
			// The expected entry comes from the class's code source and is made canonical like the
			// result; one class is from this project and one from the JUnit library.
			File expected = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			assertEquals(expected.getCanonicalFile(), FileUtils.getClassPathEntry(c));
		}
	}

	@Test
	void relativePathGoesUpOncePerBaseFolderLeft() throws Exception {
		Path file = Files.createDirectories(dir.resolve("a/b")).resolve("f.txt");
		Files.writeString(file, "f");
		File sibling = Files.createDirectories(dir.resolve("a/c")).toFile();
		// From a/c to a/b/f.txt the base has one folder, c, below the common a, so the path goes
		// up once.
		assertEquals(new File("../b/f.txt"), FileUtils.getRelativePath(file.toFile(), sibling));
		// a base ending in the separator has no folder left to go up from
		assertEquals("x/y", FileUtils.getRelativePath("/x/y", "/", "/"));
	}

	@Test
	void ioUtilsReadsLinesAndPipes() throws Exception {
		// Both the CRLF and the missing final line break come back as a single \n per line.
		assertEquals("a\nb\n", IOUtils.readString(new ByteArrayInputStream("a\r\nb".getBytes())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// pipe returns how many bytes it moved, and out must then hold all 3000.
		assertEquals(3000, IOUtils.pipe(new ByteArrayInputStream(new byte[3000]), out, 7));
		assertEquals(3000, out.size());
		out.reset();
		// The separator is passed in, so println writes \r\n on every platform; flush runs before
		// the buffer is read.
		PrintStream stream = IOUtils.createPrintStream(out, "\r\n");
		stream.println("a");
		stream.flush();
		StringWriter writer = new StringWriter();
		IOUtils.createPrintWriter(writer, "\r\n").println("a");
		assertEquals("a\r\n", out.toString());
		assertEquals("a\r\n", writer.toString());
	}
}
