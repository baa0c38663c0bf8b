package com.fenmeria.install4j.xmx;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.screens.AbstractInstallerOrUninstallerScreen;

import javax.swing.JComponent;

/**
 * Screen for user input to ensure a valid XMX (maximum heap size memory) setting. 
 * 
 * It also provides information used to determine the behavior of the components provided by the
 * install4j framework and the Panel used.
 * 
 *
 */

@OpenAPI
public class SetXmxScreen extends AbstractInstallerOrUninstallerScreen {
	private static LocalizedStrings messages = new LocalizedStrings(SetXmxScreen.class);
    
	private SetXmxPanel panel;
	/**
	 * Set from the install4j property through setMinXmx; it stays 0 until then.
	 */
	private int minXmx;
	
	@Override
	public JComponent createComponent() {
		// The product name from sys.shortName fills the panel texts.
		final String productName = this.getInstallerContext().getCompilerVariable("sys.shortName");
		final int min = getMinXmxValue();
		final int max = InstallHelper.getMaxXmx();

        final int systemMb = InstallHelper.getSystemMemoryMb();
        
		this.panel = new SetXmxPanel(productName, min, max, systemMb);
		return this.panel;
	}
	
	@Override
	public String getTitle() {
		return messages.getString("SetXmxTitle");
	}
	
	@Override
	public String getSubTitle() {
		return messages.getString("SetXmxSubtitle");
	}
	
	@Override
	public boolean isFillVertical() {
		return false;
	}
	
	@Override
	public boolean isFillHorizontal() {
		return true;
	}
	
	/**
	 * The value is stored only when validate passes. Returning false keeps the user on this
	 * screen.
	 */
	@Override
	public boolean next() {
	       // Store the entered value in the context if it is valid
        final boolean valid = validate();

        if (valid) {
            final int value = this.panel.getXmx();
        	InstallHelper.setXmx(getContext(), value);
        }
        return valid;
	}
	@Override
	public boolean previous() {
		// Going back also requires a valid value, although nothing is stored.
		return validate();
	}
	
	/**
	 * Accepts only values strictly between minXmx and maxXmx. With min 512 and max 2048, 513 to
	 * 2047 pass, while 512 and 2048 fail. Non-numeric text arrives as -1 and fails the first
	 * check.
	 */
	public boolean validate() {

		final int xmx = this.panel.getXmx();
		final int maxXmx = InstallHelper.getMaxXmx();

		if (xmx <= 0) {
			Util.showErrorMessage(messages.getString("SetXmxErrorInvalid"));
			return false;
        }
		else if (xmx <= minXmx) {
        	// display error if Xmx is not larger than the minimum
        	String msg = messages.getStringWithArg("SetXmxErrorTooSmall", String.valueOf(minXmx));
			Util.showErrorMessage(msg);
			return false;
		}
	    else if (xmx >= maxXmx) {
	    	String msg = messages.getStringWithArg("SetXmxErrorTooLarge", String.valueOf(maxXmx));
            Util.showErrorMessage(msg);
            return false;
	    }
	    
	    return true;
	}
	
	@Override
    public boolean isCancelVisible() {
        return false;
    }
	
	// the screen is never hidden
	@Override
	public boolean isHidden() {
	    return false;
	}
	
	private boolean initialized = false;
	
	@Override
	public void activated() {
	    super.activated();
	    // The context value is loaded only on first activation, so returning to the screen keeps
	    // what the user typed. This requires createComponent to have built the panel already.
	    if (!initialized) {
	        initialized = true;
	        final int xmxMb = InstallHelper.getXmxMegabytes(getContext());
	        panel.setInitialXmx(xmxMb);
	    }
	}
	
	/**
	 * This method will return the minimum XMX parameter as String.
	 *  
	 * @return the minimum Xmx value as String
	 */
	public String getMinXmx() {
		return String.valueOf(this.minXmx);
	}
	
	public int getMinXmxValue() {
	    return this.minXmx;
	}
	
	/**
	 * The bean setter matching getMinXmx
	 * @param minXmx The new minimum Xmx value as String.
	 */
	public void setMinXmx(String minXmx) {
		// Non-numeric text throws NumberFormatException. validateBean only checks that the value
		// is not empty.
		this.minXmx = Integer.parseInt(minXmx);
	}
}
