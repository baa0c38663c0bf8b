package com.fenmeria.modules.utils.io;

import com.fenmeria.modules.utils.system.SystemUtils;
import com.fenmeria.modules.utils.system.UnixUtils;
import com.fenmeria.modules.utils.system.WindowsSID;
import com.fenmeria.modules.utils.system.WindowsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collection of file and IO methods.
 */
public class FileUtils {

	public static final String BAK_EXTENSION = ".bak";
	private static final String separator = File.separator;

	/**
	 * Checks whether a directory exists.
	 * @param directory The directory path.
	 * @return True, if directory exists.
	 */
	public static boolean existsDirectory(String directory) {
		if (directory == null) return false;
		File dir = new File(directory);
		return dir.isDirectory();
	}

	/**
	 * Checks whether a file exists or not.
	 * @param path The file path.
	 * @return True, if file exists.
	 */
	public static boolean existsFile(String path) {
		if (path == null) return false;
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Checks whether the file at a given path has a non-zero length.
	 * @param path The file's path.
	 * @return True, if the file's length is not zero, false
	 * otherwise or if the path is <code>null</code>.
	 */
	public static boolean isEmpty(String path) {
		// File.length() is 0 for a missing file, so a missing path also gives false.
		if (path == null) return false;
		File f = new File(path);
		long l = f.length();
		if (l == 0) return false;
		return true;
	}

	/**
	 * Tests whether a given file represents a root directory. A root might be
	 * <code>/</code> in linux or <code>c:\</code> in windows depending on 
	 * available roots.
	 * @param file The file to be checked.
	 * @return Whether the file represents a root.
	 */
	public static boolean isRootDirectory(File file) {
		File[] roots = File.listRoots();
		if (roots != null) {
			for (int i = 0; i < roots.length; i++) {
				// file must not be null. Roots are matched by File.equals on their path.
				if (file.equals(roots[i])) return true;
			}
		}
		return false;
	}

	 /**
	  * Copies a file.
	  * @param sourceName source
	  * @param destName destination
	  * @return Number of copied bytes
	  * @throws java.io.IOException
	  */
	 public static long copyFile(String sourceName, String destName) throws IOException {
		  return copyFile(new File(sourceName), new File(destName));
	 }

	 public static long copyFile(File source, File dest) throws IOException {
		  long copied = 0;
		  FileInputStream in = null;
		  FileOutputStream out = null;
		  try {
				// Parent directories of the destination are created first. getAbsoluteFile gives a
				// relative name without a directory part a parent. mkdirs is true only when
				// something was created, so the message appears only then.
				if (dest.getAbsoluteFile().getParentFile().mkdirs())
					 System.out.println("Warning: Created directory "+dest.getParentFile());
				in = new FileInputStream(source);
				// An existing destination file is overwritten from the start.
				out = new FileOutputStream(dest);
				copied += IOUtils.pipe(in, out);
		  } finally {
				// Both streams are closed in finally, so a failed copy still releases them.
				IOUtils.close(in);
				IOUtils.close(out);
		  }
		  return copied;
	 }

	/**
	 * Recursively copies a directory and its contents.
	 * @throws java.io.IOException thrown if single files cannot be read for copying
	 * or if a writing error occured.
	 * @param fromPath Source path
	 * @param toPath Destination path
	 */
	public static void copyDir(String fromPath, String toPath) throws IOException {
		File dir = new File(fromPath);
		if (dir.exists()) {
			// Target directories come into being only through copyFile's mkdirs, so an empty
			// source subdirectory is not recreated.
			String[] files = dir.list();
			for (int i=0; i<files.length; i++) {
				if (new File(fromPath+separator+files[i]).isDirectory()) {
					FileUtils.copyDir(fromPath+separator+files[i],toPath+separator+files[i]);
				} else
					FileUtils.copyFile(fromPath+separator+files[i],toPath+separator+files[i]);
			}
		}
	}

	 /**
	  * Lists all files recursively starting at given root path.
	  * @param dir the root path.
	  * @return List of all files in the given root path, without directories.
	  * Entries are of type <code>File</code>. Empty list if nothing is inside.
	  */
	public static List listAllFiles(File dir) {
		return listAllFiles(dir,false);
	}

	/**
	  * Lists all files recursively starting at given root path.
	  * This list includes also all directories in the given root path if required.
	  * @param dir The root path.
	  * @param includeDirs Whether to include also directories in the result list.
	  * @return List of all files (and optionally also directories) in the given root path.
	  * Entries are of type <code>File</code>. Empty list if nothing is inside.
	  */
	public static List listAllFiles(File dir, boolean includeDirs) {
		if (dir.isDirectory()) {
			return listFilesRecursive(dir, includeDirs);
		} else {
			return new ArrayList(0);
		}
	}

	/**
	 * Helper method for recursion of directory structure.
	 * <br>Method is static and may accidentally overflow the VM's stack if the directory
	 * is very deeply nested.
	 * @param dir File or directory to be listed and traversed.
	 * @param includeDirs Whether to include also directories in the result list.
	 * @return The list of files (and optionally directories) found recursively.
	 */
	private static List listFilesRecursive(File dir, boolean includeDirs) {
		File[] f = dir.listFiles();
		// Entries come in pre-order: each directory, when included, comes before its contents.
		List result = new LinkedList(); // use LinkedList!

		for (File file : f) {
			boolean isDir = file.isDirectory();
			if (!isDir || includeDirs) {
				result.add(file); // add file and directory if flag is set or it is a file
			}
			if (isDir) {
				result.addAll(listFilesRecursive(file, includeDirs)); // if dir, add dir's content recursively
			}
		}
		return result;
	}

	 /**
	  * Lists all directories recursively starting at given root path.
	  * @param dir The root path.
	  * @return List of all directories in the given root path.
	  * Entries are of type <code>File</code>. Empty list if nothing is inside.
	  */
	public static List listAllDirectories(File dir) {
		if (dir.isDirectory()) {
			return listDirectoriesRecursive(dir);
		} else {
			return new ArrayList(0);
		}
	}

	 /**
	 * Helper method for recursion of directory structure.<br>
	 * <br>Method is static and may accidentally overflow the VM's stack if the directory
	 * is very deeply nested.
	 * @param dir File or directory to be listed and traversed.
	 * @return The list of directories eventually expanded with all sub directories.
	 */
	private static List listDirectoriesRecursive(File dir) {
		List result = new LinkedList(); // use LinkedList!
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				result.add(file);
				result.addAll(listDirectoriesRecursive(file));
			}
		}
		return result;
	}

	/**
	 * Deletes a file. If file is a directory and not empty, it is not deleted.
	 * @param fileName The file's name
	 * @throws java.io.IOException If file cannot be deleted
	 */
	public static void deleteFile(String fileName) throws IOException {
		if (!new File(fileName).delete())
			throw new IOException("File \""+fileName+"\" could not be deleted!");
	}

	/**
	 * Moves a file. First tries to rename it. If that doesn't work, the file is
	 * copied to the new location and deleted from its old one.
	 * @param srcPath source
	 * @param destPath destination
	 * @throws java.io.IOException If move operation isn't successful
	 */
	public static void moveFile(String srcPath, String destPath) throws IOException {
		// renameTo can fail, for example across file systems. The fallback copies and then
		// deletes. If deleting fails, both copies remain and an IOException is thrown.
		if (!new File(srcPath).renameTo(new File(destPath))) {
			copyFile(srcPath,destPath);
			deleteFile(srcPath);
		}
	}

	/**
	 * Recursively removes a directory and all its content. If some files cannot be deleted
	 * at first attempt, the VM runs the garbage collector, delays the thread for a short
	 * while and tries to delete the file again.
	 * @param dir The root directory which recursively deleted.
	 * @return True if removing was successful, false otherwise.
	 * @see #deleteTree(File,int,boolean,boolean)
	 */
	public static boolean deleteRecursively(File dir) {
		return deleteTree(dir, 0, true, false);
	}

	/**
	 * Recursively removes a directory and all its content. If some files cannot be deleted
	 * at first attempt, the VM runs the garbage collector, delays the thread for a short
	 * while and tries to delete the file again. If not successful, <code>deleteOnExit()</code>
	 * is called on the File object, if requested by <i>deleteOnExit</i> argument.
	 * @param file The root directory or file which recursively deleted.
	 * @param deleteOnExit Whether to call <code>deleteOnExit</code> on files which are not deleted by this call.
	 * @return True if removing was successful, false otherwise.
	 * @see #deleteTree(File,int,boolean,boolean)
	 */
	public static boolean deleteRecursively(File file, boolean deleteOnExit) {
		return deleteTree(file, 0, true, deleteOnExit);
	}

	public static boolean deleteRecursively(File file, boolean retry, boolean deleteOnExit) {
		return deleteTree(file, 0, retry, deleteOnExit);
	}

	/**
	 * Recursively removes a directory and all its subsequent items. Removes the top
	 * directory in last step. Some files may not be deleted directly because they are
	 * locked by another process (as often happens on Windows machines). Those files
	 * are tried to delete again if requested. Returns success if the top directory
	 * was deleted. If a file cannot be deleted <code>deleteOnExit()</code> is called
	 * on File object if requested.
	 * @param root Top directory to be removed.
	 * @param counter The recursive counter. Must be set to 0 on the top invocation.
	 * @param retry Whether to retry to delete a file (if required).
	 * @param deleteOnExit Whether to call <code>deleteOnExit</code> on files which are not deleted by this call.
	 * @return True if removing was successful, false otherwise.
	 */
	private static boolean deleteTree(File root, int counter, boolean retry, boolean deleteOnExit) {
		// A path that is already gone counts as deleted.
		if (!root.exists()) return true;

		// Delete all files, but first look for sub-directories
		String[] fileList = root.list();
		// list() is null for a plain file, so files skip the recursion. Children's results are
		// ignored; only the root's absence decides success.
		if (fileList != null)
			for (int i = 0; i < fileList.length; i++)
				deleteTree(new File(root, fileList[i]), counter + 1, retry, deleteOnExit); // call recursively for dependent files

		// Then delete the requested directory.
		deleteSingle(root, retry, deleteOnExit);
		if (!root.exists()) {
			return true;
		} else return false;
	}

	/**
	 * Deletes a file or directory. If it cannot be deleted it is tried again. Vm runs
	 * the garbage collector and the thread is delayed for a short period of time.
	 * @param path The file which is being processed.
	 */
	public static void deleteFile(File path) {
		deleteSingle(path, true, false);
	}

	public static void deleteFile(File path, boolean deleteOnExit) {
		deleteSingle(path, true, deleteOnExit);
	}

	/**
	 * If file or directory cannot be deleted it is tried again. Vm runs the garbage
	 * collector and the thread is delayed for a short period of time. If file could not
	 * be deleted, <code>deleteOnExit()</code> is called on File object if requested.
	 * @param path The file which is being processed.
	 * @param retry Whether to retry to delete a file (if required).
	 * @param deleteOnExit Whether to call <code>deleteOnExit</code> on files which are not deleted by this call
	 */
	private static void deleteSingle(File path, boolean retry, boolean deleteOnExit) {
		// First attempt without delay; retries only if the path still exists.
		path.delete();
		if (path.exists() && retry) { // check if something went wrong
			int i = 0;
			// At most 10 retries of 100 ms each, about one second. Collection runs only before the
			// first retry; it may let unreferenced streams that still hold the file open be
			// finalized.
			while (path.exists() && i++ < 10) {
				try {
					if (i <= 1) System.gc();
						Thread.sleep(100); // wait 100 milliseconds and try again
				} catch (Exception ignore) {
				}
				if (path.exists()) path.delete();
			}
		}
		// A last resort: the JVM tries again when it exits.
		if (deleteOnExit && path.exists()) path.deleteOnExit();
	}

	/**
	 * Tells whether a file contains a specified token or not. If file does not exist
	 * or is a directory the result is false.
	 * @param path The file to search in.
	 * @param token The token to look for.
	 * @return Whether a line of the file contains the token.
	 */
	public static boolean hasToken(File path, String token) {
		// A missing file or a directory is never read.
		if (!path.exists() || path.isDirectory()) return false;
		FileReader reader = null;
		BufferedReader b = null;
		try {
			String line;
			reader = new FileReader(path);
			b = new BufferedReader(reader);
			while (b.ready()) {
				line = b.readLine();
				// The token is searched for line by line, so one that spans a line break is not
				// found.
				if (line.indexOf(token) < 0) continue;
				return true;
			}
		} catch (Exception e) {
			// Any read error is reported as "not found", not thrown.
			return false;
		} finally {
			try {
				if (b != null) b.close();
				if (reader != null) reader.close();
			} catch (Exception e2) {
			}
		}
		return false;
	}

	/**
	 * Returns if two text files are equal or not. Two files are equal if they have
	 * the same amount of lines and a line with same number has the same string
	 * <code>(l1.equals(l2)==true)</code>. Empty lines are omitted from testing.
	 * @param file1
	 * @param file2
	 * @return True if given files are text files and are equal.
	 * @throws java.io.IOException
	 */
	public static boolean areTextFilesEqual(final File file1, final File file2) throws IOException {
		CompareTextFileResult r = compareTextFiles(file1, file2);
		return r.isMatch();
	}

	/**
	 * Compares two text files. See <code>areTextFilesEqual(File,File)</code> for comparison of
	 * text files. When not equal the first not matching line is returned.
	 * @param file1
	 * @param file2
	 * @return The result object.
	 * @throws java.io.IOException
	 */
	public static CompareTextFileResult compareTextFiles(final File file1, final File file2) throws IOException {
		return new CompareTextFileResult(file1,file2);
	}

	/**
	 * Compares two text files. See <code>areTextFilesEqual(File,File)</code> for comparison of
	 * text files. When not equal the first not matching line is returned. A substring
	 * can be ignored if two lines differ only due this substring if <i>ignore</i>
	 * argument is other than <code>null</code>.
	 * @param file1
	 * @param file2
	 * @param ignore A substring which may differ in two lines when comparing them.
	 * @return The result object.
	 * @throws java.io.IOException
	 */
	public static CompareTextFileResult compareTextFiles(final File file1, final File file2, String ignore) throws IOException {
		return new CompareTextFileResult(file1,file2,ignore);
	}

	/**
	 * Tells if a string contains another string.
	 * @param string The text to search in.
	 * @param lookFor The string which is searched.
	 * @return Whether the text contains the other text.
	 */
	static boolean containsString(String string, String lookFor) {
		// null on either side counts as "not contained".
		if (string==null || lookFor==null)
			return false;
		return (string.indexOf(lookFor) >= 0) ? true : false;
	}

	 /**
	 * Creates a temporary directory. If e.g. the property <i>java.io.tmpdir</i>
	 * points to <b>/temp</b> and two arguments <i>prefix</i> = <b>org.apache.</b>
	 * and <i>suffix</i> = <b>.java</b>, the returned <code>File</code> may be
	 * <b>/temp/org.apache.678836895e.java</b>.
	 * @param prefix The prefix string
	 * @param suffix The suffix string
	 * @return The new directory.
	 * @throws java.io.IOException If the directory could not be created.
	 */
	public static File createTempDir(String prefix, String suffix) throws IOException {
		// createTempFile reserves a unique name. The empty file is deleted and the same name is
		// created again as a directory.
		File dir = File.createTempFile(prefix, suffix);
		if (!dir.delete()) {
			// The placeholder file could not be removed; it is at least scheduled for deletion at
			// exit.
			dir.deleteOnExit(); // file couldn't be deleted again to be used as directory now
			throw new IOException("Cannot create temporary directory "+dir);
		}
		// right now dir is empty but its filename signalizes a directory, now try to create a directory
		if (dir.mkdirs()) return dir;
		dir.deleteOnExit();
		throw new IOException("Cannot create temporary directory "+dir);
	}

	 /**
	 * Returns the contents of a <code>Reader</code> as a string.
	 * @param reader The reader
	 * @throws java.io.IOException If reading stream fails
	 * @return A string with the reader's content
	 */
	 public static String readString(Reader reader) throws IOException {
		  BufferedReader in;
		  // An existing BufferedReader is used directly rather than wrapped again. The caller
		  // still owns and closes the reader.
		  if (reader instanceof BufferedReader)
				in = (BufferedReader) reader;
		  else
				in = new BufferedReader(reader);
		  StringBuilder content = new StringBuilder();
		  // Line endings are normalized to "\n", and every line, the last included, gets one.
		  // Empty input gives "".
		  String line = in.readLine();
		  while (line!=null) {
				content.append(line).append("\n");
				line = in.readLine();
		  }
		  return content.toString();
	 }

	/**
	 * Reads a file and returns its content in a string. All in one single string.
	 * Method has been protected by try-finally block for closing files.
	 * @param path The file
	 * @throws java.io.FileNotFoundException if file could not be opened for reading
	 * @throws java.io.IOException If reading stream fails
	 * @return A string with the file's content
	 */
	public static String readString(File path) throws IOException {
		// FileReader decodes with the platform default charset.
		FileReader reader = new FileReader(path);
		try {
			  return readString(reader);
		} finally {
			  IOUtils.close(reader);
		}
	}

	/**
	 * Cuts a given file's extension.
	 * @param fileName A file name.
	 * @return The file name without the previous extension.
	 */
	public static String cutExtension(String fileName) {
		if (fileName==null) return fileName;
		// Only the last dot counts: "a.tar.gz" gives "a.tar", ".profile" gives "".
		int j = fileName.lastIndexOf(".");
		if (j<0) return fileName;
		return fileName.substring(0,j);
	}

	/**
	 * Cuts a given extension at the end of a given file.
	 * @param fileName A file name.
	 * @param extension The extension to be cut out.
	 * @return The file name without the removed extension or the
	 * original name if the given file didn't have this extension.
	 */
	public static String cutExtension(String fileName, String extension) {
		if (fileName==null) return fileName;
		// Case-insensitive, dot optional: ("Readme.TXT", "txt") gives "Readme". A name without
		// that ending is returned unchanged.
		if (!extension.startsWith(".")) extension = "."+extension;
		if (fileName.toLowerCase().endsWith(extension.toLowerCase())) {
			fileName = fileName.substring(0,fileName.length()-extension.length());
		}
		return fileName;
	}
  
   /**
    * Gets the name of the jar file returned from a URL. In case
    * of non-jar files or problems, <code>null</code> will be returned.
    * @param url The URL to be parsed.
    * @return The File representing the jar file or <code>null</code>
    * if no file or a malformed URL is given.
    */
   public static File getJarFile(URL url) {
      return new JarURLParser(url).getFile();
   }

   /**
    * Gets the absolute location of the jar file or class path directory containing
    * the given class.<br>
    * <b>Attention: May return <code>null</code>.</b>
    * @param c The class whose class path entry is searched.
    * @return The jar file or class path entry respectively or <code>null</code>.
    */
   public static File getClassPathEntry(Class c) {
      File entry = null;
      URL codeBase = null;
      String fn = c.getSimpleName();
      // Array classes have "[]" in their simple name; removing it looks up the element class's
      // file.
      fn = fn.replaceAll("\\[\\]", "");
      // The lookup is relative to the class's own package.
      URL u = c.getResource(fn+".class");
      if (u != null) {
         try {
            // For a class in a jar, a URL such as jar:file:/x/lib.jar!/p/C.class is reduced to
            // /x/lib.jar.
            File jar = FileUtils.getJarFile(u);
            // A class file in a folder has no jar: one ".." per package level leads to the root.
            codeBase = jar != null ? jar.toURI().toURL() : new URL(u, "./" + c.getName().replaceAll("[^.]", "").replace(".", "../"));
         } catch (MalformedURLException u1) { }
      } else {
         // When the class file cannot be found, the class path root is used.
         codeBase = c.getResource("/");
      }
      if (codeBase != null) entry = FileUtils.toFile(codeBase);
      return entry;
   }

   public static File toFile(URL url) {
      if(url == null) throw new NullPointerException();
      try {
         // Going through URI decodes escapes such as %20. File(URI) throws
         // IllegalArgumentException for non-file URIs, which ends in null.
         URI uri = new URI(url.toExternalForm());
         File file = new File(uri);
         try {
            // Canonical form is best effort; on failure the plain path is kept.
            file = file.getCanonicalFile();
         } catch (IOException e) {}
         return file;
      } catch(URISyntaxException e) {
      } catch(IllegalArgumentException e) {
      }
      return null;
   }

   public static File canonicalize(File f) {
      if(f == null) return null;
      f = f.getAbsoluteFile();
      try {
         f = f.getCanonicalFile();
      } catch(IOException e) {
      }
      return f;
   }

   /**
    * Returns the relative path of given file to the given base directory.
    * It is converted to absolute and canonical numbers first,
    * i.e. <i>/folder/subfolder/.</i> and <i>/folder/./subfolder/../subfolder2</i> are
    * interpreted as <i>/folder/subfolder/</i> and <i>/folder/subfolder2</i>.
    * @param target The file which relative path shall be processed.
    * @param baseDir The base directory.
    * @return The relative path of the target file to the base given. If both
    *         directories are identical only a "."
    *         is returned. If not related, <code>null</code> is returned.
    */
   public static File getRelativePath(File target, File baseDir) {
      // A null base leaves target unchanged, not canonicalized.
      if (baseDir == null) return target;
      File file = canonicalize(target);
      File dir = canonicalize(baseDir);
      String path = getRelativePath(file.getAbsolutePath(), dir.getAbsolutePath(), File.separator);
      if (path != null) {
         return new File(path);
      } else return null;
   }

   /**
    * Returns the relative path to a file from the given base directory.
    * Files and directories can be separated by <code>sep</code>. The
    * separator must be provided exactly as it is denoted in the passed paths,
    * otherwise no relative path will be returned.<br>
    * Any directory portion which is equal is stripped off
    * and the equal directory portion is replaced by a relative directory reference,
    * e.g. path=/folder/subfolder and basePath=/folder/subfolder2 will
    * result in ../subfolder.<br>
    * If both of the arguments have nothing in common, no relative path is created
    * and the method returns <code>null</code>.
    * @param path The path to a directory or file which
    * relative path <b>to the given base path</b> is searched for.
    * @param basePath The base path <b>relative to which</b>
    * a relative path <b>to the given path</b> is searched for.
    * @param sep The separator.
    * @return The computed relative path of <i>path</i> to <i>basePath</i>
    * or <code>null</code> if both are not related at all.
    */
   public static String getRelativePath(String path, String basePath, String sep) {
      int d = 0;
      // d adds one "..": without a trailing sep, the last differing base element also has to be
      // left, whether path is a file or a folder.
      if (!basePath.endsWith(sep)) d = 1; // no empty last item stands for it
      // -1 keeps a trailing empty item, so a base ending in sep counts one element more. The path
      // is split with 0, which drops trailing empties.
      String[] asubbasepath = basePath.split(Pattern.quote(sep), -1); // -1: don't cut away empty last item
      String[] asubpath = path.split(Pattern.quote(sep), 0);
      String s1 = "";
      int j = 0;
      // j counts the leading elements both paths share. "/a/b/c" and "/a/x" share "" and "a", so j
      // = 2.
      for (int i=0; i<asubpath.length && i<asubbasepath.length; i++,j++) {
         if (asubpath[i].equals(asubbasepath[i])) {
            s1+=asubpath[i]+sep;
         } else break;
      }
      // With sep "/", two absolute paths share the leading empty element, so they never return
      // null.
      if (j == 0) return null; // no intersection at all
      String s = "";
      // The base is fully contained in path, so the result lies at or below the base.
      if (asubbasepath.length == j) {
         s = "."+sep; // if all items of basPath were processed and found sthg intersecting,
                      // the rest of path refers to the same or a deeper path, thus add current dir path
      } else {
         // Number of ".." = remaining base elements - 1 + d. Path "/folder/subfolder" against
         // "/folder/subfolder2": 3 - 2 - 1 + 1 = 1, giving "../subfolder".
         for (j=asubbasepath.length-j-1+d; j>0; j--) { // up(s) to higher dir(s)
            s+=".."+sep;
         }
      }
      if (path.length()>s1.length())
         s+=path.substring(s1.length()); // the rest of path from basePath on
      String ss = "."+sep;
      // Leading "./" pieces are stripped. Identical paths end up empty and become ".".
      while (s.startsWith(ss))
         s = s.substring(ss.length()); // remove redundant current dir references
      if (s.isEmpty()) s = "."; // if everything was processed and removed nothing is left, then only insert current dir ref
      return s;
   }

	/**
	 * Windows grants rights to authenticated users. Unix-like systems and macOS use chmod with
	 * "a+rwx" or "a+rx". Any other system returns false.
	 */
	public static boolean grantPermissionsForAll(File file, boolean executable) {
		if (SystemUtils.isWindowsSystem())
			return WindowsUtils.grantPermissions(file,executable,WindowsSID.AuthenticatedUsers);
		else if (SystemUtils.isXSystem() || SystemUtils.isMacSystem())
			return UnixUtils.changePermissions(file,"a+"+(executable?"rwx":"rx"));
		else
			return false;
	}

	/**
	 * Static helpers only; no instances.
	 */
	private FileUtils() {}

	/**
	 * Result of comparing two text files.
	 * @see FileUtils#compareTextFiles(File,File) FileUtils.compareTextFiles(File,File)
	 * @see FileUtils#areTextFilesEqual(File,File) FileUtils.areTextFilesEqual(File,File)
	 */
	public static class CompareTextFileResult {

		private File file1;
		private File file2;
		private String mismatchLine1;
		private String mismatchLine2;
		/**
		 * -1 marks "no mismatch"; isMatch depends on this value.
		 */
		private int mismatchLineNumber = -1;
		private String ignoreToken;

		private CompareTextFileResult(final File file1, final File file2) throws IOException {
			this(file1,file2,null);
		}

		private CompareTextFileResult(final File file1, final File file2, String ignore) throws IOException {
			this.file1 = file1;
			this.file2 = file2;
			this.ignoreToken = ignore;
			// The comparison runs in the constructor, so every result is final when created and
			// reading errors surface from the factory methods.
			compare();
		}

		/**
		 * Compares two text files and stores result in this result object.
		 * Method has been protected by try-finally for closing IO streams.
		 * <br>Note: Empty and <code>null</code> lines are omitted when comparing text files.
		 * @throws java.io.IOException On reading errors.
		 */
		private void compare() throws IOException {
			FileReader reader1 = new FileReader(file1);
			BufferedReader r1 = new BufferedReader(reader1);
			FileReader reader2 = null;
			BufferedReader r2 = null;
			try {
				// Opened inside try, so the first file is closed when the second cannot be read.
				reader2 = new FileReader(file2);
				r2 = new BufferedReader(reader2);
				// Counts compared non-empty lines from 0, not physical lines. "a", "", "b" against
				// "a", "c" mismatches at 1.
				int lineno = 0;
				String l1 = readNonEmptyLine(r1);
				String l2 = readNonEmptyLine(r2);
				while (l1!=null && l2!=null) {
					boolean fail = true;
					if (ignoreToken != null) {
						// When both lines contain the ignore token, they count as equal whatever
						// else differs in them.
						if (containsString(l1, ignoreToken) && containsString(l2, ignoreToken))
							fail = false;
					}
					if (fail && !l1.equals(l2)) {
						mismatchLine1 = l1;
						mismatchLine2 = l2;
						mismatchLineNumber = lineno;
						return;
					}
					lineno++;
					l1 = readNonEmptyLine(r1);
					l2 = readNonEmptyLine(r2);
				}
				// One file has more non-empty lines. Its extra line is recorded and the other side
				// stays null.
				if (l1!=null && l2==null) {
					mismatchLine1 = l1;
					mismatchLine2 = null;
					mismatchLineNumber = lineno;
				} else if (l1==null && l2!=null) {
					mismatchLine1 = null;
					mismatchLine2 = l2;
					mismatchLineNumber = lineno;
				} // else files are equal
			} finally {
				r1.close();
				reader1.close();
				if (r2 != null) {
					r2.close();
					reader2.close();
				}
			}
		}

		/**
		 * Reads a buffered reader until a non-empty line is available or the reader
		 * does not provide any more lines.
		 * @param r A buffered reader.
		 * @return A non-empty line or <code>null</code>.
		 * @throws java.io.IOException On reader errors.
		 */
		private String readNonEmptyLine(BufferedReader r) throws IOException {
			// ready() ends the scan; readLine's null is also checked so a line is never
			// dereferenced after the end.
			while (r.ready()) {
				String s = r.readLine();
				if (s!=null && s.length()!=0) return s;
			}
			return null;
		}

		/**
		 * Returns whether text files are the same.
		 * @return True if text files are the same.
		 */
		public boolean isMatch() {
			return (mismatchLineNumber < 0) ? true : false;
		}

		/**
		 * Gets the first text file. May be <code>null</code>.
		 * @return File 1.
		 */
		public File getFile1() {
			return file1;
		}

		/**
		 * Gets the second text file. May be <code>null</code>.
		 * @return File 2.
		 */
		public File getFile2() {
			return file2;
		}

		/**
		 * Gets the mismatching line from <b>first file</b> or
		 * <code>null</code> if there was none.
		 * @return The mismatching line from 1st file.
		 */
		public String getMismatchLine1() {
			return mismatchLine1;
		}

		/**
		 * Gets the mismatching line from <b>second file</b> or
		 * <code>null</code> if there was none.
		 * @return The mismatching line from 2nd file.
		 */
		public String getMismatchLine2() {
			return mismatchLine2;
		}

		/**
		 * Gets the mismatching line number or -1 if there was none.
		 * @return The line number where a mismatch was found or -1.
		 */
		public int getMismatchLineNumber() {
			return mismatchLineNumber;
		}

		/**
		 * Makes a text out of this result representing both
		 * files and, if files do not match, the mismatching line.
		 * @return A string describing this object.
		 */
		@Override
		public String toString() {
			if (isMatch()) {
				return "Files "+getFile1()+" and "+getFile2()+" are equal.";
			} else {
				return "Files "+getFile1()+" and "+getFile2()+" are not equal at line "+getMismatchLineNumber()+"" +
						"\nfirst file : "+getMismatchLine1()+"" +
						"\nsecond file:"+getMismatchLine2();
			}
		}

	}

	/**
	 * Parses a <code>java.net.URL</code> to a jar file.
	 */
	static class JarURLParser {

	  private File jarFile;

	  JarURLParser(URL url) {
	    parse(url);
	  }

	  private void parse(URL url) {
	    String file = url.getFile();
	    // url.getFile() of jar:file:/x/lib.jar!/p/C.class is file:/x/lib.jar!/p/C.class. Only the
	    // part before '!' names the jar; without '!' the file stays null.
	    int idx = file.indexOf('!');
	    if(idx == -1) return;
	    try {
	      jarFile = toFile(new URL(file.substring(0, idx++)));
	    } catch(MalformedURLException e) {
	    	return;
	    }
	    if(++idx == file.length()) return;
	    try {
	      URLDecoder.decode(file.substring(idx, file.length()),
	              "UTF-8");
	    } catch(UnsupportedEncodingException e) { }
	  }

	  final File getFile() {
	    return jarFile;
	  }
	  
	}

}
