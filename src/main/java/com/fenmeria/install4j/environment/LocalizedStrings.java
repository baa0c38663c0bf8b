/*
 * Loads the resource bundle named "Bundle" in a given class's package and returns its strings,
 * filling numbered placeholders such as {0} and {1} with arguments.
 */
package com.fenmeria.install4j.environment;

import java.util.ResourceBundle;
import java.util.regex.Matcher;

public final class LocalizedStrings {
    private ResourceBundle bundle;

    public LocalizedStrings(final Class<?> clazz) {
        this(clazz.getPackage());
    }

    private LocalizedStrings(final Package pkg) {
        this(pkg.getName());
    }

    private LocalizedStrings(final String packageName) {
        this(ResourceBundle.getBundle(packageName + ".Bundle"));
    }

    private LocalizedStrings(final ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public final String getString(final String key) {
        return this.bundle.getString(key);
    }

    public final String getStringWithArg(final String key, final String arg) {
        return this.getStringWithArgs(key, new String[] { arg });
    }

    /**
     * Each "{i}" is quoted as a literal regex and each argument as a literal replacement, so
     * braces, $ and backslashes are not interpreted. Placeholders with no matching argument stay
     * in the text.
     */
    public final String getStringWithArgs(final String key, final String[] args) {
        String text = this.getString(key);
        for (int i = 0; i < args.length; ++i) {
            text = text.replaceAll("\\Q{" + i + "}\\E", Matcher.quoteReplacement(args[i]));
        }
        return text;
    }
}
