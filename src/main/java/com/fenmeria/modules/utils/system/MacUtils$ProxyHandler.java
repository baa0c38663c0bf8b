package com.fenmeria.modules.utils.system;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements the named interface dynamically, so no compile-time reference to the MRJ types is
 * needed.
 */
class MacUtils$ProxyHandler implements InvocationHandler {
	/**
	 * Taken from the thread that builds the handler; the interface and the proxy both come from
	 * it.
	 */
	private ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	private Object target;
	public final Object proxy;

	public MacUtils$ProxyHandler(String className, Object target) throws ClassNotFoundException {
		this.target = target;
		Class proxyClass = this.classLoader.loadClass(className);
		this.proxy = Proxy.newProxyInstance(this.classLoader, new Class[] { proxyClass }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if ((this.target instanceof MacUtils$AboutHandler))
			((MacUtils$AboutHandler) this.target).handleAbout();
		else if ((this.target instanceof MacUtils$PrefsHandler))
			((MacUtils$PrefsHandler) this.target).handlePrefs();
		else if ((this.target instanceof MacUtils$QuitHandler))
			((MacUtils$QuitHandler) this.target).handleQuit();
		return null;
	}
}
