package com.fenmeria.util.memory;

import com.fenmeria.modules.utils.logging.Log;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;

/**
 * Responsible to return the heap memory the os and jvm will approve.
 *
 */
public final class MemoryHeuristics {

    /**
     * The {@code VmOptionsFile} instance with the application's name as
     * product name.
     */
    private static final VmOptionsFile vmOptionsFile =
                                              new VmOptionsFile("Delta2D");


    private static MemoryHeuristics instance = null;

    // lazily created singleton
    public static synchronized MemoryHeuristics getInstance() {
        if (instance == null) {
            instance = new MemoryHeuristics();
        }
        return instance;
    }

    /**
     * Cache of the maximum heap size used in the {@code getMaxHeap()} call.
     */
    private int maxHeapCache = -1;

    private MemoryHeuristics() {
        this.isConfigDirWritable();
    }

    /**
     * Returns the recommended heap size.<br>
     * The algorithm is
     * <pre>
     * Math.min(Math.max(0.75*systemInitialHeap, 256), 0.9*maxHeap)
     * </pre>
     *
     * @param systemInitialHeap the VM's default initial heap size, in MB
     * @param hasMinimumRequirement not used
     *
     * @return the recommended heap size
     *
     * @see #getMaxHeap()
     */
    public final int getRecommendedHeap(int systemInitialHeap,
                                        boolean hasMinimumRequirement) {
        // Example: initial heap 512 gives max(384, 256) = 384, and with a max heap of 1024 the
        // result is min(384, 921) = 384. An initial heap of 100 gives 256.
        int rValue = (int) Math.max(0.75 * systemInitialHeap,
                                    256);
        final double COEFF = 0.9;
        int maxVmHeap = getMaxHeap();
        return Math.min(rValue, (int) (COEFF * maxVmHeap));
    }

    /**
     * Returns the maximum heap size the JVM can handle.<p>
     * The JVM is probed for heap sizes up to twice the physical memory;
     * the result is at least 512 megabytes and is cached.
     *
     * @return the maximum heap the VM can handle
     */
    public final synchronized int getMaxHeap() {
        // On 32-bit platforms the probe starts child JVMs, so it runs once. Synchronization makes
        // concurrent callers share that single result.
        if (maxHeapCache < 0) {
            int minVmHeap = 256;
            // The upper bound is twice the physical memory. If that is unknown (-1) or under 128
            // MB, the bound is raised to 256, and the floor below applies.
            int maxVmHeap = Math.max(getPhysicalMemoryMb() << 1, minVmHeap);
            maxVmHeap     = JvmEnvironment.getHeapSize(minVmHeap, maxVmHeap);

            // The 512 MB floor means getRecommendedHeap's cap is never below 460.
            maxHeapCache  = Math.max(maxVmHeap, 512);
        }
        return maxHeapCache;
    }

    /**
     * Returns the total physical memory of the system.
     *
     * @return the total physical memory in megabytes or -1 if an error occured
     */
    public static int getPhysicalMemoryMb()
    {
        int physicalMemory = -1;
        try {
            long physicalBytes = getTotalPhysicalMemory();
            if (physicalBytes >= 0) {
                // Bytes to MB, truncated.
                physicalMemory = (int) (physicalBytes/(1024*1024));
            }
        } catch (UnsatisfiedLinkError e) {
            Log.WARNING.log(e);
        }
        return physicalMemory;
    }

    private static File getConfigFile() {
        return new File(vmOptionsFile.getConfigFile());
    }

    /**
     * Checks writability by creating and writing "test.tmp" in the config file's directory.
     * Returns false if the directory is missing or any step fails.
     */
    private boolean isConfigDirWritable()
    {
        File configFile = getConfigFile();
        File configDir  = configFile.getParentFile();
        if (configDir.isDirectory())
        {
            File tmpFile = new File(configDir, "test.tmp");
            try
            {
                // An existing test.tmp makes this false, and the finally block still deletes that
                // file.
                if (tmpFile.createNewFile())
                {
                    BufferedWriter w = new BufferedWriter(new FileWriter(tmpFile));
                    w.write("Test");
                    w.close();
                    return true;
                }
                Log.FINE.log("tmp file can not be created: " + tmpFile);
            }
            catch (Throwable ex)
            {
                Log.debugStackTrace(ex);
            }
            finally
            {
                try
                {
                    tmpFile.delete();
                }
                catch (Throwable ex)
                {
                    Log.debugStackTrace(ex);
                }
            }
        }
        return false;
    }



    /**
     * Returns the total physical memory of the system.
     *
     * @return the total physical memory, or -1 if unknown
     */
    private static long getTotalPhysicalMemory()
    {
        try
        {
            // Relies on the com.sun.management extension. Where the cast or call fails, the
            // handler logs it and -1 is returned.
            OperatingSystemMXBean mx =
                (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
                return mx.getTotalPhysicalMemorySize();
        }
        catch (Throwable e)
        {
            Log.WARNING.log(e);
        }
        return -1;
    }
}
