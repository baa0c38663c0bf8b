/*
 * Turns bytes written to a PrintStream into INFO records on a Logger, one record per complete
 * line. Each write adds text to a shared buffer and schedules a flush task on a single static
 * RequestProcessor; the task's run takes complete lines out of the buffer, and any partial line
 * stays for a later run.
 */
package com.fenmeria.modules.utils.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

public final class LoggingPrintStream extends PrintStream implements Runnable {

	private Logger logger;

	private StringBuffer buffer = new StringBuffer();

	private static RequestProcessor flushScheduler = new RequestProcessor("StdErr Flush");

	private RequestProcessor.Task flushTask;

	public LoggingPrintStream(Logger logger) {
		super(new ByteArrayOutputStream());
		// The task is created in its finished state, so flush() does not wait on a run that was
		// never scheduled.
		this.flushTask = flushScheduler.create(this, true);
		this.logger = logger;
	}

	public final void write(byte[] buf, int off, int len) {
		// Once the scheduler is shut down, output is dropped, not kept for later.
		if (flushScheduler.isShutdown()) {
			return;
		}
		// Decodes the bytes with the platform default charset.
		buffer.append(new String(buf, off, len));
		scheduleFlush();
	}

	public final void write(byte[] b) {
		write(b, 0, b.length);
	}

	public final void write(int b) {
		if (flushScheduler.isShutdown()) {
			return;
		}
		buffer.append((char) b);
		scheduleFlush();
	}

	public final void flush() {
		try {
			// Waits at most 500 ms for a pending run to drain the buffer, then flushes the
			// underlying stream.
			flushTask.waitFinished(500L);
		} catch (InterruptedException ex) {
		}
		super.flush();
	}

	private void scheduleFlush() {
		flushTask.schedule(100);
	}

	public final void run() {
		while (true) {
			String s;
			synchronized (buffer) {
				// With a buffer holding "ab\ncd", this logs "ab\n" and leaves "cd" until a later
				// newline arrives.
				int index = buffer.indexOf("\n");
				if (index < 0) {
					return;
				}

				if (index == 0) {
					buffer.delete(0, 1);
					s = "\n";
				} else {
					s = buffer.substring(0, index + 1);
					buffer.delete(0, index + 1);
				}
			}

			// Logs outside the lock, so writers can keep adding to the buffer while the record is
			// published.
			logger.log(Level.INFO, s);
		}
	}
}
