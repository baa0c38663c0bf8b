package com.fenmeria.modules.utils.versioning;

import com.fenmeria.modules.utils.SimpleStringTokenizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Numeric dotted version. Letters are dropped, and trailing zero parts are removed. Example:
 * "v1.02.0" becomes parts 1 and 2 with text "1.2", so it equals "1.2".
 */
public class Version implements Comparable {

    private String origin;
    private String text;
    private List parts;

    public Version() {
        this("");
    }

    /**
     * version must not be null. A part that still holds non-digits after the letters are removed
     * throws NumberFormatException, e.g. "1.2+". So does a part too large for an int.
     */
    public Version(String version) {
        this.origin = version;

        // strip letters, split the string by ".", store sub parts in List
        List subParts = splitParts(version);

        this.parts = new ArrayList(subParts.size());
        for (int i = 0; i < subParts.size(); i++) {
            String subPart = (String) subParts.get(i);
            this.parts.add(Integer.parseInt(subPart));
        }

        // recompose a clean normalized String
        this.text = getMajorPart() + "";
        for (int i = 1; i < this.size(); i++) {
            this.text += "." + getNthPart(i);
        }
    }

    private static List splitParts(String plainVersion) {
        String cleanedVersion = stripLetters(plainVersion);

        SimpleStringTokenizer tk = new SimpleStringTokenizer(cleanedVersion, ".");
        List subParts = new LinkedList();
        while (tk.hasMoreTokens()) {
            subParts.add(tk.nextToken());
        }

        // Index of the last non-zero part. It stays 0 when every part is zero, so the first part
        // is always kept.
        int lastSignificantPart = 0;
        for (int i = 0; i < subParts.size(); i++) {
            String s = (String) subParts.get(i);
            while (s.startsWith("0")) {
                s = s.substring(1);
            }
            if ("".equals(s)) {
                s = "0";
                subParts.set(i, s);
            }
            if (!"0".equals(s)) {
                lastSignificantPart = i;
            }
        }

        while (subParts.size() > lastSignificantPart + 1) {
            subParts.remove(subParts.size() - 1);
        }

        // Empty input becomes version "0", so parts is never empty and getMajorPart always has an
        // element.
        if (subParts.isEmpty()) {
            subParts.add("0");
        }
        return subParts;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public String getOrigin() {
        return this.origin;
    }

    /**
     * Returns the Number of parts of which the version number exists. For
     * example, 1.2 has two parts.
     *
     * @return The number of parts (eg. 1.2 has two parts).
     */
    public int size() {
        return this.parts.size();
    }

    /**
     * Returns the major version. (first part) For example, 1.2.3 will return
     * 1.
     *
     * @return The major version.
     */
    public int getMajorPart() {
        return ((Integer) this.parts.get(0)).intValue();
    }

    /**
     * Returns the minor version (last part). For example, 1.2.3 will return
     * 3.
     *
     * @return The minor version.
     */
    public int getMinorPart() {
        // Trailing zeros are already dropped, so "1.2.0" gives 2, not 0.
        return ((Integer) this.parts.get(this.size() - 1)).intValue();
    }

    /**
     * Returns the n-th version part (0-based). For example, 1.2.3 will return
     * 2 for part index 1 ("." is the separator.)
     */
    public int getNthPart(int part) {
        // Indices past the stored parts read as 0, which lets versions of different lengths
        // compare. A negative index throws.
        int result = 0;
        if (part < this.size()) {
            result = ((Integer) this.parts.get(part)).intValue();
        }
        return result;
    }

    /**
     * Compares two version object. The method returns 0 when the versions are
     * the same, -1 when this version is less than the version from the given
     * version object and +1 when this version is greater.
     */
    public int compareTo(Version other) {
        // how many elements?
        int elements = Math.max(this.size(), other.size());

        // Missing parts count as 0. Example: "1.2" against "1.2.1" compares 0 with 1 in the third
        // part and returns -1.
        for (int i = 0; i < elements; i++) {
            int nth1 = this.getNthPart(i);
            int nth2 = other.getNthPart(i);

            if (nth1 < nth2) {
                return -1;
            } else if (nth1 > nth2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns the hashCode of the String representation.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * Compares the toString() values.
     *
     * @param o Object to compare this instance with.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Version) {
            // Both sides use the normalized text, so equals agrees with compareTo returning 0.
            return this.toString().equals(((Version) o).toString());
        }
        return false;
    }

    /**
     * Tests if a version is greater than an other version.
     *
     * @return True when the version is greater than the supplied version.
     */
    public boolean isGreaterThan(Version other) {
        return this.compareTo(other) > 0 ? true : false;
    }

    /**
     * Tests if a version is greater than or equal to an other version.
     *
     * @return True when the version is greater than or equals the supplied
     * version.
     */
    public boolean isGreaterThanOrEquals(Version other) {
        return this.compareTo(other) >= 0 ? true : false;
    }

    public boolean isLessThan(Version other) {
        return this.compareTo(other) < 0 ? true : false;
    }

    public boolean isLessThanOrEquals(Version other) {
        return this.compareTo(other) <= 0 ? true : false;
    }

    /**
     * Character.isLetter also matches non-ASCII letters. Digits, dots and other symbols stay.
     */
    private static String stripLetters(String versionString) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < versionString.length(); i++) {
            char c = versionString.charAt(i);
            if (!Character.isLetter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getVersionUpto(int level) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < level; i++) {
            sb.append(this.getNthPart(i) + ".");
        }

        // strip off the trailing "."; otherwise it would be: x.y.z.
        if (level > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    public String toString(int level) {
        return this.getVersionUpto(level);
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException for any argument that is not a Version.
        return this.compareTo((Version) other);
    }

}
