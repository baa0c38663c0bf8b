package com.fenmeria.install4j.xmx;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * This class is used to display Components for XMX settings.
 * 
 * It provides an input text field for setting the XMX value and features text panes to 
 * enable the localization of the text. It also provides a method for reset the Xmx value
 * to its initial value.
 *
 */

@OpenAPI
public class SetXmxPanel extends JPanel {
    /**
     * Source of all localized texts on the panel.
     */
    private static LocalizedStrings messages = new LocalizedStrings(SetXmxPanel.class);
    
    /**
     * The former configured initial Xmx value.
     */
    private int initialXmx;

    /**
     * 
     * Constructor of the SetXmxPanel.
     * 
     * @param productName The name of the application to increase the Xmx for.
     * @param minXmx The minimal allowed Xmx value.
     * @param maxXmx The maximal allowed Xmx value.
     * @param ramMb The Random Access Memory of the System.
     */
    public SetXmxPanel(final String productName, final int minXmx, final int maxXmx, final int ramMb) {

        // Components must exist before the texts below are set on them.
        initComponents();

        infoPane.setText(messages.getStringWithArg("SetXmxInfo", productName));

        statusPane.setText(messages.getStringWithArgs("SetXmxNow", 
                new String[]{productName, String.valueOf(minXmx), String.valueOf(maxXmx), String.valueOf(ramMb)}));

        resetButton.setText(messages.getString("SetXmxReset"));
        
        // Replaces the border set in initComponents, this time with min, max and RAM filled in.
        String borderText = messages.getStringWithArgs("SetXmxBorderTitle", new String[]{String.valueOf(minXmx), String.valueOf(maxXmx), String.valueOf(ramMb)});
        inputPanel.setBorder(BorderFactory.createTitledBorder(borderText));
    }

    /**
     * Set the initial Xmx value for this Panel.
     * 
     * @param initialXmx The Initial Xmx value.
     */
    public void setInitialXmx(final int initialXmx) {
        // Kept so refreshXmxField can restore it when the reset button is used.
        this.initialXmx = initialXmx;
        xmxField.setText(String.valueOf(initialXmx));
    }

    /**
     * Returns the contents of the Xmx text input field.
     * 
     * @return Returns the Xmx value as an int Value, or -1 if it is not a number.
     */
    public int getXmx() {
        try {
            // The text is parsed as is, so surrounding spaces or a suffix such as "512m" give -1.
            return Integer.parseInt(xmxField.getText());
        } catch (final NumberFormatException nfe) {
            // -1 can never be a valid heap size, so callers treat it as invalid input.
            return -1;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        inputPanel = new JPanel();
        xmxField = new JTextField();
        resetButton = new JButton();
        spacerPanel = new JPanel();
        infoPane = new JTextPane();
        statusPane = new JTextPane();
        bottomPanel = new JPanel();

        setLayout(new GridBagLayout());

        // Title without arguments; the constructor replaces it.
        inputPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("SetXmxBorderTitle")));
        inputPanel.setLayout(new GridBagLayout());

        // Minimum and preferred sizes are both set, because GridBagLayout falls back to the
        // minimum when space is short.
        xmxField.setMinimumSize(new Dimension(60, 20));
        xmxField.setPreferredSize(new Dimension(60, 20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        inputPanel.add(xmxField, gridBagConstraints);

        // Replaced by the localized label in the constructor.
        resetButton.setText("Reset");
        resetButton.addActionListener(new SetXmxActionListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 10, 0);
        inputPanel.add(resetButton, gridBagConstraints);

        // With gridx and gridy left RELATIVE, the spacer goes right of the button. Its weightx
        // takes the spare width, keeping the field and button at the left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        inputPanel.add(spacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(inputPanel, gridBagConstraints);

        // Not opaque, so the panel background shows through the text.
        infoPane.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(infoPane, gridBagConstraints);

        statusPane.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(statusPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // weighty 1.0 on this filler pushes the rows above it to the top.
        gridBagConstraints.weighty = 1.0;
        add(bottomPanel, gridBagConstraints);

    }

    /**
     * Resets the text field to its initial value. 
     */
    /* pp */ final void refreshXmxField() {
        xmxField.setText(String.valueOf(initialXmx));
    }

    /**
     * Shows the panel in a frame outside the installer, starting from the recommended value.
     */
    public static void main(final String[] args) {
        try {
			// A failure here only prints the stack trace, and the default look and feel stays in
			// use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (final Throwable e) {
			e.printStackTrace();
		}
        final String productName = "SampleProduct";
        final SetXmxPanel xmxPanel = new SetXmxPanel(productName, 512, InstallHelper.getMaxXmx(),
        		InstallHelper.getSystemMemoryMb());
        xmxPanel.setInitialXmx(InstallHelper.getRecommendedXmx());
        final JFrame myFrame = new JFrame();
        myFrame.getContentPane().add(xmxPanel);
        myFrame.setSize(300, 300);
        myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        myFrame.setVisible(true);
    }

    // Variables declaration
    private JPanel bottomPanel;
    private JPanel inputPanel;
    private JTextField xmxField;
    private JButton resetButton;
    private JPanel spacerPanel;
    private JTextPane infoPane;
    private JTextPane statusPane;
}
