/*
 * Checks thread dumps in two ways. A child JVM runs ThreadUtils.main in a temporary working
 * directory, and its xxx.txt is read back. In-process, latches arrange two threads so that one
 * holds a monitor while the other is blocked on it, and then the dump from
 * ThreadUtils.getThreadDump is split per thread.
 */
package com.fenmeria.modules.utils.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 23 (ThreadUtils.main writes xxx.txt) and job 30 (thread dumps with lock owners).
 */
class ThreadUtilsTest {

	@Test
	void mainWritesTheDumpToXxxTxt(@TempDir Path dir) throws Exception {
		// A separate JVM from the same java.home and class path, started in the temporary
		// directory so that the relative xxx.txt lands there.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ThreadUtils.class.getName()).directory(dir.toFile()).inheritIO().start();
		// waitFor gives false if the child is still running after 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String dump = Files.readString(dir.resolve("xxx.txt"));
		assertTrue(dump.startsWith("Full thread dump "), dump);
		assertTrue(dump.contains("\"main\" prio=5"), dump);
	}

	@Test
	void dumpShowsTheLockUnderItsOwnerAndTheWaiterWaitingOnIt() throws Exception {
		final Object lock = new Object();
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (lock) {
				held.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		}, "lock-holder");
		Thread waiter = new Thread(() -> {
			synchronized (lock) {
				lock.hashCode();
			}
		}, "lock-waiter");
		holder.start();
		// The waiter starts only once the holder owns the monitor, so it has to block.
		held.await();
		waiter.start();
		try {
			// Polls until the waiter is stuck entering the monitor, so the dump shows it waiting.
			while (waiter.getState() != Thread.State.BLOCKED) {
				Thread.sleep(10);
			}
			String dump = ThreadUtils.getThreadDump();
			// The monitor is named by its identity hash in lowercase hex without leading zeros, as
			// Integer.toHexString writes it.
			String name = "<" + Integer.toHexString(System.identityHashCode(lock)) + "> (a java.lang.Object)";
			assertTrue(section(dump, "lock-holder").contains("\t- locked " + name), dump);
			String waiting = section(dump, "lock-waiter");
			assertTrue(waiting.contains("\t- waiting on " + name), dump);
			assertFalse(waiting.contains("- locked"), dump);
		} finally {
			// Released in finally so both threads finish even when an assertion fails.
			release.countDown();
			holder.join();
			waiter.join();
		}
	}

	/** The lines of one thread in the dump, up to the blank line after them. */
	private static String section(String dump, String thread) {
		String nl = System.lineSeparator();
		// at a line start, not where a waiter names the owner
		int start = dump.indexOf(nl + "\"" + thread + "\"");
		assertTrue(start >= 0, dump);
		// Without a following blank line the section runs to the end of the dump.
		int end = dump.indexOf(nl + nl, start);
		return dump.substring(start, end < 0 ? dump.length() : end);
	}
}
