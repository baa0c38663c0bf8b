package com.fenmeria.util.memory;

import com.fenmeria.install4j.environment.PlistArray;
import com.fenmeria.install4j.environment.PlistDict;
import com.fenmeria.install4j.environment.PlistReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Locates a product's launcher configuration files and rewrites the -Xmx heap setting in them. All
 * paths are joined with '/'.
 */
public final class VmOptionsFile
{

    /**
     * Returns the path to the {@code Info.plist} file.
     *
     * @param basePath    the root folder, where the app bundle is located
     * @param productName the name of the product
     * @return the path to the {@code Info.plist} file (using '/' as path separator)
     */
    public static String plistPath(String basePath, String productName)
    {
        return contentsDir(basePath, productName) + "/Info.plist";
    }

    /**
     * Returns the path to the {@code Contents} folder.
     *
     * @param basePath    the root folder, where the app bundle is located
     * @param productName the name of the product
     * @return the path to the {@code Contents} folder (using '/' as path separator)
     */
    public static String contentsDir(String basePath, String productName)
    {
        return appBundleDir(basePath, productName) + "/Contents";
    }

    /**
     * Returns the path to the {@code .app} bundle.
     *
     * @param basePath    the root folder, where the app bundle is located
     * @param productName the name of the product
     * @return the path to the {@code .app} bundle (using '/' as path separator)
     */
    public static String appBundleDir(String basePath, String productName)
    {
        return basePath + "/" + productName + ".app";
    }

    /**
     * Returns the path to the configuration file
     *
     * @param basePath     the root folder, where the app bundle is located
     * @param productName  the name of the product
     * @return the path to the configuration file (using '/' as path separator)
     */
    public static String confPath(String basePath, String productName)
    {
        // Only this path lower-cases the product name. For base "/opt" and product "App" it gives
        // "/opt/etc/app.conf", while the vmoptions path is "/opt/App.vmoptions".
        return basePath + "/etc/" + productName.toLowerCase() + ".conf";
    }

    /**
     * Returns the path to the {@code .vmoptions} file.
     *
     * @param basePath    the root folder, where the app bundle is located
     * @param productName the name of the product
     * @return the path to the {@code .vmoptions} file (using '/' as path separator)
     */
    public static String vmOptionsPath(String basePath, String productName)
    {
        return basePath + "/" + productName + ".vmoptions";
    }

    /**
     * Returns the path to the {@code .lax} file.
     *
     * @param basePath    the root folder, where the app bundle is located
     * @param productName the name of the product
     * @return the path to the {@code .lax} file (using '/' as path separator)
     */
    public static String laxPath(String basePath, String productName)
    {
        return basePath + "/" + productName + ".lax";
    }

    /**
     * Returns the path to the {@code .ini} file.
     *
     * @param basePath    the root folder, where the app bundle is located
     * @param productName the name of the product
     * @return the path to the {@code .ini} file (using '/' as path separator)
     */
    public static String iniPath(String basePath, String productName)
    {
        return basePath + "/" + productName + ".ini";
    }

    /**
     * Creates the parent directories, if necessary.
     */
    private static void ensureParentDir(File file)
    {
        if (file != null)
        {
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists())
            {
                parentFile.mkdirs();
            }
        }
    }

    private String confFileProperty = "main.conf.file";

    private String baseDir;
    private String productName;

    /**
     * Creates new instance of {@code VmOptionsFile} with the specified
     * {@code pProductName}, using the current working directory as the
     * root of the application installation.
     *
     * @param pProductName name of the product
     */
    public VmOptionsFile(String pProductName)
    {
        this(null, pProductName);
    }

    /**
     * The base directory comes from the current working directory. The product name must be
     * non-null and non-empty.
     */
    private VmOptionsFile(File pBaseDir, String pProductName)
    {
        //noinspection ConstantConditions
        File baseDir = new File(".");
        if (!baseDir.exists())
        {
            throw new IllegalArgumentException("Basedir does not exist: " + baseDir);
        }
        if (!baseDir.isDirectory())
        {
            throw new IllegalArgumentException("Basedir is not a directory: " + baseDir);
        }

        // Backslashes become '/' so that the path helpers, which join with '/', give uniform paths
        // on Windows.
        this.baseDir = baseDir.getAbsolutePath().replace('\\', '/');
        //noinspection ConstantConditions
        if (pProductName == null)
        {
            throw new NullPointerException("Product name must not be null");
        }
        else if (pProductName.equals(""))
        {
            throw new IllegalArgumentException("Product name must not be empty.");
        }
        productName = pProductName;
    }

    /**
     * Returns the path to the config file.
     */
    public final String getConfigFile()
    {
        // The system property main.conf.file, when set, replaces the derived path.
        return System.getProperty(confFileProperty,
                confPath(baseDir, productName));
    }

    //
    // transformer chain
    //

    /**
     * Examines the VM options in an {@code Info.plist} file and returns the largest -Xmx value.
     * @param pPlistFile - the plist file
     * @return largest xmx
     */
    public static String findLargestXmx(String pPlistFile)
    {
        if (pPlistFile == null)
        {
            return null;
        }
        File f = new File(pPlistFile);
        PlistArray vmOptions = readVmOptions(f);
        if (vmOptions == null)
        {
            return null;
        }
        String option;
        String max = null;
        // Starting below zero lets a value that truncates to 0 MB, such as "512k", still be
        // recorded.
        int maxNum = -1;
        for (Iterator i = vmOptions.getIterator(); i.hasNext();)
        {
            option = (String) i.next();
            String xmxString = parseXmxLine(option);
            if (xmxString != null)
            {
                try
                {
                    int memSize = parseMemorySize(xmxString);
                    if (memSize > maxNum)
                    {
                        max = xmxString;
                        maxNum = memSize;
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return max;
    }

    /**
     * Looks for "-Xmx" in a text file and reads the value.
     * @param pOptionFile options file
     * @return the value, e.g. "256M"
     */
    public static String readXmxFromFile(String pOptionFile)
    {
        if (pOptionFile == null)
        {
            return null;
        }
        File f = new File(pOptionFile);
        String xmxValue = null;
        if (f.exists() && f.canRead())
        {
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(f));
                String l = reader.readLine();
                while (l != null)
                {
                    if (!l.trim().startsWith("#"))
                    {
                        String xmxString = parseXmxLine(l);
                        if (xmxString != null)
                        {
                            xmxValue = xmxString;
                            break;
                        }
                    }
                    l = reader.readLine();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return xmxValue;
    }

    /**
     * Matching ignores case, and the value ends at a space or double quote. Example: "-J-Xmx1g"
     * yields "1g", because the search starts at the first "-xmx" inside the token.
     */
    private static String parseXmxLine(String pLine)
    {
        String xmx;
        String rValue = null;
        int idx = pLine.toLowerCase().indexOf("-xmx");
        if (idx >= 0)
        {
            xmx = pLine.substring(idx);
            StringTokenizer st = new StringTokenizer(xmx, " \"");
            while (st.hasMoreElements())
            {
                String token = st.nextToken();
                if (token.toLowerCase().startsWith("-xmx"))
                {
                    // A positive count cuts that many characters from the front, removing the
                    // prefix in whatever case it was written.
                    rValue = trimChars(token, "-xmx".length());
                    break;
                }
            }
        }
        return rValue;
    }

    /**
     * Replaces the heap sizes in a text file.<br>
     * Works for *.vmoptions and *conf files.
     * @param pOptionFile - the file
     * @param pHeapSizeMb - the heap size (in MB)
     *
     */
    public static void applyOptionsFile(String pOptionFile, String pHeapSizeMb)
    {
        OptionsTransformer rootTransformer = newTransformer(pHeapSizeMb);
        rewriteFile(pOptionFile, rootTransformer, null);
    }

    //
    // utils
    //

    /**
     * Replaces the arguments in a line of a text file.<br>
     * Assumes a line containing something like
     * <pre>
     * key = value
     * </pre> and parses out the value.
     * @param pKey - the key
     * @param pLine - the text line
     * @param pNewVmHeapMb - the heap size (in MB)
     * @return the line or {@code null} if the line does not match the key
     */
    protected static String replaceOptionLine(String pKey, String pLine, String pNewVmHeapMb)
    {
        // Spaces around '=' are removed before the value is split off. Example: key
        // default_options, line default_options = "-J-Xms64m" and heap 1024m give
        // default_options="-J-Xmx1024m -J-Xms64m".
        String rValue = null;
        if ((pLine != null) && pLine.trim().startsWith(pKey))
        {
            String separator = "\\ *" + pKey + "\\ *=\\ *";
            pLine = pLine.replaceAll(separator, pKey + "=");
            String lineWithoutKey = pLine.substring(pKey.length() + 1); // +1 for '='
            String changedArgs = setXmxOption(lineWithoutKey, pNewVmHeapMb);
            rValue = pKey + "=" + changedArgs;
        }
        return rValue;
    }

    /**
     * Parses a string describing the size of memory and returns the size in MB.<br>
     * Examples for valid size strings are: "1024M", "1g", "100000k".
     * @param pString
     * @return the size in MB truncated
     * @throws NumberFormatException
     */
    public static int parseMemorySize(String pString) throws NumberFormatException
    {
        int rValue;
        pString = pString.replace("\"", "").trim().toLowerCase();
        // The two-letter units must be tested before the one-letter ones, or "1024mb" would fall
        // into the bytes branch for "b".
        if (pString.endsWith("gb"))
        {
            pString = trimChars(pString, -2);
            rValue = Integer.parseInt(pString);
            rValue <<= 10;// 1GB == 1024MB
        }
        else if (pString.endsWith("g"))
        {
            pString = trimChars(pString, -1);
            rValue = Integer.parseInt(pString);
            rValue <<= 10;// 1GB == 1024MB
        }
        else if (pString.endsWith("mb"))
        {
            pString = trimChars(pString, -2);
            rValue = Integer.parseInt(pString);
        }
        else if (pString.endsWith("m"))
        {
            pString = trimChars(pString, -1);
            rValue = Integer.parseInt(pString);
        }
        else if (pString.endsWith("kb"))
        {
            pString = trimChars(pString, -2);
            rValue = Integer.parseInt(pString);
            rValue /= 1024;
        }
        else if (pString.endsWith("k"))
        {
            pString = trimChars(pString, -1);
            rValue = Integer.parseInt(pString);
            rValue /= 1024;
        }
        else if (pString.endsWith("b"))
        {
            pString = trimChars(pString, -1);
            rValue = Integer.parseInt(pString);
            rValue /= 1024*1024;
        }
        else
        {
            // unit must be bytes
            rValue = Integer.parseInt(pString);
            rValue /= 1024*1024;
        }
        return rValue;
    }

    /**
     * A positive n drops the first n characters and a negative n drops the last -n. Zero returns
     * the string unchanged.
     */
    private static String trimChars(String pString, int pWhere)
    {
        if (pWhere > 0)
        {
            pString = pString.substring(pWhere);
        }
        else if (pWhere < 0)
        {
            pString = pString.substring(0, pString.length() + pWhere);
        }
        return pString;
    }

    /**
     * The original is first copied to name + ".bak" and then read from that copy. Lines whose
     * trimmed text starts with '#' pass through unchanged. Every line ends in "\n". Errors are
     * printed, and the .bak copy keeps the previous content.
     */
    private static void rewriteFile(String pFileName, OptionsTransformer pTransformer, String pPaddingLine)
    {
        if (pFileName != null)
        {
            File f = new File(pFileName);
            if (f.exists() && f.canRead() && f.canWrite())
            {
                BufferedReader reader = null;
                Writer writer = null;
                try
                {
                    File backupFile = new File(pFileName + ".bak");
                    copyFile(f, backupFile);
                    reader = new BufferedReader(new FileReader(backupFile));
                    // FileWriter truncates the original, which is why the lines are read from the
                    // backup.
                    writer = new FileWriter(f);
                    String l = reader.readLine();
                    while (l != null)
                    {
                        if (!l.trim().startsWith("#"))
                        {
                            l = pTransformer.resolve(l);
                        }
                        writer.write(l);
                        writer.write("\n");
                        l = reader.readLine();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (writer != null)
                    {
                        try
                        {
                            writer.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private static OptionsTransformer newTransformer(String pHeapSizeMb)
    {
        return new ConfigOptionsTransformer(pHeapSizeMb);
    }

    /**
     * Sets or replaces the -Xmx option in an argument String as used in
     * the .vmoptions and .ini files.
     * @param pOptions - the old args value
     * @param pNewVmHeapMb - the new Xmx value in MB
     * @return the new args value
     */
    protected static String setXmxOption(String pOptions, String pNewVmHeapMb)
    {
        String quote = "\"";
        if (pOptions.length() >= 2 && pOptions.startsWith(quote) && pOptions.endsWith(quote))
        {
            return quote + setXmxOption(pOptions.substring(1, pOptions.length() - 1), pNewVmHeapMb) + quote;
        }
        // Tokens are rejoined with single spaces, so runs of spaces collapse.
        StringTokenizer st = new StringTokenizer(pOptions, " ");
        String rValue = "";
        boolean xmxPresent = false;
        while (st.hasMoreTokens())
        {
            String parameter = st.nextToken();
            if (parameter.startsWith("-J-Xmx"))
            {
                parameter = "-J-Xmx" + pNewVmHeapMb + " ";
                xmxPresent = true;
            }
            else if (parameter.startsWith("-Xmx"))
            {
                parameter = "-Xmx" + pNewVmHeapMb + " ";
                xmxPresent = true;
            }
            else
            {
                parameter += " ";
            }
            rValue += parameter;
        }
        if (!xmxPresent)
        {
            rValue = "-J-Xmx" + pNewVmHeapMb + " " + rValue;
        }
        return rValue.trim();
    }

    /**
     * Reads the VM options of an {@code Info.plist} file into an array of arguments
     * @param pFile
     * @return the args array or {@code null} if the file could not be read
     */
    private static PlistArray readVmOptions(File pFile)
    {
        if (!pFile.exists() || !pFile.canRead())
        {
            return null;
        }
        PlistArray rValue = null;
        try
        {
            PlistDict plist = PlistReader.readPlist(pFile);
            rValue = extractVmOptions(plist);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return rValue;
    }

    /**
     * Expects a top-level "Java" dictionary holding a "VMOptions" array. Returns null if either is
     * absent. A value of another type throws ClassCastException.
     */
    private static PlistArray extractVmOptions(PlistDict pPlistDict)
    {
        PlistArray rValue = null;
        if (pPlistDict != null)
        {
            PlistDict java = (PlistDict) pPlistDict.get("Java");
            if (java != null)
            {
                rValue = (PlistArray) java.get("VMOptions");
            }
        }
        return rValue;
    }

    /**
     * Overwrites dest. The parent directories of both files are created first.
     */
    private static void copyFile(File source, File dest) throws IOException
    {
        ensureParentDir(source);
        ensureParentDir(dest);

        FileChannel in = new FileInputStream(source).getChannel();
        FileChannel out = null;

        try
        {
            out = new FileOutputStream(dest).getChannel();
            in.transferTo(0, in.size(), out);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (out != null)
            {
                out.close();
            }
        }
    }
}
