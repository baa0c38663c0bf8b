package com.fenmeria.modules.utils.properties;

import com.fenmeria.modules.utils.io.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Improvements over <code>Properties</code>:
 * <ul>
 * <li>always stored sorted
 * <li>load comments on separate lines
 * <li>keys with numeric indices will be sorted by the numbers
 * </ul>
 */
public class SortedProperties extends Properties {

    /**
     * Orders keys token by token (separated by <tt>.</tt>): numeric tokens are
     * ordered by their value and come after non-numeric tokens, which are
     * ordered alphabetically. A key that runs out of tokens first comes first.
     */
    public final static Comparator DEFAULT_KEY_COMPARATOR = new Comparator() {
        public final int compare(Object object1, Object object2) {

            StringTokenizer tok1 = new StringTokenizer((String) object1, ".");
            StringTokenizer tok2 = new StringTokenizer((String) object2, ".");

            // while both have more tokens left
            while (tok1.hasMoreTokens() && tok2.hasMoreTokens()) {
                // get both next tokens
                String str1 = tok1.nextToken();
                String str2 = tok2.nextToken();

                // -1 marks a non-numeric token; negative numbers such as "-3" also land here and
                // sort as text.
                int index1 = -1, index2 = -1;
                try {
                    index1 = Integer.parseInt(str1);
                } catch (NumberFormatException nfe) {
                    // not an integer
                }
                try {
                    index2 = Integer.parseInt(str2);
                } catch (NumberFormatException nfe) {
                    // not an integer
                }

                int diff = 0;
                if (index1 >= 0 && index2 >= 0) {
                    // Numeric order, so "item.2" sorts before "item.10", unlike plain string
                    // order.
                    diff = new Integer(index1).compareTo(new Integer(index2));
                } else if (index1 < 0 && index2 >= 0) {
                    // non-numeric keys before numeric keys
                    diff = "".compareTo(str2);
                } else if (index1 >= 0 && index2 < 0) {
                    // non-numeric keys before numeric keys
                    diff = str1.compareTo("");
                } else if (index1 < 0 && index2 < 0) {
                    diff = str1.compareTo(str2);
                }
                if (diff != 0)
                    return diff;
            }

            // both exhausted ?
            if (tok1.hasMoreTokens())
                return 1;
            else if (tok2.hasMoreTokens())
                return -1;
            // Empty tokens are skipped, so "a..b" and "a.b" compare equal and share one entry in
            // list().
            return 0;
        }
    };

    private Comparator keyComparator;

    private HashSet comments = new HashSet();

    private List lines = new ArrayList();

    // ---------------------------------------------------------------------------- Constructors

    public SortedProperties() {
        this(null);
    }

    public SortedProperties(Comparator keyComparator) {
        // A null comparator falls back to DEFAULT_KEY_COMPARATOR.
        if (keyComparator == null)
            keyComparator = DEFAULT_KEY_COMPARATOR;
        this.keyComparator = keyComparator;
    }

    // ---------------------------------------------------------------------------- Operations

    public void load(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        try {
            load(fin);
        } finally {
            IOUtils.close(fin);
        }
    }

    public synchronized void load(InputStream inStream) throws IOException {
        // The spec says that the file must be encoded using ISO-8859-1.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "8859_1"));
        // Each load replaces the comments and lines gathered by a previous load.
        comments = new HashSet();
        lines = new ArrayList();
        String lineRead;
        int lineNo = 0;
        // Up to the end of the stream, also when its data arrives in pieces.
        while ((lineRead = reader.readLine()) != null) {
            lineNo++;
            if (!(lineRead == null && lineNo < 100)) {
                if (lineRead.startsWith("#") || lineRead.startsWith("!")) {
                    // skip the header lines
                    if (lineNo <= 2) {
                        continue;
                    }
                    comments.add(lineRead);
                } else {
                    // Lines keep their file order, so continuation lines stay joined.
                    lines.add(lineRead);
                }
            }
        }
        String lineBuffer = "";
        for (Iterator iter = lines.iterator(); iter.hasNext();) {
            lineBuffer += ((String) iter.next()) + "\n";
        }
        // Only non-comment lines reach Properties.load; comments are kept apart for store.
        super.load(new ByteArrayInputStream(lineBuffer.getBytes("8859_1")));
    }

    public void listComments(PrintWriter out) {
        for (Iterator iter = comments.iterator(); iter.hasNext();) {
            out.println((String) iter.next());
        }
    }

    public void listComments(PrintStream out) {
        for (Iterator iter = comments.iterator(); iter.hasNext();) {
            out.println((String) iter.next());
        }
    }

    public void list(PrintStream out) {
        list(new PrintWriter(out));
    }

    /**
     * Prints the key-value pairs of this property list with the keys in
     * the order of the key comparator to the specified print writer.
     */
    public void list(PrintWriter out) {
        SortedMap properties = new TreeMap(keyComparator);

        if (defaults != null) {
            for (Enumeration propE = defaults.keys(); propE.hasMoreElements();) {
                String key = (String) propE.nextElement();
                properties.put(key, get(key));
            }
        }

        // Own keys are added after the defaults, replacing any default entry with the same key.
        for (Enumeration propE = super.keys(); propE.hasMoreElements();) {
            String key = (String) propE.nextElement();
            properties.put(key, get(key));
        }

        for (Iterator propI = properties.entrySet().iterator(); propI.hasNext();) {
            Map.Entry prop = (Map.Entry) propI.next();
            out.println((String) prop.getKey() + "=" + prop.getValue());
        }
        // Needed because PrintWriter buffers; without it list(PrintStream) may print nothing.
        out.flush();
    }

    // ---------------------------------------------------------------------------- Overridden

    public synchronized Enumeration keys() {
        List keyList = new ArrayList(size());
        for (Enumeration propE = super.keys(); propE.hasMoreElements();) {
            keyList.add(propE.nextElement());
        }
        // Returns a sorted snapshot; later changes to the map are not reflected in it.
        Collections.sort(keyList, keyComparator);
        return new Enumeration() {
            private List list = keyList;
            private Iterator iterator = list.listIterator();

            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            public Object nextElement() {
                return iterator.next();
            }
        };
    }

    public void store(OutputStream out, String comments) throws IOException {
        // Properties.store writes the entries in entrySet() order, which is hash order, so a copy
        // with sorted entries is stored.
        final SortedMap sorted = new TreeMap(keyComparator);
        sorted.putAll(this);
        new Properties() {
            public Set entrySet() {
                return sorted.entrySet();
            }
        }.store(out, comments);
    	// Comments are appended after the properties, so a load and store cycle moves them to the
    	// end.
    	listComments(new PrintStream(out));
    }

    public void store(final File file, String comments) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            store(fos, comments);
        } finally {
            try {
                fos.close();
            } catch (IOException ignore) {
                // ignore
            }
        }
    }

}
