/*
 * An installer screen that imports a license file chosen in an ImportLicensePanel. createComponent
 * builds the panel starting in the installation directory, and activated, on its first call only,
 * moves it to the parent of the shared license directory when that parent exists; activated
 * therefore needs createComponent to have run. next validates the entered path and copies the file
 * through the installer context, while an empty path is accepted and nothing is copied. The
 * imported flag and hasLicenseFile together keep the screen hidden once a license is in place.
 */
package com.fenmeria.install4j.licensing;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.io.FileUtils;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.fenmeria.modules.utils.system.SystemUtils;
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.AbstractInstallerOrUninstallerScreen;

import java.io.File;

import javax.swing.JComponent;

/**
 * Screen for importing a license file. If a license file has already been imported, the screen is hidden.
 * <p>The screen copies a license named {@code license.<extension>} to a shared license
 * directory found by {@link SystemUtils#getSharedLicenseDir}.
 * If no shared license directory can be found, the license file is copied to the
 * installation directory.</p>
 * <p>Methods {@link #isHidden()} and {@link #hasLicenseFile()} allow to check
 * if there already is an imported license file in the shared directory or
 * installation directory.</p>
 */
@OpenAPI
public class ImportLicenseScreen extends AbstractInstallerOrUninstallerScreen {
  private final static LocalizedStrings messages = 
          new LocalizedStrings(ImportLicenseScreen.class);

  private ImportLicensePanel licensePanel;
  /**
   * The default gives the target file name "license.lfk".
   */
  private String licenseFileExtension = "lfk";
  /**
   * Set only after a copy completes, so the screen stays hidden afterwards even before any file
   * check runs.
   */
  private boolean imported = false;
  
  @Override
  public JComponent createComponent() {
    // The product short name fills the panel's information text.
    String shortName = getInstallerContext().getCompilerVariable("sys.shortName");
    licensePanel = new ImportLicensePanel(shortName, 
        getContext().getInstallationDirectory(), 
        getLicenseFileExtension());
    return licensePanel;
  }
  
  @Override
  public String getTitle() {
    return messages.getString("ImportLicenseTitle");
  }

  @Override
  public String getSubTitle() {
    return messages.getString("ImportLicenseSubtitle");
  }
  
  @Override
  public boolean isFillVertical() {
    return false;
  }

  @Override
  public boolean isFillHorizontal() {
    return true;
  }

  @Override
  public boolean next() {
    boolean valid = validate();
    File file;
    // The copy happens only when validation passed and a path was entered; an empty path leaves
    // valid true and skips the import.
    if (valid && (file = licensePanel.getLicenseFile()) != null) {
      File target = targetLicenseFile();
      InstallHelper.logInfo(this, "Import license from '" + file + "' to '" + target + "'");
      try {
        // If the user cancels the copy, the exception is only printed, imported stays false and
        // next still returns valid, so the wizard advances.
        getInstallerContext().installFile(file, target);
        if (SystemUtils.isWindowsSystem()) {
          // Permissions are adjusted on the copied file only when running on Windows.
          FileUtils.grantPermissionsForAll(target, true);
        }
        imported  = true;
      }
      catch (UserCanceledException ex) {
        ex.printStackTrace();
      }
    }
    return valid;
  }

  public boolean previous() {
    // Going back runs the same check, so an unreadable entered path blocks both directions.
    return validate();
  }
  
  public boolean validate() {
    boolean valid = true;
    File file;
    if ((file = licensePanel.getLicenseFile()) != null) {
      // The assignment inside the test keeps the first failure: a directory or missing path fails
      // isFile and shows the not-found message without testing readability.
      if (!(valid = file.isFile())) {
        Util.showErrorMessage(messages.getString("ImportLicenseErrorFileNotFound"));
      }
      else if (!(valid = file.canRead())) {
        Util.showErrorMessage(messages.getString("ImportLicenseErrorFileReadOnly"));
      }
    }
    return valid;
  }
  
  @Override
  public boolean isCancelVisible() {
    return false;
  }

  @Override
  public boolean isHidden() {
    // The screen is hidden after an import in this run, when a license already exists, or when the
    // base class hides it.
    return imported || hasLicenseFile()  || super.isHidden();
  }

  public boolean hasLicenseFile() {
    // When no shared directory is found, targetLicenseFile returns the installation directory
    // file, so both tests look at the same file.
    return installDirLicenseFile().exists() || targetLicenseFile().exists();
  }
  
  private File sharedLicenseDir() {
    InstallerContext context = getInstallerContext();
    // Vendor, product and version from the context pick the shared directory; a null result makes
    // callers fall back to the installation directory.
    return SystemUtils.getSharedLicenseDir(InstallHelper.getVendorName(context), 
        InstallHelper.getProductName(context), 
        InstallHelper.getVersion(context));
  }
  
  private File targetLicenseFile() {
    File dir = sharedLicenseDir();
    if (dir != null) {
      // For example, a shared directory D gives the target D/license.lfk with the default
      // extension.
      return new File(dir, licenseFileName());
    }
    else {
      return installDirLicenseFile();
    }
  }
  
  private File installDirLicenseFile() {
    return new File(getInstallerContext().getInstallationDirectory(), licenseFileName());
  }

  private String licenseFileName() {
    return "license." + getLicenseFileExtension();
  }
  
  public String getLicenseFileExtension() {
    return licenseFileExtension;
  }
  
  public void setLicenseFileExtension(String licenseFileExtension) {
    this.licenseFileExtension = licenseFileExtension;
  }

  /**
   * Ensures the initial directory is applied once, so later activations do not undo the user's
   * browsing location.
   */
  private boolean initialDirectorySet = false;

  @Override
  public void activated() {
    super.activated();
    if (!initialDirectorySet) {
      initialDirectorySet = true;
      File initialDir;
      File sharedDir = sharedLicenseDir();
      // The parent is used because the shared directory itself may not exist yet; otherwise the
      // chooser starts in the installation directory.
      if (sharedDir != null && sharedDir.getParentFile().exists()) {
        initialDir = sharedDir.getParentFile();
      }
      else {
        initialDir = getContext().getInstallationDirectory();
      }
      licensePanel.setInitialDirectory(initialDir);
    }    
  }

}
