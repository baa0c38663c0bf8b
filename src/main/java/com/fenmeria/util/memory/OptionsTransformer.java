package com.fenmeria.util.memory;

/**
 * The {@code resolve} method converts a String line from an input text file
 * to the line to write to the output file.
 */
abstract class OptionsTransformer
{
    /**
     * Transforms a line of a text file.
     * @param pLine - a text line
     * @return the transformed text line
     */
    public abstract String resolve(String pLine);
}
