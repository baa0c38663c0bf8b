package com.fenmeria.modules.utils.system;

/**
 * Callback run by the proxy for any call on MRJQuitHandler.
 */
public interface MacUtils$QuitHandler {
	public void handleQuit();
}
