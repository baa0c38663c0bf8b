package com.fenmeria.install4j.environment;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.xml.sax.SAXException;

/**
 * Buffer for XML.
 * Collects sequential characters and hands them in blocks either to the
 * owner's document handler or to the currently pushed target writer.
 */

final class ParseBufferWriter
        extends Writer
{
    /**
     * Constructor.
     *
     * @param owner the owning reader.
     * @param reader the source of the document characters.
     */
    public ParseBufferWriter(
            AbstractXmlReader owner,
            Reader reader)
    {
        super();
        this.owner = owner;
        // Initial capacity comes from the owner; readChar grows the buffer by bufferIncrement when
        // it runs short.
        this.buffer = new char[owner.bufferSize];
        this.count = 0;
        // target == this means no sink is pushed, and flushed text goes to the owner's document
        // handler.
        this.target = this;
        this.flushed = false;
        this.dirty = false;
        this.source = reader;
    }

    /**
     * Close the stream.
     *
     * @throws IOException if an I/O error occurs while flushing the
     *                     buffer contents.
     */
    @Override
    public final void close()
            throws IOException
    {
        flush();
    }

    /**
     * Flush the stream.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public final void flush() throws IOException
    {
        try
        {
            // hand-off to sink if string was pending
            flushBuffer();

            // force the target to flush
            if (this.target != this)
                this.target.flush();
        }
        finally
        {
            // update the internal flush state
            this.flushed = true;
        }
    }

    /**
     * Append one char.
     *
     * @param ch the char to append.
     */
    @Override
    public final void write(int ch)
    {
        this.dirty = true;
        // The buffer is not grown here; callers must keep count within buffer.length.
        this.buffer[this.count++] = (char) ch;
    }

    /**
     * Append a sequence of chars from an array.
     *
     * @param cbuf the array containing the chars.
     * @param offset the offset into the array at which to start. 
     * @param length the number of chars to read.
     */
    @Override
    public final void write(
            char[] cbuf,
            int offset,
            int length)
    {
        this.dirty = true;
        System.arraycopy(cbuf, offset, this.buffer, this.count, length);
        this.count += length;
    }

    /**
     * Append a char to the internal buffer.
     * This clears the <i>dirty</i> flag; only the stream write methods
     * set it.
     *
     * @param ch the char to append.
     */
    public final void appendChar(char ch)
    {
        // A clean buffer is kept in place by readChar rather than flushed, so appended text
        // survives a refill.
        this.dirty = false;
        this.buffer[this.count++] = ch;
    }

    public final void pushTarget(Writer sink)
    {
        // move the existing target reference to the stack
        this.owner.writerStack.push(this.target);
        // A null sink routes text back to the document handler.
        this.target = sink == null ? this : sink;

        // since we are going to another
        // target, reset the dirty and flushed flags
        this.dirty = false;
        this.flushed = false;
    }

    public final Writer getTarget()
    {
        return this.target;
    }

    public final void popTarget() throws IOException
    {
        try
        {
            // flush any remaining data to the target on behalf of the caller
            if (!this.flushed)
                flush();
        }
        finally
        {
            // Restored in finally, so the previous target returns even if the flush throws.
            this.target = (Writer) this.owner.writerStack.pop();

            // reset the flush stuff for the new target
            this.dirty = false;
            this.flushed = false;
        }
    }

    /**
     * Get the String value of the buffer.  This resets the buffer.
     *
     * @return the String value of the buffer.
     */
    public final String takeString()
    {
        String s = new String(this.buffer, 0, this.count);
        this.count = 0;
        return s;
    }

    /**
     * Clears the buffer
     */
    public final void reset()
    {
        this.count = 0;
    }

    private void flushBuffer() throws IOException
    {
        if (this.count != 0)
        {
            try
            {
                if (this.target == this)
                {
                    // no target, so send to parser
                    try
                    {
                        this.owner.documentHandler.characters(this.buffer, 0, this.count);
                    }
                    catch (SAXException e)
                    {
                        // Writer methods may throw only IOException, so the SAX failure is
                        // wrapped.
                        throw new IOException(e.toString());
                    }
                }
                else
                {
                    // write to the target
                    this.target.write(this.buffer, 0, this.count);
                }
            }
            finally
            {
                // Reset even when the handler throws, so the same text is never sent twice.
                this.count = 0;
            }
        }
    }

    /**
     * Read the next char, refilling the buffer from the source when
     * it is exhausted.
     *
     * @return the next char, or -1 at the end of the source.
     * @throws IOException if any errors occurred while reading
     *                     the document.
     */
    public final int readChar() throws IOException
    {
        // All characters fetched from the source have been returned.
        if (this.readPos == this.readLimit)
        {
            // Pending text occupies 0..count, and new input is read in after it. Appended
            // characters therefore overwrite only input already returned, as long as no more are
            // appended than read.
            if (this.count != 0)
            {
                // flush only if dirty
                if (this.dirty)
                {
                    flushBuffer();
                }

                // assume the current buffer contents are okay -
                // just expand the buffer to offer more potential
                // capacity
                else if (this.count >= (this.buffer.length - owner.bufferIncrement))
                {
                    char[] buf
                            = new char[this.buffer.length + owner.bufferIncrement];
                    System.arraycopy(this.buffer, 0, buf, 0, this.count);
                    this.buffer = buf;
                }
            }

            int len = this.source.read(this.buffer, this.count,
                    this.buffer.length - this.count);
            // readPos is left unchanged at end of input, so the next call reads from the source
            // again.
            if (len == -1) return -1;
            this.readPos = this.count;
            this.readLimit = this.count + len;
        }

        return this.buffer[this.readPos++];
    }

    int readPos = 0;
    int readLimit = 0;
    char[] buffer = null;
    private final Reader source;

    private int count;
    private Writer target;
    private boolean flushed;
    private boolean dirty;
    private AbstractXmlReader owner;
}
