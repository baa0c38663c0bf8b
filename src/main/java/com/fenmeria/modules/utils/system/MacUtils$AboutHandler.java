package com.fenmeria.modules.utils.system;

/**
 * Callback run by the proxy for any call on MRJAboutHandler.
 */
public interface MacUtils$AboutHandler {
	public void handleAbout();
}
