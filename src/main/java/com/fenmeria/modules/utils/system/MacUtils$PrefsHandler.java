package com.fenmeria.modules.utils.system;

/**
 * Callback run by the proxy for any call on MRJPrefsHandler.
 */
public interface MacUtils$PrefsHandler {
	public void handlePrefs();
}
