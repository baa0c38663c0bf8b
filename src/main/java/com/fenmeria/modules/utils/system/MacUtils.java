/*
 * Launches files with the macOS open command and registers About, Preferences and Quit callbacks
 * with the MRJ application utilities through reflection, so this class needs none of those Apple
 * classes at compile time. Each public register method passes an MRJ interface name and a
 * registration method name to registerMacHandler. That method wraps the caller's handler in a
 * ProxyHandler, a dynamic proxy that implements the MRJ interface and forwards calls to the
 * matching local interface. Success is reported as a boolean, and failures are printed to standard
 * error only on a Mac.
 */
package com.fenmeria.modules.utils.system;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MacUtils {

	private MacUtils() {
	}

	public static Process launchApplicationByFile(File file) throws IOException {
		// path passed as its own argument so that spaces in it are kept
		return Runtime.getRuntime().exec(new String[] {"open", file.getAbsolutePath()});
	}

	public static boolean registerAboutHandler(AboutHandler aboutHandler) {
		return registerMacHandler("com.apple.mrj.MRJAboutHandler", "registerAboutHandler", aboutHandler);
	}

	public static boolean registerPrefsHandler(PrefsHandler prefsHandler) {
		return registerMacHandler("com.apple.mrj.MRJPrefsHandler", "registerPrefsHandler", prefsHandler);
	}

	public static boolean registerQuitHandler(QuitHandler quitHandler) {
		return registerMacHandler("com.apple.mrj.MRJQuitHandler", "registerQuitHandler", quitHandler);
	}
	
	/**
	 * Loads MRJApplicationUtils and the handler interface through the thread's context class
	 * loader, then finds the method that takes that interface and invokes it with the proxy. The
	 * class object passed as receiver is ignored when the method is static. ProxyHandler's own
	 * ClassNotFoundException is caught here as well, and any of the four caught exceptions yields
	 * false.
	 */
	private static boolean registerMacHandler(String handlerClass, String method, Object handler) {
		try {
			ProxyHandler proxy = new ProxyHandler(handlerClass, handler);
			Class applicationUtilsClass = Thread.currentThread().getContextClassLoader().loadClass("com.apple.mrj.MRJApplicationUtils");
			Method registerMethod = applicationUtilsClass.getMethod(method, new Class[] {Thread.currentThread().getContextClassLoader().loadClass(handlerClass) });
			registerMethod.invoke(applicationUtilsClass, new Object[] {proxy.proxy});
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
	
	private static void printStackTraceIfMac(Exception ex) {
		if (SystemUtils.isMacSystem()) {
			ex.printStackTrace(System.err);
		}
	}

	public interface AboutHandler {
		public void handleAbout();
	}

	public interface PrefsHandler {
		public void handlePrefs();
	}

	public interface QuitHandler {
		public void handleQuit();
	}

	static class ProxyHandler implements InvocationHandler {
		private ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		private Object target;
		public final Object proxy;

		public ProxyHandler(String className, Object target) throws ClassNotFoundException {
			this.target = target;
			Class proxyClass = this.classLoader.loadClass(className);
			this.proxy = Proxy.newProxyInstance(this.classLoader, new Class[] { proxyClass }, this);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// Dispatches on the target's type, not on the invoked method, so every call on the
			// proxy runs the target's one handler method and returns null.
			if ((this.target instanceof AboutHandler))
				((AboutHandler) this.target).handleAbout();
			else if ((this.target instanceof PrefsHandler))
				((PrefsHandler) this.target).handlePrefs();
			else if ((this.target instanceof QuitHandler))
				((QuitHandler) this.target).handleQuit();
			return null;
		}
	}
}
