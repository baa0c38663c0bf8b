/*
 * Tests PatchConfAction on .conf files in the temp installation folder. patch() sets the conf
 * path, the options to remove and one fixed option to add, then runs the action. The tests check
 * the rewritten default_options lines, the .bak copy of the original, the quoting of an unquoted
 * value, a missing file that is left alone, and a null remove list that only appends.
 */
package com.fenmeria.install4j.workarounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

/**
 * Job 11: default_options in a .conf is rewritten and the original kept as .bak (the merge rule
 * itself is PatchConfMergeOptionsTest's).
 */
class PatchConfActionTest {

	@TempDir
	File dir;

	private boolean patch(final String confFile, final String optionsToRemove) throws Exception {
		final InstallerContext context = Host.installer(dir);
		final PatchConfAction action = new PatchConfAction();
		// A relative path is resolved against the installation folder: "etc/demo.conf" points to
		// the file created under dir.
		action.setConfFile(new File(confFile));
		action.setOptionsToRemove(optionsToRemove);
		action.setOptionsToAdd("-J-Dawt.useSystemAAFontSettings=on");
		action.init(context);
		return action.install(context);
	}

	@Test
	void defaultOptionsAreRewrittenAndTheOriginalKeptAsBak() throws Exception {
		// The original mixes CRLF endings, indentation, a commented key and a "key = value" line,
		// and has no final newline, so each rewrite rule is exercised.
		final String original = "  # default_options=\"-J-Dsun.java2d.noddraw=true\"\r\n"
				+ "  default_options= \"--branding demo -J-Dsun.java2d.noddraw=true -J-Xmx512m\"\r\n"
				+ "default_options = \"-J-Dsun.java2d.d3d=false\"\r\n"
				+ "  jdkhome=\"/opt/jdk\"";
		final File conf = new File(dir, "etc/demo.conf");
		conf.getParentFile().mkdirs();
		Files.writeString(conf.toPath(), original);
		// The prefix -J-Dsun.java2d drops -J-Dsun.java2d.noddraw=true, keeps --branding demo and
		// -J-Xmx512m, and appends the added option.
		assertTrue(patch("etc/demo.conf", "-J-Dsun.java2d"));
		// comments pass unchanged, other lines are trimmed, "key = value" is not the key, "\n" ends every line
		assertEquals("  # default_options=\"-J-Dsun.java2d.noddraw=true\"\n"
				+ "default_options=\"--branding demo -J-Xmx512m -J-Dawt.useSystemAAFontSettings=on\"\n"
				+ "default_options = \"-J-Dsun.java2d.d3d=false\"\n"
				+ "jdkhome=\"/opt/jdk\"\n", Files.readString(conf.toPath()));
		// The .bak file holds the text exactly as it was written, CRLF endings included.
		assertEquals(original, Files.readString(new File(dir, "etc/demo.conf.bak").toPath()));
	}

	@Test
	void unquotedValueIsQuotedAndMissingFileIsLeftAlone() throws Exception {
		final File conf = new File(dir, "demo.conf");
		Files.writeString(conf.toPath(), "default_options=-J-Dsun.java2d.x=1 -ea\n");
		assertTrue(patch(conf.getPath(), "-J-Dsun.java2d"));
		// -J-Dsun.java2d.x=1 is dropped, -ea is kept, the added option is appended, and the new
		// value is quoted.
		assertEquals("default_options=\"-ea -J-Dawt.useSystemAAFontSettings=on\"\n", Files.readString(conf.toPath()));

		// A missing conf file still counts as success, and no "etc" folder is created for it.
		assertTrue(patch("etc/missing.conf", "-J-Dsun.java2d"));
		assertFalse(new File(dir, "etc").exists());
	}

	@Test
	void unsetOptionsToRemoveOnlyAdds() throws Exception {
		final File conf = new File(dir, "demo.conf");
		Files.writeString(conf.toPath(), "default_options=\"-J-Xmx512m\"\njdkhome=/opt/jdk\n");
		// the bean validator takes a bean with only the options to add set
		assertTrue(patch(conf.getPath(), null));
		assertEquals("default_options=\"-J-Xmx512m -J-Dawt.useSystemAAFontSettings=on\"\njdkhome=/opt/jdk\n", Files.readString(conf.toPath()));
	}
}
