package com.fenmeria.modules.utils.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.ZipFile;

public class IOUtils {

	

	/**
	 * Reads to the end of the stream and then closes inputStream, so the caller cannot reuse it.
	 * An empty stream gives an empty array.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[512];
		int numBytesRead;
		while ((numBytesRead = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, numBytesRead);
		}
		byte[] fileByte = outputStream.toByteArray();
		close(inputStream);
		close(outputStream);
		return fileByte;
	}

	public static String readString(InputStream inputStream) throws IOException {
		// Decodes with the platform default charset, so the result can differ between machines.
		return readString(new InputStreamReader(inputStream));
	}

	public static String readString(InputStream inputStream, String charset) throws IOException {

		return readString(new InputStreamReader(inputStream, charset));
	}

	/**
	 * Does not close reader. Line breaks are normalized and every line gets "\n", the last
	 * included: "a\r\nb" becomes "a\nb\n". Empty input gives "".
	 */
	public static String readString(Reader reader) throws IOException {
		final BufferedReader br;
		if (reader instanceof BufferedReader) {
			br = (BufferedReader) reader;
		} else {
			br = new BufferedReader(reader);
		}
		StringBuilder result = new StringBuilder();
		String line = br.readLine();
		while (line != null) {
			result.append(line);
			result.append("\n");
			line = br.readLine();
		}
		return result.toString();
	}

	public static long pipe(final InputStream inStream, final OutputStream outStream) throws IOException {
		return pipe(inStream, outStream, 1024);
	}

	/**
	 * Copies until end of stream and returns the byte count. Neither stream is closed or flushed.
	 * bufferSize must be at least 1, because a zero-length buffer makes read return 0 every time
	 * and the loop never ends.
	 */
	public static long pipe(final InputStream inStream, final OutputStream outStream, int bufferSize)
			throws IOException {
		byte[] buf = new byte[bufferSize];
		int cnt = 0;
		long length = 0;
		while ((cnt = inStream.read(buf)) != -1) {
			length += cnt;
			outStream.write(buf, 0, cnt);
		}
		return length;
	}

	/*********************** Close Functions ************************/

	public static void close(final InputStream inStream) {
		// Null is ignored and any Throwable from close is swallowed, so these overloads never
		// throw.
		if (inStream != null) {
			try {
				inStream.close();
			} catch (Throwable tx) {
			}
		}
	}

	public static void close(final OutputStream outStream) {
		if (outStream != null) {
			try {
				outStream.close();
			} catch (Throwable tx) {
			}
		}
	}

	public static void close(final Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (Throwable tx) {
			}
		}
	}

	public static void close(final Writer writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (Throwable tx) {
			}
		}
	}

	public static void close(final ZipFile zipFile) {
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (Throwable tx) {
			}
		}
	}

       

        
        /** 
         * Creates a PrintStream for the specified file. This is a convenience for specifying a line separator only.
         * @param file
         * @param lineSeparator
         * @return
         * @throws FileNotFoundException
         */
        public static PrintStream createPrintStream(File file, String lineSeparator) throws FileNotFoundException {
           // FileOutputStream creates the file or truncates an existing one.
           return createPrintStream(new FileOutputStream(file), lineSeparator);
        }
        
        /**
         * Creates a PrintStream which uses the specified line separator to print new lines.
         * @param outputStream
         * @param lineSeparator
         * @return
         */
        public static PrintStream createPrintStream(OutputStream outputStream, final String lineSeparator) {
           // PrintStream ends its lines with the separator the runtime read at startup, whatever
           // line.separator says later, so every println writes lineSeparator itself.
           PrintStream printStream = new PrintStream(outputStream) {
              public void println() { print(lineSeparator); }
              public void println(boolean x) { synchronized (this) { print(x); println(); } }
              public void println(char x) { synchronized (this) { print(x); println(); } }
              public void println(int x) { synchronized (this) { print(x); println(); } }
              public void println(long x) { synchronized (this) { print(x); println(); } }
              public void println(float x) { synchronized (this) { print(x); println(); } }
              public void println(double x) { synchronized (this) { print(x); println(); } }
              public void println(char[] x) { synchronized (this) { print(x); println(); } }
              public void println(String x) { synchronized (this) { print(x); println(); } }
              public void println(Object x) { synchronized (this) { print(x); println(); } }
           };
           return printStream;    	
        }
        
        
        /** 
         * Creates a PrintWriter for the specified file. This is a convenience for specifying a line separator only.
         * @param file
         * @param lineSeparator
         * @return
         * @throws FileNotFoundException
         */
        public static PrintWriter createPrintWriter(File file, String lineSeparator) throws FileNotFoundException {
           // Encodes with the platform default charset and buffers output, so text reaches the
           // file only on flush or close.
           return createPrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))), lineSeparator);
        }
        
        /**
         * Creates a PrintWriter which uses the specified line separator to print new lines.
         * @param writer
         * @param lineSeparator
         * @return
         */
        public static PrintWriter createPrintWriter(Writer writer, final String lineSeparator) {
           // As in createPrintStream; every println of PrintWriter ends in println().
           PrintWriter printWriter = new PrintWriter(writer) {
              public void println() { print(lineSeparator); }
           };
           return printWriter;
        }
        
        
        

        /**
	 * Use static methods only.
	 */
	private IOUtils() {
	}

}
