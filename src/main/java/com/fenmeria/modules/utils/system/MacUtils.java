package com.fenmeria.modules.utils.system;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MacUtils {

	private MacUtils() {
	}

	public static Process launchApplicationByFile(File file) throws IOException {
		// path passed as its own argument so that spaces in it are kept
		return Runtime.getRuntime().exec(new String[] {"open", file.getAbsolutePath()});
	}

	public static boolean registerAboutHandler(MacUtils$AboutHandler aboutHandler) {
		return registerMacHandler("com.apple.mrj.MRJAboutHandler", "registerAboutHandler", aboutHandler);
	}

	public static boolean registerPrefsHandler(MacUtils$PrefsHandler prefsHandler) {
		return registerMacHandler("com.apple.mrj.MRJPrefsHandler", "registerPrefsHandler", prefsHandler);
	}

	public static boolean registerQuitHandler(MacUtils$QuitHandler quitHandler) {
		return registerMacHandler("com.apple.mrj.MRJQuitHandler", "registerQuitHandler", quitHandler);
	}
	
	/**
	 * Loads the MRJ handler interface and MRJApplicationUtils by name at run time, so this class
	 * loads on systems without them. Returns true only when registration succeeds; any lookup or
	 * call failure gives false.
	 */
	private static boolean registerMacHandler(String handlerClass, String method, Object handler) {
		try {
			MacUtils$ProxyHandler proxy = new MacUtils$ProxyHandler(handlerClass, handler);
			Class aboutHandlerClass = Thread.currentThread().getContextClassLoader().loadClass("com.apple.mrj.MRJApplicationUtils");
			Method registerAboutHandlerMethod = aboutHandlerClass.getMethod(method, new Class[] {Thread.currentThread().getContextClassLoader().loadClass(handlerClass) });
			registerAboutHandlerMethod.invoke(aboutHandlerClass, new Object[] {proxy.proxy});
			return true;
		} catch (NoSuchMethodException ex) {
			printStackTraceIfMac(ex);
		} catch (ClassNotFoundException ex) {
			printStackTraceIfMac(ex);
		} catch (IllegalAccessException ex) {
			printStackTraceIfMac(ex);
		} catch (InvocationTargetException ex) {
			printStackTraceIfMac(ex);
		} 
		return false;
	}
	
	/**
	 * Traces are printed only on Mac, where the MRJ classes are expected; elsewhere a failed
	 * lookup stays silent.
	 */
	private static void printStackTraceIfMac(Exception ex) {
		if (SystemUtils.isMacSystem()) {
			ex.printStackTrace(System.err);
		}
	}

}
