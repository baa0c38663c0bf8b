/*
 * Tests the check that treats a bound port as a running application: a free port passes, a held
 * port brings up a question again and again until the socket is closed, and a Cancel answer or an
 * unattended run fails. Each test binds port 0 so the system picks a port, then hands that port
 * number to the action as its claimed port. The dialogs are answered in order by the thread that
 * Host.answer returns, and Host.click adds each dialog's text to the list that the test checks
 * afterwards.
 */
package com.fenmeria.install4j.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.fenmeria.stubs.StubContext;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 7: a taken port means the application runs; the user is asked until it is free or he cancels.
 */
class RunningApplicationCheckActionTest {

	@TempDir
	Path dir;

	private final RunningApplicationCheckAction action = new RunningApplicationCheckAction();

	@Test
	void freePortPasses() throws Exception {
		// Binding port 0 and closing it at once leaves a port number that nothing holds, so the
		// check finds the port free.
		final ServerSocket socket = new ServerSocket(0);
		socket.close();
		action.setClaimedPort(socket.getLocalPort());
		final InstallerContext context = Host.installer(dir.toFile());
		action.init(context);
		assertTrue(action.install(context));
	}

	@Test
	void takenPortAsksAgainUntilFree() throws Exception {
		// The socket stays open until the second answer closes it, so the first check sees the
		// port taken.
		final ServerSocket socket = new ServerSocket(0);
		action.setClaimedPort(socket.getLocalPort());
		final InstallerContext context = Host.installer(dir.toFile());
		final List<String> messages = new ArrayList<>();
		// OK while it still runs asks again; the second OK comes after it ended
		final Thread answers = Host.answer(Host.click("OK", messages), dialog -> {
			// ServerSocket.close throws a checked IOException, which this lambda cannot throw, so
			// it is wrapped in an unchecked exception.
			try {
				socket.close();
			}
			catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
			Host.click("OK", messages).accept(dialog);
		});
		assertTrue(action.install(context));
		// The bounded join keeps the test from hanging if a dialog never comes up.
		answers.join(5000);
		// Two texts: the first OK comes while the port is still held, so the question is asked
		// again, and the second OK comes after the socket was closed.
		assertEquals(2, messages.size());
		assertTrue(messages.get(0).contains("Demo is running. Close it, then click OK to go on with the installation."), messages.get(0));
	}

	@Test
	void cancelOrUnattendedFails() throws Exception {
		// Try-with-resources holds the port for both the uninstall check and the unattended check,
		// and releases it at the end.
		try (ServerSocket socket = new ServerSocket(0)) {
			action.setClaimedPort(socket.getLocalPort());
			// An uninstaller context makes the message end with the uninstallation wording checked
			// below.
			final UninstallerContext uninstaller = StubContext.createUninstallerContext(dir.toFile(), Host.VARIABLES, new HashMap());
			final List<String> messages = new ArrayList<>();
			final Thread answers = Host.answer(Host.click("Cancel", messages));
			assertFalse(action.uninstall(uninstaller));
			answers.join(5000);
			assertTrue(messages.get(0).contains("with the uninstallation."), messages.get(0));
			// unattended: no question, the check fails
			final InstallerContext unattended = Host.installer(dir.toFile());
			// Nothing answers here, so the check has to fail without showing a dialog.
			StubContext.of(unattended).setUnattended(true);
			assertFalse(action.install(unattended));
		}
	}
}
