package com.fenmeria.install4j.xmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

/**
 * Job 18: the chosen -Xmx is written into etc/demo.conf and read back; a value that does not come
 * back is reported.
 */
class WriteXmxActionTest {

	private static final String CONF = "default_userdir=\"${HOME}/.demo/4.1\"\n"
			+ "default_options=\"-J-Xms64m -J-Xmx1024m -J-Dsun.java2d.noddraw=true\"\n";

	@TempDir
	File dir;

	private final DialogCloser dialogs = new DialogCloser();

	@AfterEach
	void stopClosing() {
		dialogs.stop();
	}

	/** Runs the action with the chosen xmx (null for none) on etc/demo.conf holding the text. */
	private boolean write(final String xmx, final String conf) throws IOException {
		new File(dir, "etc").mkdirs();
		Files.writeString(new File(dir, "etc/demo.conf").toPath(), conf);
		final InstallerContext context = Host.installer(dir);
		context.setVariable("fenmeria.xmx", xmx);
		final WriteXmxAction action = new WriteXmxAction();
		action.init(context);
		return action.install(context);
	}

	@Test
	void writesXmxIntoConf() throws IOException {
		assertTrue(write("1536M", CONF));
		assertEquals(CONF.replace("1024m", "1536M"), Files.readString(new File(dir, "etc/demo.conf").toPath()));
		assertEquals(List.of(), dialogs.texts);
	}

	@Test
	void withoutXmxLeavesConfAndWarnsWhenNotReadBack() throws IOException {
		assertFalse(write(null, CONF));
		assertEquals(CONF, Files.readString(new File(dir, "etc/demo.conf").toPath()));
		assertEquals(List.of(), dialogs.texts);
		// a conf without options takes no -Xmx
		assertTrue(write("1536M", "default_userdir=\"${HOME}/.demo/4.1\"\n"));
		assertEquals(List.of(ResourceBundle.getBundle("com.fenmeria.install4j.xmx.Bundle")
				.getString("WriteXmxError").replace("{0}", "1536M")), dialogs.texts);
	}
}
