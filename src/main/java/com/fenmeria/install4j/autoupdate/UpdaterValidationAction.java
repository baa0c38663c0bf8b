package com.fenmeria.install4j.autoupdate;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.fenmeria.modules.utils.versioning.Version;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;

/**
 * Validates an updater to make sure it is valid for a certain version of the
 * target installation. A minimum version can be configured using the property
 * {@link #setMinVersion(String)}.
 */
@OpenAPI
public class UpdaterValidationAction extends AbstractInstallOrUninstallAction {
  private static LocalizedStrings messages = 
          new LocalizedStrings(UpdaterValidationAction.class); 

  /**
   * The result of validate becomes the result of this action.
   */
  public boolean install(InstallerContext context) {
    return validate(context, getMinVersion());
  }
  
  @Override
  public boolean uninstall(UninstallerContext context) {
    // Uninstalling needs no version check.
    return true;
  }
  
  /**
   * Validates a minimum version of an application to be updated. If the
   * validation fails, a user message will be shown.
   * 
   * @param context The context which contains the installation directory of the
   *        application to be updated.
   * @param minVersion The minimum version of an application to be updated. If
   *        the version of the application to be updated is less than this
   *        version, validation will fail.
   * @return Is the updater valid? This is the case if the installation
   *         directory of the target contains an application with a version
   *         equal or greater than the given minimum version.
   */
  public static boolean validate(Context context, String minVersion) {
    File previous = context.getInstallationDirectory();
    Version minVersionVer = new Version(minVersion);
    Version previousVersion = InstallHelper.readInstalledVersion(context);
    // Equal versions pass. With minVersion 3.5, an installed 3.5 or 3.6 is valid and 3.4 is not.
    boolean valid = !previousVersion.isLessThan(minVersionVer);
    InstallHelper.logInfo(UpdaterValidationAction.class, "Validating updater: minVersion=" 
            + minVersion + " previous=" + previousVersion + " valid=" + valid);
    if (!valid) {
      String line1 = messages.getStringWithArg("UpdaterVersionMinVersion", minVersion);
      String line2 = messages.getStringWithArgs("UpdaterVersionPrevious", new String[] {
                      previousVersion.toString(),
                      context.getCompilerVariable("sys.shortName"), 
                      previous.getAbsolutePath().replace('\\', '/')
              });
      
      // Both lines are shown in one dialog, separated by a newline.
      Util.showMessage(line1 + "\n" + line2);
    }
    return valid;
  }
   
  /**
   * Minimum version used when none is configured.
   */
  private String minVersion = "3.5";
  
  public String getMinVersion() {
    return minVersion;
  }
  
  public void setMinVersion(String minVersion) {
    this.minVersion = minVersion;
  }
    
}
