package com.fenmeria.modules.utils.properties;

import com.fenmeria.modules.utils.collections.ObjectMap;
import com.fenmeria.modules.utils.versioning.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

/**
 * This collection of properties is a mutant version of jdk properties. It can hold a real Object 
 * valued map semantics and offers unified access to the data, typed as you may like to have it.
 * 
 * In order to get the proper data into your variables simply write 
 * <code>TypedProperties props = ...;
 * 
 *      props.put(<keyname>, <myobjInstance>);
 *      ...
 *      myobjInstance = (MyObjType) props.get(keyname);</code>
 * <p>
 *  If you don't need the typed feature the getProperty methods stick to the default <code> Properties </code> class
 * </p>
 */
public interface TypedProperties extends ObjectMap, Serializable, Cloneable {
    /**
     * Shared zero-length array, usable as a default for the String[] lookups without allocating a
     * new one each time. Having no elements, it cannot be changed by anyone who receives it.
     */
    final static String[] EMPTY_STRING_ARRAY    = new String[0];
    /**
     * Separator used by the array overloads of getProperty and put that take no delimiter
     * argument. An int array of 1, 2 and 3 is held as one text of three space-separated parts.
     * Elements that may themselves contain a space need the overloads with an explicit delimiter,
     * and reading has to use the same delimiter that writing used.
     */
    final static char     DELIMITER             = ' ';
    
    /**
     * Listeners receive events whose property name is the key that changed, with the old and new
     * stored values. Which writes fire events is up to the implementation, so a listener should
     * not assume every way of changing the map reports to it.
     */
    void addPropertyChangeListener (PropertyChangeListener listener);

    /**
     * Registers a listener for a single key only; changes to any other key are not passed to it.
     */
    void addPropertyChangeListener (String propertyName, PropertyChangeListener listener);

    /**
     * Counterpart of the unkeyed add; a listener that was registered for one key has to be removed
     * with the keyed overload instead.
     */
    void removePropertyChangeListener (PropertyChangeListener listener);

    /**
     * The key given here has to match the one used when adding, or the listener stays registered.
     */
    void removePropertyChangeListener (String propertyName, PropertyChangeListener listener);

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param iniFile
     * @throws IOException
     */
    void load (File iniFile) throws IOException;

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param inputStream
     * @throws IOException
     */
    void load (InputStream inputStream) throws IOException;

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param iniFile
     * @param comment
     * @throws IOException
     */
    void store (File iniFile, String comment) throws IOException;

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param outputStream
     * @param comment
     * @throws IOException
     */
    void store (OutputStream outputStream, String comment) throws IOException;

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param outStream
     */
    void list (PrintStream outStream);

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param out
     */
    void list (PrintWriter out);

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @return
     */
    Enumeration propertyNames ();

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param key
     * @param value
     * @return
     */
    Object setProperty (String key, String value);

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param key
     * @return
     */
    String getProperty (String key);

    /**
     * <p>
     * see java.util.Properties javadoc for details
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    String getProperty (String key, String defaultValue);

    /**
     * <p>
     * type enabled version for Boolean storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    boolean getProperty (String key, boolean defaultValue);

    /**
     * <p>
     * type enabled version for Integer storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    int getProperty (String key, int defaultValue);

    /**
     * <p>
     * type enabled version for Byte storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    byte getProperty (String key, byte defaultValue);

    /**
     * <p>
     * type enabled version for Short storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    short getProperty (String key, short defaultValue);

    /**
     * <p>
     * type enabled version for Long storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    long getProperty (String key, long defaultValue);

    /**
     * <p>
     * type enabled version for Float storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    float getProperty (String key, float defaultValue);

    /**
     * <p>
     * type enabled version for Double storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    double getProperty (String key, double defaultValue);

    /**
     * <p>
     * type enabled version for Character storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    char getProperty (String key, char defaultValue);

    /**
     * <p>
     * type enabled version for Point storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    Point getProperty (String key, Point defaultValue);

    /**
     * <p>
     * type enabled version for Dimension storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    Dimension getProperty (String key, Dimension defaultValue);

    /**
     * <p>
     * type enabled version for Version storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    Version getProperty (String key, Version defaultValue);

    /**
     * <p>type enabled version for File storage and retrival.</p>
     * @param key
     * @param defaultValue
     * @return
     */
    File getProperty (String key, File defaultValue);

    /**
     * <p>
     * type enabled version for Color value storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    Color getProperty (String key, Color defaultValue);

    /**
     * <p>
     * type enabled version for String array storage and retrival. Uses ' ' as
     * delimiter character
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    String[] getProperty (String key, String[] defaultValue);

    /**
     * <p>
     * type enabled version for String array storage and retrival. Uses the
     * given delimiter to separate values
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @param delimiter
     * @return
     */
    String[] getProperty (String key, String[] defaultValue, char delimiter);

    /**
     * <p>
     * type enabled version for Boolean array storage and retrival. Uses ' ' as
     * delimiter character
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    boolean[] getProperty (String key, boolean[] defaultValue);

    /**
     * <p>
     * type enabled version for Boolean array storage and retrival. Uses the
     * given delimiter character to separate values.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    boolean[] getProperty (String key, boolean[] defaultValue, char delimiter);

    /**
     * <p>
     * type enabled version for Integer array storage and retrival. Uses ' ' as
     * delimiter character
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    int[] getProperty (String key, int[] defaultValue);

    /**
     * <p>
     * type enabled version for Integer array storage and retrival.
     * </p>
     * 
     * @param key
     * @param defaultValue
     * @param delimiter
     * @return
     */
    int[] getProperty (String key, int[] defaultValue, char delimiter);

    /**
     * @param key
     * @param value
     */
    void put (String key, boolean value);

    /**
     * @param key
     * @param value
     */
    void put (String key, int value);

    /**
     * @param key
     * @param value
     */
    void put (String key, byte value);

    /**
     * @param key
     * @param value
     */
    void put (String key, short value);

    /**
     * @param key
     * @param value
     */
    void put (String key, long value);

    /**
     * @param key
     * @param value
     */
    void put (String key, float value);

    /**
     * @param key
     * @param value
     */
    void put (String key, double value);

    /**
     * @param key
     * @param value
     */
    void put (String key, char value);

    /**
     * @param key
     * @param value
     */
    void put (String key, Point value);

    /**
     * @param key
     * @param value
     */
    void put (String key, Version value);

    /**
     * @param key
     * @param value
     */
    void put (String key, Dimension value);

    /**
     * <p>type enabled version for File storage and retrival.</p>
     * @param key
     * @param value
     */
    void put (String key, File value);

    /**
     * @param key
     * @param value
     */
    void put (String key, Color value);

    /**
     * <p>
     * type enabled version for String array storage and retrival. The default
     * delimiter is ' '
     * </p>
     * 
     * @param key
     * @param value
     */
    void put (String key, String[] value);

    /**
     * <p>
     * type enabled version for String array storage and retrival. Use the
     * supplied delimiter to separate values
     * </p>
     * 
     * @param key
     * @param value
     * @param delimiter
     */
    void put (String key, String[] value, char delimiter);

    /**
     * <p>
     * type enabled version for Boolean array storage and retrival.
     * </p>
     * 
     * @param key
     * @param value
     */
    void put (String key, boolean[] value);

    /**
     * <p>
     * type enabled version for Boolean array storage and retrival.
     * </p>
     * 
     * @param key
     * @param value
     */
    void put (String key, boolean[] value, char delimiter);

    /**
     * <p>
     * type enabled version for Integer array storage and retrival.
     * </p>
     * 
     * @param key
     * @param value
     */
    void put (String key, int[] value);

    /**
     * <p>
     * type enabled version for Integer array storage and retrival. The values
     * will be separated by the given delimiter.
     * </p>
     * 
     * @param key
     * @param value
     * @param delimiter
     */
    void put (String key, int[] value, char delimiter);

    /**
     * Read properties from the given source name=value pairs and puts them into this property container. Values already
     * set are preserved.
     * 
     * @param source
     */
    void merge (Properties source);

    /**
     * Read properties from the given source name=value pairs and puts them into this property container. Depending on the
     * override switch some values may be preserved or not.
     * 
     * @param source
     * @param override if TRUE values in source are replacing any necessary,
     *            otherwise only those not previously set are put into the
     *            properties.
     */
    void merge (Properties source, boolean override);

    /**
     * @param key
     * @return TRUE if Property provides a character value.
     */
    boolean isCharacter (String key);

    /**
     * 
     * @param key to look for
     * @return TRUE if property is a number.
     */
    boolean isNumber (String key);

    /**
     * @param key to look for 
     * @return TRUE of the key is a valid Boolean property.
     */
    boolean isBoolean (String key);

    /**
     * Keys are Objects, not only Strings, because the ObjectMap put accepts any key. Code
     * iterating this set should not cast every key to String.
     */
    Set keySet();

    /**
     * Entries may carry non-String values. Such values are not seen by the String getProperty
     * lookups, which follow java.util.Properties and only return String values.
     */
    Set entrySet();

    /**
     * Values appear exactly as they are stored, with no conversion to text by this view.
     */
    Collection values();
}
