/*
 * Extends the Swing file chooser so that a selection is checked before the dialog closes and the
 * active filter follows the typed file name. approveSelection sends files through
 * validateSelection. For open dialogs this needs an existing, readable file; for save dialogs it
 * may add the filter's extension, checks write access and asks before overwriting. showDialog
 * returns the returnValue field that approve and cancel set, not the superclass result. Filters
 * are kept unique by description, and setChoosableFileFilters, setFileFilter and switchFileFilter
 * share the updatingFilters flag so a bulk replace switches filter once and, in save dialogs,
 * rewrites the typed extension.
 */
package com.fenmeria.modules.uiutils.swing;

import com.fenmeria.modules.utils.io.ExtensionFileFilter;
import com.fenmeria.modules.utils.logging.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class JFileChooser
  extends javax.swing.JFileChooser
{
  /**
   * Smallest size given to every dialog built by createDialog, 500 by 250 pixels.
   */
  private static final Dimension minimumSize = new Dimension(500, 250);
  /**
   * When false, approving a directory only navigates into it instead of closing the dialog.
   */
  private boolean approveDirectories = false;
  /**
   * Set while setChoosableFileFilters rebuilds the list, so that setFileFilter ignores the
   * intermediate filter changes.
   */
  private boolean updatingFilters = false;
  /**
   * Result handed back by showDialog; showDialog resets it to CANCEL_OPTION before opening, and
   * only a passing approveSelection or cancelSelection changes it.
   */
  private int returnValue = -1;

  public JFileChooser()
  {
    this.initChooser();
  }

  public JFileChooser(File currentDirectory)
  {
    super(currentDirectory);
    this.initChooser();
  }

  public JFileChooser(File currentDirectory, FileSystemView fsv)
  {
    super(currentDirectory, fsv);
    this.initChooser();
  }

  public JFileChooser(FileSystemView fsv)
  {
    super(fsv);
    this.initChooser();
  }

  public JFileChooser(String currentDirectoryPath)
  {
    super(currentDirectoryPath);
    initChooser();
  }

  public JFileChooser(String currentDirectoryPath, FileSystemView fsv)
  {
    super(currentDirectoryPath, fsv);
    initChooser();
  }

  /**
   * Adds the accept-all filter through the overriding addChoosableFileFilter so it takes part in
   * description-based deduplication, and forces single selection, which retargetFileName requires.
   */
  private void initChooser() {
    if (this.isAcceptAllFileFilterUsed()) {
      this.addChoosableFileFilter(this.getAcceptAllFileFilter());
    }
    setMultiSelectionEnabled(false);
  }

  @Override
  public void approveSelection()
  {
    if (this.getSelectedFile() != null) {
      Log.FINE.log(
        "approved file: path=" + this.getSelectedFile().getAbsolutePath() + " name=<" + this.getSelectedFile().getName() + ">");
      // A directory becomes the new current directory; it closes the dialog only when
      // approveDirectories is true, and then skips validateSelection.
      if (this.getSelectedFile().isDirectory()) {
        setCurrentDirectory(this.getSelectedFile());
        if (!this.isApproveDirectories()) {
          return;
        }
      }
      else if (this.getSelectedFile().getName().equals("")) {
        // An empty file name is treated as a cancel, so showDialog returns CANCEL_OPTION.
        cancelSelection();
        return;
      }
      else if (!this.validateSelection()) {
        return;
      }

      // APPROVE_OPTION is recorded before calling super because showDialog returns this field, not
      // the superclass result.
      this.returnValue = APPROVE_OPTION;
      super.approveSelection();
    }
  }

  /**
   * Lets subclasses close the dialog without the directory and validation checks; returnValue is
   * left as it is, so showDialog reports whatever it last held.
   */
  protected final void superApproveSelection()
  {
    super.approveSelection();
  }

  @Override
  public void cancelSelection() {
    this.returnValue = CANCEL_OPTION;
    super.cancelSelection();
  }

  @Override
  public int showDialog(Component parent, String approveButtonText)
  {
    // Defaulting to cancel means any close that does not pass approveSelection reports
    // CANCEL_OPTION.
    this.returnValue = CANCEL_OPTION;
    super.showDialog(parent, approveButtonText);
    return this.returnValue;
  }

  @Override
  protected JDialog createDialog(Component parent) {
    JDialog dialog = super.createDialog(parent);
    dialog.setMinimumSize(minimumSize);
    return dialog;
  }

  private boolean validateSelection() {
    // Open dialogs reject a file that exists but cannot be read, with an error box, and silently
    // reject one that does not exist.
    if (this.getDialogType() == OPEN_DIALOG) {
      if (this.getSelectedFile().exists() && !this.getSelectedFile().canRead()) {
        JOptionPane.showMessageDialog(this, 
          this.getSelectedFile().getAbsolutePath() + " \n This file is read protected! ", 
          "Error - File can not be read", 
          JOptionPane.ERROR_MESSAGE);
        return false;
      }

      return this.getSelectedFile().exists();
    }
    if (this.getDialogType() == SAVE_DIALOG) {
      File selectedFile = this.getSelectedFile();
      // A save name with no dot, or ending in a dot, gets the first extension of the current
      // ExtensionFileFilter appended; with a first extension of ".csv", both "data" and "data."
      // become "data.csv" in the same folder.
      if (selectedFile.getName().indexOf(".") < 0 || 
        selectedFile.getName().endsWith(".")) {
        javax.swing.filechooser.FileFilter fileFilter = this.getFileFilter();
        if ((fileFilter instanceof ExtensionFileFilter)) {
          ExtensionFileFilter extensionFileFilter = (ExtensionFileFilter)fileFilter;
          String extension = (String)extensionFileFilter.getExtensions().
            get(0);
          String filename = selectedFile.getName();
          if (filename.endsWith(".")) {
            filename = filename.substring(0, filename.length() - 1);
          }
          File newFile = new File(selectedFile.getParentFile().getAbsoluteFile(), 
            filename + extension);
          this.setSelectedFile(newFile);
        }
      }

      // The parent folder must be writable even for an existing file; an existing file must then
      // itself be writable, and the user must confirm the overwrite.
      if (!this.getSelectedFile().getParentFile().canWrite()) {
        JOptionPane.showMessageDialog(this, 
          this.getSelectedFile().getParentFile().getAbsolutePath() + 
          " \n This folder is write protected!  \n Please use another folder.", 
          "Error - Folder is write protected", 
          JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if (this.getSelectedFile().exists()) {
        if (!this.getSelectedFile().canWrite()) {
          JOptionPane.showMessageDialog(this, 
            this.getSelectedFile().getAbsoluteFile() + 
            " \n This file already exists and is write protected!  \n Please use another file name.", 
            "Error - File is write protected", 
            JOptionPane.ERROR_MESSAGE);
          return false;
        }

        return 
          JOptionPane.showConfirmDialog(this, 
          "Overwrite existing file?", 
          "Confirm", 
          JOptionPane.YES_NO_OPTION, 
          JOptionPane.QUESTION_MESSAGE) == 
          JOptionPane.YES_OPTION;
      }

      return true;
    }

    // Dialog types other than open and save pass without checks.
    return true;
  }

  /**
   * Replaces all choosable filters and picks the active one: the filter equal to the current one
   * if the list has it, otherwise the first. If that choice rejects the typed name resolved
   * against the current directory, the first listed filter that accepts it is used instead, and an
   * empty list falls back to the accept-all filter.
   */
  public void setChoosableFileFilters(List choosableFilters, boolean useAcceptAllFileFilter)
  {
    try {
      this.updatingFilters = true;
      javax.swing.filechooser.FileFilter currentFilter = this.getFileFilter();
      super.setFileFilter(null);
      this.resetChoosableFileFilters();
      setAcceptAllFileFilterUsed(useAcceptAllFileFilter);
      for (Iterator it = choosableFilters.iterator(); it.hasNext();) {
        javax.swing.filechooser.FileFilter fileFilter = 
          (javax.swing.filechooser.FileFilter)it.next();
        this.addChoosableFileFilter(fileFilter);
      }
      javax.swing.filechooser.FileFilter newFilter = null;
      if (!choosableFilters.isEmpty()) {
        newFilter = (javax.swing.filechooser.FileFilter)choosableFilters.get(0);
        if (currentFilter != null) {
          for (Iterator it = choosableFilters.iterator(); it.hasNext();) {
            javax.swing.filechooser.FileFilter fileFilter = 
              (javax.swing.filechooser.FileFilter)it.next();
            if (!fileFilter.equals(currentFilter))
              continue;
            newFilter = fileFilter;
            break;
          }

        }

        String typedFileName = this.getTypedFileName();
        File file = new File(this.getCurrentDirectory(), typedFileName);
        if (!newFilter.accept(file)) {
          for (Iterator it = choosableFilters.iterator(); it.hasNext();) {
            javax.swing.filechooser.FileFilter fileFilter = 
              (javax.swing.filechooser.FileFilter)it.next();
            if (!fileFilter.accept(file))
              continue;
            newFilter = fileFilter;
            break;
          }

        }

      }

      if (newFilter == null) {
        newFilter = this.getAcceptAllFileFilter();
      }
      // Cleared before the switch, and again in finally if anything throws, so later setFileFilter
      // calls are never left ignored.
      this.updatingFilters = false;
      this.switchFileFilter(currentFilter, newFilter);
    }
    finally {
      this.updatingFilters = false;
    }
  }

  private void switchFileFilter(javax.swing.filechooser.FileFilter oldFilter, javax.swing.filechooser.FileFilter newFilter) {
    String typedFileName = this.getTypedFileName();
    
    // Only save dialogs rewrite the typed name's extension; open dialogs keep the name as typed.
    if(this.getDialogType() == JFileChooser.SAVE_DIALOG){
      typedFileName = this.retargetFileName(typedFileName, oldFilter, newFilter);
    }
    
    // The super call applies the filter without re-entering the override.
    super.setFileFilter(newFilter);
    this.refreshSelection(typedFileName);
  }

  @Override
  public void setFileFilter(javax.swing.filechooser.FileFilter filter) {
    javax.swing.filechooser.FileFilter currentFilter = this.getFileFilter();
    // Setting the filter that is already active does nothing, and while updatingFilters is set,
    // changes are dropped rather than deferred.
    if (currentFilter != filter) {
      if (!this.updatingFilters) {
        switchFileFilter(currentFilter, filter);
      }
    }
  }

  /**
   * Prefers the text in the BasicFileChooserUI name field, which may hold a name not yet selected,
   * else the selected file's name; returns an empty string instead of null.
   */
  private String getTypedFileName() {
    String typedFileName = null;
    if (this.getUI() instanceof BasicFileChooserUI) {
      typedFileName = ((BasicFileChooserUI)this.getUI()).getFileName();
    }
    else {
      File selectedFile = this.getSelectedFile();
      if (selectedFile != null) {
        typedFileName = selectedFile.getName();
      }
    }
    if (typedFileName == null) {
      typedFileName = "";
    }
    return typedFileName;
  }

  private String retargetFileName(String typedFileName, javax.swing.filechooser.FileFilter oldFilter, javax.swing.filechooser.FileFilter newFilter)
  {
    // A null name falls back to the current selection; otherwise the name is resolved against the
    // current directory so the filters can test it.
    File selectedFile = typedFileName == null ? this.getSelectedFile() : new File(this.getCurrentDirectory(), 
      typedFileName);
    
    // The name is rewritten only when a visible single-selection chooser with the basic UI moves
    // between two different extension filters, and the old filter accepts the file while the new
    // one rejects it.
    if (this.isVisible() && 
      typedFileName != null && 
      typedFileName.length() > 0 && 
      newFilter != null && 
      oldFilter != null && 
      newFilter instanceof ExtensionFileFilter && 
      oldFilter instanceof ExtensionFileFilter && 
      !newFilter.equals(oldFilter) && 
      this.getUI() instanceof BasicFileChooserUI && 
      !isMultiSelectionEnabled() && 
      selectedFile != null && 
      oldFilter.accept(selectedFile) && 
      !newFilter.accept(selectedFile)) {
      ExtensionFileFilter oldExtensionFilter = (ExtensionFileFilter)oldFilter;
      ExtensionFileFilter newExtensionFilter = (ExtensionFileFilter)newFilter;

      // replace the old filter's extension by the first extension of the new filter
      for (Iterator it = oldExtensionFilter.getExtensions().iterator(); it.hasNext(); ) {
        String fileName = null;
        String extension = (String)it.next();
        // The first old extension the name ends with is cut at its last occurrence; "data.csv"
        // moving from [".csv"] to [".txt", ".log"] gives "data.txt", and if the new filter lists
        // no extensions, the bare "data" is returned.
        if (typedFileName.endsWith(extension)) {
          fileName = typedFileName.substring(0, 
            typedFileName.lastIndexOf(extension));
          List newExtensions = newExtensionFilter.getExtensions();
          if (!newExtensions.isEmpty()) {
            fileName = fileName + newExtensions.get(0);
          }
          return fileName;
        }
      }
    }

    return typedFileName;
  }

  private void refreshSelection(String typedFileName) {
    System.out.println(typedFileName);
    // A typed name that is not an existing directory becomes the selection, so a retargeted
    // extension shows in the chooser.
    if ((typedFileName != null) && (!(new File(this.getCurrentDirectory(), typedFileName)).isDirectory())) {
      this.setSelectedFile(new File(this.getCurrentDirectory(), typedFileName));
    }
    if (this.getSelectedFile() != null) {
      File selected = this.getSelectedFile();
      javax.swing.filechooser.FileFilter filter = this.getFileFilter();
      boolean hide = this.isFileHidingEnabled();

      // toggling file hiding forces the file list to be rebuilt
      this.setFileHidingEnabled(!hide);
      this.setFileHidingEnabled(hide);
      this.rescanCurrentDirectory();

      this.revalidate();
      this.repaint();

      // After the rescan, the remembered file is reselected only if the active filter accepts it.
      if ((selected != null) && (filter != null) && 
        filter.accept(selected)) {
        this.setSelectedFile(selected);
      }
    }
  }

  @Override
  public void setSelectedFile(File file) {
    // In a save dialog outside directories-only mode, picking an existing directory keeps the
    // current file name and moves it there; selection "notes.txt" plus directory "docs" gives
    // docs/notes.txt.
    if ((this.getDialogType() == SAVE_DIALOG) && 
      (file != null) && (this.getFileSelectionMode() != DIRECTORIES_ONLY) && 
      (file.exists()) && (file.isDirectory())) {
      File selectedFile = this.getSelectedFile();
      String selectedName = selectedFile != null ? selectedFile.getName() : 
        null;
      if ((selectedName != null) && (selectedName.length() > 0)) {
        File newFile = new File(file, selectedName);

        super.setSelectedFile(newFile);

        return;
      }
    }
    try {
      super.setSelectedFile(file);
    }
    catch (NullPointerException ex) {
      Log.debugStackTrace(ex);
    }
  }

  @Override
  public void setCurrentDirectory(File dir)
  {
    // Canonicalizing resolves relative paths and ".." segments; if that fails, the path is used as
    // given, and null becomes the working directory ".".
    if (dir != null) {
      try {
        dir = dir.getCanonicalFile();
      }
      catch (IOException ex) {
        System.err.println("could not get canonical path of " + dir);
      }
    }
    else {
      dir = new File(".");
    }
    super.setCurrentDirectory(dir);
  }

  @Override
  public void updateUI() {
    // The active filter's position is recorded by description before the look-and-feel reinstall
    // and reselected by index afterwards.
    int selectedFilterIndex = this.indexOfChoosableFilter(this.getFileFilter());
    int tries = 0;
    // Makes up to ten attempts, 50 ms apart, to install the UI; each exception is logged and
    // retried, an interrupt during the pause is ignored, and after ten failures the method goes on
    // to reselect the filter anyway.
    while (tries++ < 10) {
      try {
        super.updateUI();
      }
      catch (Exception e) {
        Log.FINE.log(e);
        try {
          Thread.sleep(50L);
        }
        catch (InterruptedException ie)
        {
        }
        continue;
      }

      break;
    }

    this.selectFilterAt(selectedFilterIndex);
  }

  @Override
  protected void setUI(ComponentUI newUI) {
    // A NullPointerException while installing the UI is logged instead of propagated.
    try {
      super.setUI(newUI);
    }
    catch (NullPointerException e) {
      Log.FINE.log(e);
    }
  }

  @Override
  public void addChoosableFileFilter(javax.swing.filechooser.FileFilter filter) {
    boolean equalsExistingFilter = false;
    javax.swing.filechooser.FileFilter[] existingFilters = 
      this.getChoosableFileFilters();
    for (int i = 0; i < existingFilters.length; i++) {
      // Filters are matched by description: an existing filter with the same description but a
      // different instance is replaced in place, and the same instance is not added twice.
      if (!existingFilters[i].getDescription().equals(filter.getDescription()))
        continue;
      if (existingFilters[i] != filter)
      {
        this.replaceChoosableFileFilter(i, filter);
      }equalsExistingFilter = true;
      break;
    }

    if ((!equalsExistingFilter) && (filter != null)) {
      javax.swing.filechooser.FileFilter acceptAllFileFilter = 
        this.getAcceptAllFileFilter();
      // A new filter sharing the accept-all filter's description is inserted at index 0 so it
      // stays first.
      if ((acceptAllFileFilter != null) && 
        (filter.getDescription().equals(acceptAllFileFilter.getDescription())))
      {
        this.addChoosableFileFilter(0, filter);
      }
      else super.addChoosableFileFilter(filter);
    }
  }

  /**
   * Inserts at a position by removing every filter from index onward, adding the new one, then
   * re-adding the removed ones in order; an index at or past the end simply appends.
   */
  public void addChoosableFileFilter(int index, javax.swing.filechooser.FileFilter filter)
  {
    javax.swing.filechooser.FileFilter[] filters = this.getChoosableFileFilters();
    for (int i = index; i < filters.length; i++) {
      this.removeChoosableFileFilter(filters[i]);
    }
    super.addChoosableFileFilter(filter);
    for (int i = index; i < filters.length; i++)
      super.addChoosableFileFilter(filters[i]);
  }

  private void replaceChoosableFileFilter(int idx, javax.swing.filechooser.FileFilter filter)
  {
    javax.swing.filechooser.FileFilter[] filters = this.getChoosableFileFilters();
    // Removing and then inserting at the same index keeps the rest of the list in order.
    this.removeChoosableFileFilter(filters[idx]);
    this.addChoosableFileFilter(idx, filter);
  }

  /**
   * Returns the first index whose filter has the same description, or -1 for null or no match.
   */
  private int indexOfChoosableFilter(javax.swing.filechooser.FileFilter filter) {
    int result = -1;
    if (filter != null) {
      javax.swing.filechooser.FileFilter[] filters = this.getChoosableFileFilters();
      for (int i = 0; i < filters.length; i++) {
        if (!filters[i].getDescription().equals(filter.getDescription()))
          continue;
        result = i;
        break;
      }

    }

    return result;
  }

  private void selectFilterAt(int index) {
    javax.swing.filechooser.FileFilter[] filters = this.getChoosableFileFilters();
    // Out-of-range indexes, including -1 from indexOfChoosableFilter, leave the active filter
    // unchanged.
    if ((index >= 0) && (index < filters.length))
      this.setFileFilter(filters[index]);
  }

  public boolean isApproveDirectories()
  {
    return this.approveDirectories;
  }

  public void setApproveDirectories(boolean approveDirectories) {
    this.approveDirectories = approveDirectories;
  }
}
