/*
 * Produces text thread dumps made of a quoted name line per thread, its stack frames, and
 * waiting-on and locked lines. collectThreadInfo takes a ThreadMXBean snapshot and fills three
 * structures keyed by thread id: the ThreadInfo, the formatted name of the lock the thread waits
 * on, and, in a LockOwnerMap, lock names filed under the id of their owner. dumpThreadInfo prints
 * one thread from those structures, and dumpAllThreads prints the chosen thread first and every
 * other thread after it. The PrintStream and String entry points wrap their targets in a
 * PrintWriter. SelfDisposingRunnable lets a task be released once it has run.
 */
package com.fenmeria.modules.utils.system;

import com.fenmeria.install4j.environment.LockOwnerMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * Wraps a Runnable into another Runnable object that does not keep a strong
	 * reference to the original object when it has been run.
	 *
	 * @param r a runnable that may keep strong references
	 *
	 * @return a runnable that does not have the drawback of <code>r</code>
	 */
	public static Runnable wrapAsSelfDisposingRunnable(Runnable r) {
		return new SelfDisposingRunnable(r);
	}

	public static Thread[] getAllThreads() {
		final Map threadTraces = Thread.getAllStackTraces();
		Set currentSet = threadTraces.keySet();
		return (Thread[]) currentSet.toArray(new Thread[currentSet.size()]);
	}

	public static String getThreadDump() {
		return getThreadDump(Thread.currentThread());
	}

	/**
	 * dumpThreadInfo flushes its PrintWriter after each thread, which pushes the text through the
	 * PrintStream into the byte buffer before toString reads it.
	 */
	public static String getThreadDump(Thread aThread) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ThreadUtils.dumpAllThreads(aThread, new PrintStream(out));
		return out.toString();

	}

	public static void dumpAllThreads(PrintStream out) {
		dumpAllThreads(new PrintWriter(out));
	}

	public static void dumpAllThreads(PrintWriter out) {
		dumpAllThreads(Thread.currentThread(), out);
	}

	public static void dumpAllThreads(Thread aThread, PrintStream out) {
		dumpAllThreads(aThread, new PrintWriter(out));
	}

	/**
	 * The same thread array feeds collectThreadInfo and the loop, so every printed thread has its
	 * info from one pass. A null aThread prints nothing first, and all threads follow.
	 */
	public static void dumpAllThreads(Thread aThread, PrintWriter out) {
		out.println("Full thread dump " + SystemUtils.getJavaVersion() + ":");
		out.println();
		final Thread[] allThreads = getAllThreads();

		final Map<Long, ThreadInfo> threadInfos = new HashMap<Long, ThreadInfo>();
		final Map<Long, String> lockNames = new HashMap<Long, String>();
		final LockOwnerMap lockOwners = new LockOwnerMap();
		collectThreadInfo(allThreads, threadInfos, lockNames, lockOwners);

		dumpThreadInfo(aThread, out, threadInfos, lockNames, lockOwners);
		out.println();
		for (int i = 0; i < allThreads.length; i++) {
			if (allThreads[i] != aThread) {
				dumpThreadInfo(allThreads[i], out, threadInfos, lockNames, lockOwners);
				out.println();
			}
		}
	}

	public static void dumpThread(Thread thread, PrintStream out) {
		dumpThread(thread, new PrintWriter(out));
	}

	public static void dumpThread(Thread thread, PrintWriter out) {
		final Map<Long, ThreadInfo> threadInfos = new HashMap<Long, ThreadInfo>();
		final Map<Long, String> lockNames = new HashMap<Long, String>();
		final LockOwnerMap lockOwners = new LockOwnerMap();
		// Passing null collects every live thread rather than just this one, because the locks
		// this thread holds are recorded from the threads waiting on them.
		collectThreadInfo(null, threadInfos, lockNames, lockOwners);

		dumpThreadInfo(thread, out, threadInfos, lockNames, lockOwners);
	}

	private static void dumpThreadInfo(Thread t, PrintWriter out, Map threadInfos, Map lockNames, LockOwnerMap lockOwners) {
		if (t == null) {
			return;
		}
		out.print("\"" + t.getName() + "\"");
		if (t.isDaemon()) {
			out.print(" deamon");
		}
		out.print(" prio=" + t.getPriority());
		long id = t != null ? t.getId() : -1;
		if (id >= 0) {
			out.print(" id=" + id);
		}
		if (t.getThreadGroup() != null) {
			out.print(" group=" + t.getThreadGroup().getName());
		}
		ThreadInfo info;
		if (t != null && (info = (ThreadInfo) threadInfos.get(id)) != null) {
			out.print(info.toString().trim());
		}
		out.println();

		Collection ourLocks = null;
		String lockName = (String) lockNames.get(new Long(id));
		try {
			final StackTraceElement[] ste;
			Thread currentThread = Thread.currentThread();
			if (t != null) {
				ste = t.getStackTrace();
			} else {

				if (currentThread == t) {
					ste = new Throwable().getStackTrace();
				} else {
					ste = null;
				}
			}
			if (ste != null) {
				// for the current thread the frames of the dump methods are skipped
				int skip = 0;
				// Only method names are matched. When called through SystemUtils.getThreadDump(),
				// the leading run of frames named getStackTrace, dumpThreadInfo, dumpAllThreads or
				// getThreadDump is skipped, including the SystemUtils frame, so the first printed
				// frame is its caller.
				while (currentThread == t && skip < ste.length && ste[skip].getMethodName()
						.matches("getStackTrace|dumpThreadInfo|dumpThread|dumpAllThreads|getThreadDump")) {
					skip++;
				}
				for (int i = 0; i < ste.length; i++) {
					// Drops the leading frames of getStackTrace and the dump methods when dumping the
					// calling thread, however many the caller went through.
					if (i >= skip) {
						// Tied to index 1, so the line sits between frames 0 and 1. When more than
						// one leading frame is skipped, the line is not printed.
						if (lockName != null && i == 1) {
							out.println("\t- waiting on " + lockName);
						}
						out.println("\tat " + ste[i]);
					}
				}
			}
		} catch (Throwable t2) {
			// ignore
		}
		// Lists the locks recorded under this thread's id: those that other threads wait on with
		// this thread as owner, plus any this thread waits on whose owner id was -1.
		Collection c = (Collection) lockOwners.get(new Long(id));
		if (c != null && !c.isEmpty()) {
			for (Iterator i = c.iterator(); i.hasNext();) {
				String name = (String) i.next();
				out.println("\t- locked " + name);
			}
		}
		out.flush();
	}

	/**
	 * A null array means all live threads. Failures from the management bean are swallowed,
	 * leaving whatever entries were added before the failure.
	 */
	private static void collectThreadInfo(Thread[] threads, Map threadInfos, Map lockNames, LockOwnerMap lockOwners) {
		if (threads == null) {
			threads = getAllThreads();
		}
		try {
			final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			for (int i = 0; i < threads.length; i++) {
				long id = threads[i].getId();
				ThreadInfo info = bean.getThreadInfo(id);
				threadInfos.put(new Long(id), info);

				String lockName;
				// A thread that ended since the snapshot has no info and no lock.
				if (info != null && (lockName = info.getLockName()) != null) {
					lockName = formatLockName(lockName);
					lockNames.put(new Long(id), lockName);
					long ownerId = info.getLockOwnerId();
					// -1 means no owner; the lock is then filed under the waiting thread's own id.
					if (ownerId == -1) {
						ownerId = id;
					}
					lockOwners.put(new Long(ownerId), lockName);
				} else {
					// ignore
				}
			}
		} catch (Throwable t) {
			// whatever happens ignore
		}
	}

	/**
	 * Splits at the first '@' when it is neither the first nor the last character:
	 * "java.lang.Object@abc" becomes "<abc> (a java.lang.Object)". Other names pass unchanged.
	 */
	private static String formatLockName(String lockName) {
		int ix;
		if ((ix = lockName.indexOf("@")) > 0 && ix < (lockName.length() - 1)) {
			String className = lockName.substring(0, ix);
			String identity = lockName.substring(ix + 1);
			lockName = "<" + identity + ">" + " (a " + className + ")";
		}
		return lockName;
	}

	/**
	 * Writes a dump of all threads to xxx.txt in the working directory. The text reaches the file
	 * because dumpThreadInfo flushes the PrintWriter, and the close in finally covers the error
	 * path.
	 */
	public static void main(String[] args) {
		FileWriter fw = null;
		try {
			File dumpFile = new File("xxx.txt");

			fw = new FileWriter(dumpFile);
			PrintWriter p = new PrintWriter(fw);

			dumpAllThreads(p);
			fw.close();
		} catch (IOException ex) {
			Logger.getLogger(ThreadUtils.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(ThreadUtils.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	static class SelfDisposingRunnable implements Runnable {
		private Runnable runnable;

		SelfDisposingRunnable(Runnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void run() {
			// The reference is cleared in finally, even when the task throws, so a second run does
			// nothing and the task can be garbage collected while the wrapper is still held.
			if (this.runnable != null)
				try {
					this.runnable.run();
				} finally {
					this.runnable = null;
				}
		}
	}
}
