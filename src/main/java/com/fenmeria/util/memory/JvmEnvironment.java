package com.fenmeria.util.memory;

import com.fenmeria.modules.utils.io.FileUtils;
import com.fenmeria.modules.utils.system.SystemUtils;

import java.io.File;

/**
 * Builds the command line for child JVMs that run SimpleExit to probe heap sizes.
 */
public final class JvmEnvironment
{
    private static final String javaHome = System.getProperty("java.home");

    static final String mainClassName = SimpleExit.class.getName();
    /**
     * Child JVMs use the same Java installation as the current process.
     */
    static final String javaExecutable = javaHome + File.separator + "bin"
                                                  + File.separator
                                                  + "java";

    /**
     * The JAR or folder containing the class file of
     * {@code SimpleExit} which is the {@code main} class.
     */
    private static final File classPathEntry =
                              FileUtils.getClassPathEntry(SimpleExit.class);

    /**
     * The class path.
     */
    static final String classPath = (classPathEntry != null)
        ? classPathEntry.getAbsolutePath(): System.getProperty("java.class.path", ".");
    /**
     * On 64-bit platforms the probe returns the maximum without starting any child JVM.
     */
    private static final HeapProbe heapProber =
                            new HeapProbe(SystemUtils.is64BitPlatform());

    /**
     * Returns the suggested heap size in megabytes for JVM operation for
     * this application and a given Xmx
     *
     * @return int - return heap size
     */
    public static int getHeapSize(int min, int max)
    {
        return heapProber.computeHeapSize(256, max);
    }
}
