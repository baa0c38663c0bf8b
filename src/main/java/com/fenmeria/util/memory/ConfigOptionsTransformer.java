/*
 * Sets the JVM heap in option-file lines: -Xmx or -J-Xmx lines get the new value, lines keyed by a
 * known option key get their arguments rewritten, and other lines pass through.
 */
package com.fenmeria.util.memory;

final class ConfigOptionsTransformer extends OptionsTransformer
{
    private String heapSize;

    ConfigOptionsTransformer(String pHeapSizeMb)
    {
        heapSize = pHeapSizeMb;
    }

    @Override
    public final String resolve(String pLine)
    {
        String rValue = pLine;
        if (pLine.startsWith("-J-Xmx") ||
            pLine.startsWith("-Xmx"))
        {
            rValue = VmOptionsFile.setXmxOption(pLine, heapSize);
        }
        else
        {
            // A null result means the key did not match. run.args.extra is tried before run.args
            // because run.args is its prefix and would otherwise match first.
            rValue = VmOptionsFile.replaceOptionLine("default_options", pLine, heapSize);
            if (rValue == null)
            {
                rValue = VmOptionsFile.replaceOptionLine("run.args.extra", pLine, heapSize);
            }
            if (rValue == null)
            {
                rValue = VmOptionsFile.replaceOptionLine("run.args", pLine, heapSize);
            }
            if (rValue == null)
            {
                rValue = pLine;
            }
        }
        return rValue;
    }
}
