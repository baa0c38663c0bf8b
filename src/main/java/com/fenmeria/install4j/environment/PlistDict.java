/*
 * Plist dict node mapping String keys to either String values or nested PlistNode values in a
 * HashMap. It renders itself as XML text with key and value tags, and is compared by its entries
 * regardless of order plus its name.
 */
package com.fenmeria.install4j.environment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class PlistDict extends PlistNode implements Serializable {
    private Map entries;

    public PlistDict() {
        this.entries = new HashMap();
    }

    /**
     * Returns the value previously stored under the key, or null; an existing entry is replaced.
     */
    public final Object putString(final String key, final String value) {
        return this.entries.put(key, value);
    }

    /**
     * A node without a name cannot be keyed and is rejected with IllegalArgumentException;
     * otherwise its name becomes the key.
     */
    public final Object putKeyed(final PlistNode plistNode) {
        if (!plistNode.hasName()) {
            throw new IllegalArgumentException("Adding unkeyed " + plistNode.getClass().getName() + " to dict");
        }
        return this.putValue(plistNode.getName(), plistNode);
    }

    public final Object putValue(final String key, final PlistNode plistNode) {
        return this.entries.put(key, plistNode);
    }

    private Set keySet() {
        return this.entries.keySet();
    }

    private Set entrySet() {
        return this.entries.entrySet();
    }

    public final Object get(final String key) {
        return this.entries.get(key);
    }

    public final int size() {
        return this.entries.size();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("<dict>\n");
        // Follows HashMap iteration order, so the key order in the output is unspecified and can
        // differ from the order of insertion.
        for (final String key : (Set<String>)this.entries.keySet()) {
            sb.append("\t<key>").append(key).append("</key>\n");
            final Object value;
            if ((value = this.entries.get(key)) instanceof String) {
                sb.append("\t<string>").append((String)value).append("</string>\n");
            } else {
                // A nested node's rendering is re-indented line by line with one more tab, as in
                // PlistArray.
                final StringTokenizer stringTokenizer = new StringTokenizer(value.toString(), "\n");
                while (stringTokenizer.hasMoreTokens()) {
                    sb.append("\t").append(stringTokenizer.nextToken()).append("\n");
                }
            }
        }
        sb.append("</dict>");
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Order-independent sum of key and value hashes plus the name hash, matching equals, which
        // ignores key order.
        for (final Map.Entry entry : (Set<Map.Entry>)this.entrySet()) {
            hash += entry.getKey().hashCode() + entry.getValue().hashCode();
        }
        if (this.hasName()) {
            hash += this.getName().hashCode();
        }
        return hash;
    }

    @Override
    public final boolean equals(final Object o) {
        boolean b = false;
        if (o instanceof PlistDict) {
            final PlistDict dict = (PlistDict)o;
            // Same size and same name are checked first. Both key lists are then sorted so that
            // the unordered HashMap keys line up pairwise, and each key must be a String.
            if (this.size() == dict.size() && this.hasSameName(dict)) {
                b = true;
                final List list = new ArrayList<Object>(this.keySet());
                final List list2 = new ArrayList<Object>(dict.keySet());
                Collections.sort((List<Comparable>)list);
                Collections.sort((List<Comparable>)list2);
                final Iterator iterator = list.listIterator();
                final Iterator iterator2 = list2.listIterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final String s = (String)iterator.next();
                    final String s2 = (String)iterator2.next();
                    if (!s.equals(s2)) {
                        return false;
                    }
                    final Object value = this.get(s);
                    final Object value2 = dict.get(s2);
                    // Values match when they are the same reference or equal; a null value matches
                    // only another null.
                    if (value == value2 || (value != null && value.equals(value2))) {
                        continue;
                    }
                    b = false;
                    break;
                } while (b);
            }
        }
        return b;
    }
}
