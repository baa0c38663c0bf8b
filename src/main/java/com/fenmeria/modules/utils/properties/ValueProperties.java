package com.fenmeria.modules.utils.properties;

import com.fenmeria.modules.utils.SimpleStringTokenizer;
import com.fenmeria.modules.utils.versioning.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Sorted properties with typed accessors and property change notification.
 */
public class ValueProperties extends SortedProperties implements TypedProperties {

	/**
	 * Holds one shared instance per path string for the life of the class. Two different strings
	 * naming the same file, such as a relative and an absolute path, get separate instances.
	 */
	private static final Map instancesByPath = new HashMap();

	public static ValueProperties getProperties(String path) {
		// Lookup, creation and loading all happen under this lock, so concurrent callers for any
		// path wait while a file loads.
		synchronized (instancesByPath) {
			ValueProperties properties =
				(ValueProperties) instancesByPath.get(path);

			if (properties == null) {
				// Create a new instance
				properties = new ValueProperties();

				// Store it
				instancesByPath.put(path, properties);
			}

			// The file is read only while the shared instance is empty. An instance cleared by any
			// caller is refilled from the file on the next lookup. A missing, unreadable or
			// non-regular file leaves it empty and raises no error.
			if (properties.isEmpty()) {
				// Check if exists
				File file = new File(path);
				if (file.exists() && file.isFile() && file.canRead()) {
					try {
						// Load
						properties.load(file);
					} catch (IOException e) {
						// The caller still receives the cached instance after a read failure.
						e.printStackTrace();
					}
				}
			}

			return properties;
		}
	}

	/**
	 * This object serves to keep track of registered property change listeners
	 * and to report to them.
	 */
	protected PropertyChangeSupport propertyChangeSupport =
		new PropertyChangeSupport(this);

	/**
	 * Adds a listener to the property's property change listener.
	 *
	 * @param listener The
	 * <code>PropertyChangeListener</code> to add.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a listener from the property's property change listener.
	 *
	 * @param listener The
	 * <code>PropertyChangeListener</code> to remove.
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public boolean getProperty(String key, boolean defaultValue) {
		// The default is passed through as text and then parsed again. Toggling it round-trips
		// exactly, because fromBoolean writes "true" or "false".
		return toBoolean(getProperty(key, fromBoolean(defaultValue)));
	}

	/**
	 * Converts boolean to string
	 * 
	 * @param value Boolean value
	 * @return String representation of the boolean value.
	 */
	public static String fromBoolean(boolean value) {
		return "" + value;
	}

	/**
	 * Converts string to boolean
	 * 
	 * @param value String value
	 * @return Boolean representation of the string value.
	 */
	public static boolean toBoolean(String value) {
		boolean bool = false;
		if (value != null) {
			// The value is trimmed and compared without case. Only "1", "yes", "true" and "on" are
			// true. Null and any other text are false.
			String val = value.trim().toLowerCase();
			if (val.equals("1") ||
				val.equals("yes") ||
				val.equals("true") ||
				val.equals("on"))
				bool = true;
		}
		return bool;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public int getProperty(String key, int defaultValue) {
		int value = defaultValue;
		try {
			// A present but blank value reaches toInt as "" and yields 0, not the default. Only
			// text that fails to parse falls back to the default. The double getter behaves the
			// same way, while the byte, short, long and float getters return the default for blank
			// text.
			value = toInt(getProperty(key, fromInt(value)).trim());
		} catch (Exception e) {
		}

		return value;
	}

	// Convenience...
	/**
	 * Converts integer to string
	 * 
	 * @param value Integer value
	 * @return String representation of integer value.
	 */
	public static String fromInt(int value) {
		return "" + value;
	}

	/**
	 * Converts string to integer
	 * 
	 * @param value String value
	 * @return Integer representation of string value.
	 */
	public static int toInt(String value) {
		int ret = 0;
		if (value != null) {
			String tmp = value.trim();
			if (!tmp.equals("")) {
				ret = Integer.parseInt(tmp);
			}
		}
		return ret;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public byte getProperty(String key, byte defaultValue) {
		byte value = defaultValue;
		try {
			value = Byte.parseByte(getProperty(key, "" + value).trim());
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public short getProperty(String key, short defaultValue) {
		short value = defaultValue;
		try {
			value = Short.parseShort(getProperty(key, "" + value).trim());
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public long getProperty(String key, long defaultValue) {
		long value = defaultValue;
		try {
			value = Long.parseLong(getProperty(key, "" + value).trim());
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public float getProperty(String key, float defaultValue) {
		float value = defaultValue;
		try {
			value = Float.parseFloat(getProperty(key, "" + value).trim());
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public double getProperty(String key, double defaultValue) {
		double value = defaultValue;
		try {
			value = toDouble(getProperty(key, fromDouble(value)).trim());
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Convertes double to string
	 * 
	 * @param value Double to convert
	 * @return String representation of double value.
	 */
	public static String fromDouble(double value) {
		return "" + value;
	}

	/**
	 * Converts string to double
	 * 
	 * @param value String to convert
	 * @return Double representation of string value.
	 */
	public static double toDouble(String value) {
		double ret = 0;
		if (value != null) {
			String tmp = value.trim();
			if (!tmp.equals("")) {
				ret = Double.parseDouble(tmp);
			}
		}
		return ret;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public char getProperty(String key, char defaultValue) {
		char value = defaultValue;
		try {
			// An empty value makes charAt throw, and the exception is caught, so the default is
			// kept.
			String v = getProperty(key, value + "").trim();
			// FIXME What, if there are several chars assigned??
			value = v.charAt(0);
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (in format x,y)
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public Point getProperty(String key, Point defaultValue) {
		Point retVal = defaultValue;
		try {
			String[] vals =
				getProperty(
					key,
					new String[] {
						defaultValue.x + "",
						defaultValue.y + ""
					},
					',');
			// Fewer than two comma parts throw and are caught, which keeps the default. Parts
			// after the second are ignored.
			retVal =
				new Point(
					Integer.parseInt(vals[0].trim()),
					Integer.parseInt(vals[1].trim()));

		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (in format x,y)
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	public Point2D getProperty(String key, Point2D defaultValue) {
		Point2D retVal = defaultValue;
		try {
			String[] vals =
				getProperty(
					key,
					new String[] {
						defaultValue.getX() + "",
						defaultValue.getY() + ""
					},
					',');
			retVal =
				new Point2D.Double(
					Double.parseDouble(vals[0].trim()),
					Double.parseDouble(vals[1].trim()));

		} catch (Exception e) {
		}
		return retVal;
	}

	public Rectangle2D getProperty(String key, Rectangle2D defaultValue) {
		Rectangle2D retVal = defaultValue;
		try {
			String[] vals =
				getProperty(
					key,
					new String[] {
						Double.toString(defaultValue.getX()),
						Double.toString(defaultValue.getY()),
						Double.toString(defaultValue.getWidth()),
						Double.toString(defaultValue.getHeight()) },
					',');
			// All four parts x, y, width and height must parse, or the default is kept.
			retVal =
				new Rectangle2D.Double(
					Double.parseDouble(vals[0].trim()),
					Double.parseDouble(vals[1].trim()),
					Double.parseDouble(vals[2].trim()),
					Double.parseDouble(vals[3].trim()));

		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (in format width,height)
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public Dimension getProperty(String key, Dimension defaultValue) {
		Point p =
			getProperty(key, new Point(defaultValue.width, defaultValue.height));
		Dimension value = new Dimension(p.x, p.y);
		// When the stored size equals the default, the caller's own default object is returned
		// rather than a new one.
		if (value.equals(defaultValue))
			return defaultValue;

		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public File getProperty(String key, File defaultValue) {
		File value = defaultValue;
		String path = getProperty(key, "");
		// An empty stored path is treated like a missing key and returns the default.
		if (path != null && path.length() != 0) {
			value = new File(path);
		}
		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (in format red,green,blue[,alpha])
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public Color getProperty(String key, Color defaultValue) {
		Color value = defaultValue;
		int[] components = getProperty(key, (int[]) null, ',');

		// Only three or four components build a color. Any other count returns the default.
		// Components outside 0 to 255 make Color throw, and nothing here catches that exception.
		if (components == null)
			return defaultValue;
		else if (components.length == 3) {
			value = new Color(components[0], components[1], components[2]);
		} else if (components.length == 4) {
			value =
				new Color(
					components[0],
					components[1],
					components[2],
					components[3]);
		}
		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public Version getProperty(String key, Version defaultValue) {
		Version value = defaultValue;
		String version = getProperty(key, "");
		// An empty stored version is treated like a missing key and returns the default.
		if (version != null && version.length() != 0) {
			value = new Version(version);
		}
		return value;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (elements delimited by spaces)
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public String[] getProperty(String key, String[] defaultValue) {
		return getProperty(key, defaultValue, DELIMITER);
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @param delimiter Elements delimiter
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public String[] getProperty(
		String key,
		String[] defaultValue,
		char delimiter) {
		// The default is joined to text and split again, not returned as is. The result is
		// therefore always a newly built array.
		String value = getProperty(key, joinStrings(defaultValue, delimiter));

		// Extract strings
		SimpleStringTokenizer tokenizer =
			new SimpleStringTokenizer(value, "" + delimiter);
		String[] items = new String[tokenizer.countTokens()];

		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			items[i++] = tokenizer.nextToken();
		}

		return items;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (elements delimited by spaces)
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public boolean[] getProperty(String key, boolean[] defaultValue) {
		return getProperty(key, defaultValue, DELIMITER);
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @param delimiter Elements delimiter
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public boolean[] getProperty(String key, boolean[] defaultValue, char delimiter) {
		String value = getProperty(key, joinBooleans(defaultValue, delimiter));

		// Extract strings
		SimpleStringTokenizer tokenizer =
			new SimpleStringTokenizer(value, "" + delimiter);
		boolean[] items = new boolean[tokenizer.countTokens()];

		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			// Boolean(String) accepts only "true", ignoring case. Here "yes", "on" and "1" read as
			// false, unlike the single-value getter, which uses toBoolean.
			items[i++] = (new Boolean(tokenizer.nextToken())).booleanValue();
		}

		return items;
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key (elements delimited by spaces)
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public int[] getProperty(String key, int[] defaultValue) {
		return getProperty(key, defaultValue, DELIMITER);
	}

	/**
	 * Gets the property specified by key
	 * 
	 * @param key Requested property key
	 * @param defaultValue The default value to be returned if the requested property does not exist.
	 * @param delimiter Elements delimiter
	 * @return Requested property value or defaultValue if it does not exist.
	 */
	@Override
	public int[] getProperty(String key, int[] defaultValue, char delimiter) {
		String value = getProperty(key, joinInts(defaultValue, delimiter));

		// Extract ints
		SimpleStringTokenizer tokenizer =
			new SimpleStringTokenizer(value, "" + delimiter);
		int[] items = new int[tokenizer.countTokens()];

		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			try {
				// The index is advanced before the token is parsed. A token that fails to parse
				// therefore leaves 0 in its slot, and later tokens keep their positions: "1 x 3"
				// gives {1, 0, 3}.
				items[i++] = Integer.parseInt(tokenizer.nextToken());
			} catch (Exception e) {
			}
		}

		return items;
	}

	/**
	 * Puts specified boolean property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, boolean value) {
		setProperty(key, fromBoolean(value));
	}

	/**
	 * Puts specified integer property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, int value) {
		setProperty(key, fromInt(value));
	}

	/**
	 * Puts specified byte property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, byte value) {
		setProperty(key, "" + value);
	}

	/**
	 * Puts specified short property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, short value) {
		setProperty(key, "" + value);
	}

	/**
	 * Puts specified long property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, long value) {
		setProperty(key, "" + value);
	}

	/**
	 * Puts specified float property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, float value) {
		setProperty(key, "" + value);
	}

	/**
	 * Puts specified double property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, double value) {
		setProperty(key, fromDouble(value));
	}

	/**
	 * Puts specified character property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, char value) {
		setProperty(key, "" + value);
	}

	/**
	 * Puts specified Point property
	 * 
	 * @param key Property key
	 * @param point Property value to put
	 */
	@Override
	public void put(String key, Point point) {
		// Stored as "x,y", the same comma form the Point and Dimension getters read.
		String value = point.x + "," + point.y;
		setProperty(key, value);
	}

	public void put(String key, Point2D coord) {
		String value = coord.getX() + "," + coord.getY();
		setProperty(key, value);
	}

	public void put(String key, Rectangle2D rect) {
		String value =
			rect.getX()
				+ ","
				+ rect.getY()
				+ ","
				+ rect.getWidth()
				+ ","
				+ rect.getHeight();
		setProperty(key, value);
	}

	/**
	 * Puts specified Dimension property
	 * 
	 * @param key Property key
	 * @param dimension Property value to put
	 */
	@Override
	public void put(String key, Dimension dimension) {
		put(key, new Point(dimension.width, dimension.height));
	}

	/**
	 * Puts specified File property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, File value) {
		// Stores the absolute path, so a relative File reads back resolved against the working
		// directory at the time of the put.
		setProperty(key, value.getAbsolutePath());
	}

	/**
	 * Puts specified Color property
	 * 
	 * @param key Property key
	 * @param color Property value to put
	 */
	@Override
	public void put(String key, Color color) {
		// A fully opaque color is stored as three parts. Any other alpha adds a fourth part.
		if (color.getAlpha() != 0xff) {
			put(
				key,
				new int[] {
					color.getRed(),
					color.getGreen(),
					color.getBlue(),
					color.getAlpha()
			}, ',');
		} else {
			put(key, new int[] { color.getRed(), color.getGreen(), color.getBlue()}, ',');
		}
	}

	/**
	 * Puts specified Version property
	 * 
	 * @param key Property key
	 * @param value Property value to put
	 */
	@Override
	public void put(String key, Version value) {
		setProperty(key, value.toString());
	}

	/**
	 * Puts specified array of strings in a whitespace separated string
	 * 
	 * @param key Property key
	 * @param values Property values to put
	 */
	@Override
	public void put(String key, String[] values) {
		put(key, values, DELIMITER);
	}

	/**
	 * Puts specified array of strings in the string separated by the delimiter
	 * 
	 * @param key Property key
	 * @param values Property values to put
	 */
	@Override
	public void put(String key, String[] values, char delimiter) {
		setProperty(key, joinStrings(values, delimiter));
	}

	/**
	 * Puts specified array of booleans in a whitespace separated string
	 * 
	 * @param key Property key
	 * @param values Property values to put
	 */
	@Override
	public void put(String key, boolean[] values) {
		put(key, values, DELIMITER);
	}

	/**
	 * Puts specified array of booleans in the string separated by the delimiter
	 * 
	 * @param key Property key
	 * @param values Property values to put
	 */
	@Override
	public void put(String key, boolean[] values, char delimiter) {
		setProperty(key, joinBooleans(values, delimiter));
	}

	/**
	 * Puts specified array of integers in a whitespace separated string
	 * 
	 * @param key Property key
	 * @param values Property values to put
	 */
	@Override
	public void put(String key, int[] values) {
		put(key, values, DELIMITER);
	}

	/**
	 * Puts specified array of integers in the string separated by the delimiter
	 * 
	 * @param key Property key
	 * @param values Property values to put
	 */
	@Override
	public void put(String key, int[] values, char delimiter) {
		setProperty(key, joinInts(values, delimiter));
	}

	public void put(String key, Object value) {
		// String concatenation turns a null value into the text "null".
		setProperty(key, "" + value);
	}

	@Override
	public Object put(Object key, Object value) {
		// Properties.setProperty stores through this put, so every typed put and every merge
		// reaches this point and fires an event. PropertyChangeSupport sends nothing when old and
		// new values are equal and non-null, so writing the same text again notifies no one. The
		// event's property name is the key as text.
		Object old = super.put(key, value);

		//  Firing property change
		this.propertyChangeSupport.firePropertyChange(
			"" + key,
			old,
			get(key));

		return old;
	}

	/**
	 * Merges this object with the given argument, keeping existing entries.
	 */
	@Override
	public void merge(Properties properties) {
		merge(properties, false);
	}

	/**
	 * Merges this object with the given argument.
	 *
	 * @param properties The properties to merge in.
	 *
	 * @param override If
	 * <CODE>true</CODE>, entries of the given properties replace existing
	 * ones; otherwise only missing keys are added.
	 */
	@Override
	public void merge(Properties properties, boolean override) {
		Enumeration enumeration = properties.keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			// With override false, keys already present are left untouched. Each key that is
			// written fires a change event through put.
			if (override || !containsKey(key))
				put(key, properties.get(key));
		}
	}

	/**
	 * Test if the component at the given key is a character type component,
	 * i.e. its value is only a single character
	 * 
	 * @param key
	 *            The key of the property
	 */
	@Override
	public boolean isCharacter(String key) {
		// A missing key reads as "" and reports false. The value is trimmed first, so " a " counts
		// as one character.
		if (getProperty(key, "").trim().length() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Test if the component at the given key stores a number
	 * 
	 * @param key
	 *            The key of the property
	 */
	@Override
	public boolean isNumber(String key) {
		try {
			// The placeholder default cannot be parsed, so a missing key reports false.
			// Double.parseDouble also accepts forms such as "NaN" and "Infinity".
			Double.parseDouble(getProperty(key, "NO_NUMBER").trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tests if the component stores a boolean
	 * 
	 * @param key
	 *            The key of the property
	 */
	@Override
	public boolean isBoolean(String key) {
		// Only the words toBoolean reads as true and their opposites "0", "no", "false" and "off"
		// are boolean. A missing key reads as "" and, like any other text, is not.
		String value = getProperty(key, "").trim().toLowerCase();
		if (!toBoolean(value) && !value.equals("0") && !value.equals("no") && !value.equals("false")
				&& !value.equals("off")) {
			return false;
		}
		else {
			return true;
		}
	}

	// Helper
	private static String joinStrings(String[] values, char delimiter) {
		// The delimiter goes only between elements: {"a","b","c"} with ',' gives "a,b,c". A null
		// or empty array gives "".
		String value = "";
		if (values != null) {
			for (int i = 0; i < values.length - 1; i++) {
				value += values[i] + delimiter;
			}
			if (values.length > 0) {
				value += values[values.length - 1];
			}
		}

		return value;
	}

	/**
	 * Same layout as joinStrings: {true,false} with ' ' gives "true false".
	 */
	private static String joinBooleans(boolean[] values, char delimiter) {
		String value = "";
		String delim = "" + delimiter;

		if (values != null) {
			for (int i = 0; i < values.length - 1; i++) {
				value += values[i] + delim;
			}
			if (values.length > 0) {
				value += values[values.length - 1];
			}
		}
		return value;
	}

	/**
	 * Same layout as joinStrings: {255,0,10} with ',' gives "255,0,10".
	 */
	private static String joinInts(int[] values, char delimiter) {
		String value = "";
		String delim = "" + delimiter;

		if (values != null) {
			for (int i = 0; i < values.length - 1; i++) {
				value += values[i] + delim;
			}
			if (values.length > 0) {
				value += values[values.length - 1];
			}
		}
		return value;
	}

	public String dumpToString(String message) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(message);
		// Properties.list shortens values longer than 40 characters, so this dump is for reading,
		// not for reloading.
		list(pw);
		pw.println("\n");
		pw.flush();
		String str = sw.toString();
		// Collapses each "\n\r" pair into "\r": "a\n\rb" becomes "a\rb".
		str = str.replaceAll("\n\r", "\r");
		return str;
	}

	/**
	 * Converts to the (String-only) Map
	 * 
	 * @return Map
	 */
	public Map asMap() {
		Map map = new HashMap();

		for (Iterator i = keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			if (key instanceof String) {
				// Properties.getProperty returns null for values that are not strings, so such
				// entries are left out of the map along with keys that are not strings.
				String value = getProperty((String) key);
				if (value != null) {
					map.put(key, value);
				}
			}
		}

		return map;
	}

	/* (non-Javadoc)
	 * @see java.util.Hashtable#remove(java.lang.Object)
	 */
	@Override
	public Object remove(Object key) {
		Object old = super.remove(key);

		// Fires only when an entry was actually removed. The new value in the event is null.
		if (old != null) {
			//  Firing property change
			this.propertyChangeSupport.firePropertyChange("" + key, old, null);
		}

		return old;
	}
}
