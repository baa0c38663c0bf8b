package com.fenmeria.util.memory;

import com.fenmeria.modules.utils.logging.Log;

import java.io.IOException;

/**
 * This class tests, whether a given amount of memory can be allocated.
 * The testing is much simpler if 64-bit JVMs are running, because there are
 * no such test required.
 */
final class HeapProbe  {

    private final boolean is64Bit;

    /**
     * Creates a new {@code HeapProbe} object.
     * @param pIs64Bit - {@code true} if a 64-bit JVM is running, else
     *                   {@code false}
     */
    public HeapProbe(boolean pIs64Bit)
    {
        is64Bit = pIs64Bit;
    }

    /**
     * Returns a heap size in MB within [pMin, pMax] and throws if pMin > pMax. On 64-bit platforms
     * pMax is returned as is. On 32-bit platforms pMax is tried first, then up to 16 probes, each
     * starting a child JVM.
     */
    public final int computeHeapSize(int pMin, int pMax) {
        int minimum = pMin;
        if (pMin > pMax) {
            String s = "Minimum (" + pMin
                     + ") cannot be greater than maximum (" + pMax + ")!";
            throw new IllegalArgumentException(s);
        }


        if (is64Bit) {
            return pMax;
        } else {
            // try to get the best from a 32-bit JVM
            if (pMin == pMax) {
                // Equal bounds are returned without probing.
                return pMin;
            }
            if (canAllocate(pMax)) {
                return pMax;
            }

            // binary search
            // - start value in the middle
            int rValue = pMin;
            int middle = pMin;
            int counter = 16;
            while (counter-- > 0) {
                int lastMiddle = middle;
                // The midpoint is rounded up, and the search stops once it repeats. Example:
                // 256..1024 probes 640; success gives 832, and a failure there gives 736.
                middle = pMin + (int) Math.ceil((pMax - pMin) / 2.0);
                if (middle == lastMiddle) {
                    break;
                }
                if (canAllocate(middle)) {
                    rValue = middle;
                    pMin = middle;
                } else {
                    pMax = middle;
                }
            }
            // Keeps a 10% margin below the largest successful probe, e.g. 736 gives 662. When no
            // probe succeeds, 0.9 * pMin is below minimum, so minimum is returned.
            return (int) Math.max(rValue * 0.9, minimum);
        }
    }

    /**
     * Exit code 0 from the child JVM started with -Xmx means the heap could be reserved. I/O
     * errors and interruption count as failure.
     */
    private boolean canAllocate(int pSizeMb) {
        if (is64Bit) {
            // 64-bit JVMs can allocate everything what's available
            return true;
        } else {
            // 32-bit JVMs should be tested
            try
            {
            ProcessBuilder builder =
                    new ProcessBuilder(JvmEnvironment.javaExecutable,
                                       "-cp", JvmEnvironment.classPath,
                                       "-Xmx" + pSizeMb + "m",
                                       JvmEnvironment.mainClassName);

            String sLine = "";
            for (String s : builder.command()) {
                sLine += s + " ";
            }
            Log.FINE.log("Testing: " + sLine);

            Process p = builder.start();
            try {
                // The child's output is never read, so its pipes are closed right away.
                p.getErrorStream().close();
            } catch (IOException exc) {
                // ignore
            }
            try {
                p.getOutputStream().close();
            } catch (IOException exc) {
                // ignore
            }
            try {
                p.getInputStream().close();
            } catch (IOException exc) {
                // ignore
            }
            p.waitFor();
            if (p.exitValue() == 0) {
                Log.FINE.log("can allocate " + pSizeMb + " MB");
                return true;
            }
            } catch (IOException ex)
            {
                ex.printStackTrace();
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }

        }
        Log.FINE.log("can not allocate " + pSizeMb + " MB");
        return false;
    }
}
