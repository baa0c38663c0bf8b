package com.fenmeria.modules.utils.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/** 
 * File filter accepting files by their extensions. Usable both as Swing
 * file chooser filter and as <code>java.io.FileFilter</code>.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {
   /**
    * Entries always carry a leading dot and keep the case they were added with.
    */
   private List extensions = new ArrayList();
   private String description = "";
   private String extensionsText = "";
   private boolean acceptingDirectories = true;
   private boolean caseSensitive = false;

   /**
    * Creates a new ExtensionFileFilter for accepting no files.
    */
   public ExtensionFileFilter() {
      this(new String[0], "");
   }

   /**
    * Creates a new ExtensionFileFilter for a given extension.
    * @param extension The extension which files must have in order to be accepted
    *                  by this filter.
    */
   public ExtensionFileFilter(String extension) {
      this(new String[] { extension }, "");
   }

   /**
    * Creates a new ExtensionFileFilter for a set of extensions.
    * @param extensions The extensions which files must have in order to be accepted
    *                  by this filter.
    */
   public ExtensionFileFilter(String[] extensions) {
      this(extensions, "");
   }

   /**
    * Creates a new ExtensionFileFilter for a given extension.
    * @param extension The extension which files must have in order to be accepted
    *                  by this filter.
    * @param description The description which will be shown in a JTree or other
    *                    Swing component for choosing files.
    */
   public ExtensionFileFilter(String extension, String description) {
      this(new String[] { extension },description);
   }

   /**
    * Creates a new ExtensionFileFilter for a set of extensions.
    * @param extensions The extensions which files must have in order to be accepted
    *                  by this filter.
    * @param description The description which will be shown in a JTree or other
    *                    Swing component for choosing files.
    */
   public ExtensionFileFilter(String[] extensions, String description) {
      addExtensions(extensions);
      setDescription(description);
   }

   /**
    * Adds a set of extensions which a file must have to be accepted by this filter.
    * @param ex The extensions files must have to be accepted.
    */
   public void addExtensions(String[] ex) {
      for (int i = 0; i < ex.length; i++)
         addExtension(ex[i]);
   }

   /**
    * Adds a single extension which a file must have to be accepted by this filter.
    * @param extension The extension files must have to be accepted.
    */
   public void addExtension(String extension) {
      // "java" and ".java" are stored alike as ".java", and add "*.java " to the description text.
      if (extension.startsWith(".")) extension = extension.substring(1);
      extensions.add("." + extension);
      extensionsText+="*."+extension+" ";
   }

   /**
    * Sets the description of this filter. The description usually is shown
    * when using Swing interfaces to choose files.
    * @param description The description for this filter.
    */
   public void setDescription(String description) {
      this.description = description;
   }

   public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitive = caseSensitive;
   }

   public boolean isCaseSensitive() {
      return caseSensitive;
   }

   public void setAcceptingDirectories(boolean acceptingDirectories) {
      this.acceptingDirectories = acceptingDirectories;
   }

   public boolean isAcceptingDirectories() {
      return acceptingDirectories;
   }

   /**
    * Checks whether a given file is accepted by this filter or not, i.e.
    * whether the extension matches the extension specified by this filter.
    * Directories are accepted if this filter is accepting directories.
    * @param file The file which extension shall be checked.
    * @return Whether the file matches the extension specified by this filter.
    */
   @Override
   public boolean accept(File file) {
      // A null file is rejected. Directories are decided by the flag alone, before any extension
      // check.
      if (file==null) return false;
      if (file.isDirectory()) return isAcceptingDirectories();
      String fileName = file.getName();
      // Without case sensitivity both sides are lowercased, so ".java" matches "A.JAVA".
      if (!isCaseSensitive()) fileName = fileName.toLowerCase();
      for (Iterator it=extensions.iterator();it.hasNext();) {
         String s = (String) it.next();
         if (!isCaseSensitive()) s = s.toLowerCase();
         // Matching is by suffix, so "x.tar.gz" is accepted by both ".gz" and ".tar.gz".
         if (fileName.endsWith(s)) return true;
      }
      return false;
   }

   /**
    * Gets the description of this filter, i.e. such as <i>Source code files (*.java)</i>.
    * @return The description of this filter.
    */
   @Override
   public String getDescription() {
      String text = extensionsText;
      // Drops the trailing space left by addExtension. Description "Sources" with java and txt
      // gives "Sources (*.java *.txt)"; with no extensions it gives "Sources ()".
      if (text.endsWith(" "))
         text = text.substring(0,text.length()-1);
      return description +" ("+text+")";
   }


   /**
    * Gets the extensions which are accepted by this filter.
    * @return The accepted extensions by this filter.
    */
   public List getExtensions() {
      // This is the list the filter matches against. Adding to it changes accept but not the
      // description text.
      return extensions;
   }

   /**
    * Returns if this filter accepts files giver extension.
    * @param ext The extension to be tested with this filter.
    * @return True, if this filter accepts files with given extension.
    */
   public boolean hasExtension(String ext) {
      // Exact, case-sensitive lookup in the stored form. "java" without its dot is not found,
      // whatever setCaseSensitive says.
      return (extensions.indexOf(ext) >= 0) ? true : false;
   }

   /**
    * Returns whether to filters are equal, i.e. if descriptions,
    * extensions and accepted alues are equal.
    * @param obj The other object.
    * @return True, if the other object is also a filter and filters are equal.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == null) return false;
      // Comparing runtime classes keeps a subclass instance from ever equalling a plain filter.
      if (getClass() != obj.getClass()) return false;
      final ExtensionFileFilter other = (ExtensionFileFilter) obj;
      if ((this.description == null) ? (other.description != null) : !this.description.equals(other.description)) return false;
      // Extensions are compared through their text, so order and duplicates count: java then txt
      // differs from txt then java.
      if ((this.extensionsText == null) ? (other.extensionsText != null) : !this.extensionsText.equals(other.extensionsText)) return false;
      if (this.acceptingDirectories != other.acceptingDirectories) return false;
      if (this.caseSensitive != other.caseSensitive) return false;
      return true;
   }

   /**
    * Returns a hash code for this filter. It is created from description,
    * accepted extensions and whether directories are accepted as well as
    * whether the filter is case sensitive.
    * @return A hash code.
    */
   @Override
   public int hashCode() {
      // Built from the same four fields as equals, keeping equal filters at equal hashes.
      int hash = 7;
      hash = 29 * hash + (this.description != null ? this.description.hashCode() : 0);
      hash = 29 * hash + (this.extensionsText != null ? this.extensionsText.hashCode() : 0);
      hash = 29 * hash + (this.acceptingDirectories ? 1 : 0);
      hash = 29 * hash + (this.caseSensitive ? 1 : 0);
      return hash;
   }

   /**
    * Returns a string containing this filter's description, its extensions and whether
    * directories are accepted.
    * @return A string describing this object.
    */
   @Override
   public String toString() {
      return getClass().getSimpleName()+"{"+description+": ext="+extensionsText+
              ", acceptingDirectories="+acceptingDirectories+", caseSensitive="+caseSensitive+"}";
   }
}
