package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * To run this action at the beginning of the installation and not depend on the install4j default order, it should
 * be added before the first screen as the first action. 
 * 
 */
@OpenAPI
public class PatchAquaUIAction extends AbstractInstallOrUninstallAction {

	/**
	 * @param context
	 *        the current context
	 */
	@Override
	public boolean install(final InstallerContext context) {

		// Nothing happens on other platforms. On macOS the defaults are patched first, then
		// windows are handled as they appear.
		if (Util.isMacOS()) {

			InstallHelper.logInfo(this, "Installing Aqua UI Patch Handler");

			patchUIDefaults();

			startPatchThread();

			// The listener and the thread both get this action, so patchWindow and patchSeparator
			// can be reached from outside.
			context.addInstallerEventListener(new ShowScreenListener(this));

		}

		return true;

	}

	/**
	 * @param context
	 *        the current context
	 * 
	 * @return always true
	 */
	@Override
	public boolean uninstall(final UninstallerContext context) {

		return true;

	}

	/**
	 * @param control
	 *        the whole component tree is traversed down, the visitor is called on each node.
	 * @param visitor
	 *        the vistitor
	 */
	public void visitComponentTree(final Component control, final ComponentVisitor visitor) {

		// The walk is pre-order: the visitor sees a parent before its children. A null node ends
		// that branch.
		if (control != null) {

			visitor.visit(control);

			if (control instanceof Container) {

				for (final Component component : ((Container) control).getComponents()) {

					visitComponentTree(component, visitor);

				}

			}

		}

	}

	/**
	 * This is an empty hook. A subclass can override it to change UI defaults before any window is
	 * patched.
	 */
	public void patchUIDefaults() {

		// nothing to do in upper class

	}

	private void startPatchThread() {

		new WindowWaitThread(this, "Patch-Aqua-UI").start();

	}

	public void patchWindow(final Window window) {

		InstallHelper.logInfo(this, "Patching " + window);

		visitComponentTree(window, new SeparatorPatchVisitor(this));

		// Layout and repaint run once, after all separators in the window have been resized.
		window.doLayout();

		window.repaint();

	}

	public void patchSeparator(final JSeparator separator) {
		// Separators are pinned to 2 pixels high and keep their current width. For example, a
		// 400x12 separator becomes 400x2.
		separator.setMinimumSize(new Dimension(0, 2));
		final Dimension separatorSize = separator.getSize();

		if (separatorSize != null) {
			separator.setSize(new Dimension(separatorSize.width, 2));
			separator.setPreferredSize(new Dimension(separatorSize.width, 2));

		}

		InstallHelper.logInfo(this, "Patched " + separator);

		// Every JComponent ancestor up to the top is revalidated, so each enclosing layout picks
		// up the new height.
		for (Container ancestor = separator; ancestor != null; ancestor = ancestor.getParent()) {

			if (ancestor instanceof JComponent) {

				((JComponent) ancestor).revalidate();

			}

		}

	}

}
