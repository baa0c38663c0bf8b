package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This action parses and rewrites a .conf file. A relative file is resolved against the installation directory.
 * 
 */
@OpenAPI
public class PatchConfAction extends AbstractInstallOrUninstallAction {

  /**
   * This is the key of the entry whose value holds the default options.
   */
  public static final String DEFAULT_OPTIONS_KEY = "default_options";

  protected File confFile;

  protected String optionsToRemove;

  protected String optionsToAdd;

  public String getOptionsToAdd() {

    return this.optionsToAdd;

  }

  public void setOptionsToAdd(final String optionsToAdd) {

    this.optionsToAdd = optionsToAdd;

  }

  public String getOptionsToRemove() {

    return this.optionsToRemove;

  }

  public void setOptionsToRemove(final String optionsToRemove) {

    this.optionsToRemove = optionsToRemove;

  }

  public File getConfFile() {

    return this.confFile;

  }

  public void setConfFile(final File confFile) {

    this.confFile = confFile;

  }

  /**
   * @param context
   *        the current context
   * 
   * @return false if rewriting the file failed
   */
  @Override
  public boolean install(final InstallerContext context) {

    // confFile must be set, and the bean validator requires it. A relative path is replaced here
    // by its absolute form, so a later call skips this step.
    if (!this.confFile.isAbsolute()) {

      this.confFile = new File(InstallHelper.getCurrentInstallDir(context), this.confFile.getPath());

    }

    InstallHelper.logInfo(PatchConfAction.class, "Patch " + this.confFile + ": remove [" + this.optionsToRemove + "], add [" + this.optionsToAdd + "]");

    // Every line is written back with "\n", so "\r\n" endings become "\n" and the file always ends
    // with a newline.
    return rewriteLines(this.confFile, new DefaultOptionsTransformer(this), "\n");

  }

  /**
   * @param context
   *        the current context
   * 
   * @return always true
   */
  @Override
  public boolean uninstall(final UninstallerContext context) {

    return true;

  }

  /**
   * Copies the file to a <code>.bak</code> backup and rewrites it from the backup, passing each line that is not a
   * comment through the transformer.
   * 
   * @param file
   *        the file to rewrite
   * @param lineTransformer
   *        the transformer applied to non-comment lines
   * @param newLine
   *        the line separator to write
   * @return false if an error occurred
   */
  private static boolean rewriteLines(final File file, final LineTransformer lineTransformer, final String newLine) {

    // A file that is null, missing or not writable is left unchanged. An error is printed and
    // false is returned.
    boolean ok = true;

    if (file != null) {

      File f = file.getAbsoluteFile();

      if (f.exists() && f.canRead() && f.canWrite()) {

        BufferedReader in = null;

        PrintWriter out = null;

        // The backup is made first and read while the original is truncated and rewritten. A
        // previous .bak is overwritten, and the new one is kept afterwards.
        File backupFile = new File(f.getParent(), f.getName() + ".bak");

        try {

          copyFile(f, backupFile);

          in = new BufferedReader(new FileReader(backupFile));

          out = new PrintWriter(new FileOutputStream(f));

          String line = in.readLine();

          while (line != null) {

            // Lines whose first non-blank character is '#' pass through unchanged.
            if (!line.trim().startsWith("#")) {

              line = lineTransformer.transform(line);

            }

            out.print(line);

            out.print(newLine);

            line = in.readLine();

          }

        } catch (final Exception ex) {

          ex.printStackTrace();

          ok = false;

        } finally {

          // nur die stream-objekte die gesetzt sind werden geschlossen
          if (in != null) {

            try {

              in.close();

            } catch (final IOException e) {

              e.printStackTrace();

            }

          }

          if (out != null) {

            out.flush();

            out.close();

            // the original is truncated once out is open, so an error restores it from the backup
            if (!ok) {

              try {

                copyFile(backupFile, f);

              } catch (final IOException e) {

                e.printStackTrace();

              }

            }

          }

        }

      }
      else {

        InstallHelper.logInfo(PatchConfAction.class, "File not found or lacking write permissions: " + f);

      }

    }

    return ok;

  }

  /**
   * Every default option that starts with any prefix to remove is dropped, then all options to add
   * are appended. For example, defaults "-Xmx256m -Dfoo=1 -ea", remove "-Xmx -ea" and add "-Xmx1g"
   * give "-Dfoo=1 -Xmx1g". A null string holds no options, as the bean validator lets one of the
   * two be unset.
   */
  static String mergeOptions(final String defaultOptions, final String optionsToRemove, final String optionsToAdd) {

    String merged = "";

    String[] toRemove = splitTokens(optionsToRemove, ' ');

    String[] toAdd = splitTokens(optionsToAdd, ' ');

    String[] defaults = splitTokens(defaultOptions, ' ');

    for (String opt : defaults) {

      boolean keep = true;

      for (String prefix : toRemove) {

        // Matching is by prefix, so "-X" removes every option that starts with "-X".
        if (opt.startsWith(prefix)) {

          keep = false;

          break;

        }

      }

      if (keep) {

        merged += opt + " ";

      }

    }

    // Added options are appended even if an identical option is already kept. No duplicates are
    // removed.
    for (String added : toAdd) {

      merged += added + " ";

    }

    return merged.trim();

  }

  private static String[] splitTokens(final String value, final char sep) {

    List<String> parts = new ArrayList<>();

    // Only sep splits the string. Runs of sep yield no empty tokens, and trim removes other
    // whitespace at the ends of each token.
    StringTokenizer tokenizer = new StringTokenizer(value == null ? "" : value, sep + "");

    while (tokenizer.hasMoreTokens()) {

      String token = tokenizer.nextToken().trim();

      if (!token.isEmpty()) {

        parts.add(token);

      }

    }

    return parts.toArray(new String[parts.size()]);

  }

  private static void copyFile(final File fromFile, final File toFile) throws IOException {

    ensureParentDirectory(fromFile);

    ensureParentDirectory(toFile);

    FileChannel source = null;

    FileChannel destination = null;

    source = new FileInputStream(fromFile).getChannel();

    try {

      destination = new FileOutputStream(toFile).getChannel();

      // The copy starts at byte 0, so the backup mirrors the whole current file.
      source.transferTo(0, source.size(), destination);

    } finally {

      if (source != null) {

        try {

          source.close();

        } catch (IOException e) {

          // ignored
        }

      }

      if (destination != null) {

        try {

          destination.close();

        } catch (IOException e) {

          // ignored
        }

      }

    }

  }

  private static void ensureParentDirectory(final File file) {

    if (file != null) {

      File parent = file.getParentFile();

      if (parent != null && !parent.exists()) {

        parent.mkdirs();

      }

    }

  }

}
