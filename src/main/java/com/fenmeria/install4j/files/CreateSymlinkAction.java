/*
 * Creates a symbolic link on Unix-like systems during installation, and does nothing but report
 * success on Windows. execute maps the link path into the installation, works out the link target
 * either as an absolute destination path or as the configured path taken against the link's
 * directory, and fails if that target does not exist. Before the link is made, the link path is
 * backed up for rollback when an installer runs the action, and it is registered for uninstall
 * when removeOnUninstall is set. The getters expand installer variables, so execute works on
 * expanded paths.
 */
package com.fenmeria.install4j.files;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.unix.UnixFileSystem;
import com.install4j.runtime.beans.actions.SystemInstallOrUninstallAction;
import com.install4j.runtime.beans.actions.files.BackupFileForRollbackAction;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.fileinst.FileInstaller;

import java.io.File;

/**
 * Creates a symbolic link.
 */
@OpenAPI
public class CreateSymlinkAction extends SystemInstallOrUninstallAction implements InstallAction, UninstallAction {
  private File file;
  private File linkFile;
  private boolean           resolve;
  /**
   * Defaults to true, so a link is removed on uninstall unless this is turned off.
   */
  private boolean removeOnUninstall = true;

  public File getFile() {
    // Variables are expanded on every call while the field keeps the raw configured value.
    return replaceVariables(file);
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getLinkFile() {
    return replaceVariables(linkFile);
  }

  public void setLinkFile(File linkFile) {
    this.linkFile = linkFile;
  }

  /**
   * Resolve and use the absolute path of the link target or use the path
   * relative to the link directory?
   */
  public boolean isResolve() {
    return resolve;
  }

  /**
   * @see #isResolve()
   */
  public void setResolve(boolean resolve) {
    this.resolve = resolve;
  }

  /**
   * Should the symlink be removed on uninstall?
   */
  public boolean isRemoveOnUninstall() {
    return removeOnUninstall;
  }

  /**
   * @see #isRemoveOnUninstall()
   */
  public void setRemoveOnUninstall(boolean removeOnUninstall) {
    this.removeOnUninstall = removeOnUninstall;
  }
  
  @Override
  public boolean execute(Context context) {
    try
    {
      // On Windows no link is made, and returning true lets the installation go on.
      if (InstallerUtil.isWindows()) return true;

      File              lnk;

      lnk=context.getDestinationFile(getLinkFile()).getAbsoluteFile();
      if (lnk==null)
      {
        return false;
      }
      File              file;

      // With resolve the target becomes an absolute destination path; without it the configured
      // path is kept as written, for example "../lib/app.jar", and stored in the link verbatim.
      file=resolve ? context.getDestinationFile(getFile()).getAbsoluteFile()
                   : getFile();
      // Example: link /opt/app/bin/app with unresolved target ../lib/app.jar is checked as
      // /opt/app/bin/../lib/app.jar.
      File              target;

      // A relative target is checked against the directory of the link
      target=resolve ? file.getAbsoluteFile()
                    : (file.isAbsolute() ? file
                      : new File(lnk.getParentFile(),file.getPath()));
      // A missing target is logged with all three paths and returns false before any rollback or
      // uninstall registration happens.
      if ((file==null) || !target.exists())
      {
        InstallHelper.logError(CreateSymlinkAction.class,
            "Link target does not exist: "+target+" (target: "+file+", link: "+lnk+")");
        return false;
      }
      if (context instanceof InstallerContext)
      {
        BackupFileForRollbackAction rollback;

        // The backup action is run at once and then added as a rollback action, so it takes part
        // in rolling back this action.
        rollback = new BackupFileForRollbackAction(lnk, true, true);
        rollback.install((InstallerContext)context);
        addRollbackAction(rollback);
      }
      if (removeOnUninstall)
      {
        // Registering the link path with the file installer makes the uninstaller delete the link.
        FileInstaller.getInstance().registerUninstallFile(lnk);
      }
      InstallHelper.logInfo(CreateSymlinkAction.class,
            "ln -s "+file.getPath()+" "+lnk.getPath());
      // The link stores file.getPath(), so an unresolved relative path is later resolved by the
      // system against the link's directory, matching the existence check above.
      return UnixFileSystem.createLink(
                          file.getPath(),
                          lnk);
    }
    catch (Exception ex)
    {
      // Any failure is logged and rethrown unchecked to the caller rather than returned as false.
      InstallHelper.logError(file, ex.getMessage());
      throw new RuntimeException(ex);
    }
  }
}
