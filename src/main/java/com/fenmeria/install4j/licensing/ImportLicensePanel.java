/*
 * A Swing panel where the user types or browses to a license file. The constructor stores the
 * initial directory and extension, builds the layout in initComponents and only then sets
 * localized texts, because initComponents creates the text components. The Browse button reaches
 * browseForFile through BrowseActionListener; a file chooser filtered on the extension is created
 * on first use and reused afterwards. getLicenseFile turns the text field into a File or null, and
 * setInitialDirectory keeps the stored directory and any existing chooser in step.
 */
package com.fenmeria.install4j.licensing;

import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.uiutils.swing.JFileChooser;
import com.fenmeria.modules.utils.io.ExtensionFileFilter;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;


/**
 * Panel which allows the user to import a license file.
 */
@OpenAPI
public class ImportLicensePanel extends JPanel {
  private final static LocalizedStrings messages = 
          new LocalizedStrings(ImportLicensePanel.class);

  /**
   * Kept even before a chooser exists, so the chooser starts here when it is first created.
   */
  private File initialDirectory;
    /**
     * Null until the first browse; setInitialDirectory checks for this before touching it.
     */
    private JFileChooser      fileChooser;

  private final String licenseFileExtension;

  public ImportLicensePanel(String shortName, File initialDirectory, String licenseFileExt) {
    // Called before any chooser exists, so here it only stores the directory.
    setInitialDirectory(initialDirectory);
    licenseFileExtension = licenseFileExt;
    // Must run before the setText calls below, which would otherwise hit null components.
    initComponents();

    String
            message = messages.getStringWithArg( "ImportLicenseInfo", shortName );
    infoText.setText(message);
    // The second text joins the "now" and "later" messages with one space between them.
    message = messages.getString( "ImportLicenseNow" );
    message += " ";
    message += messages.getString( "ImportLicenseLater" );
    nowLaterText.setText( message );
    browseButton.setText( messages.getString( "ImportLicenseBrowse" ) );
  }

  /**
   * Lazily created once; later calls return the same instance, so the current directory and last
   * selection are kept between browses.
   */
  private JFileChooser createFileChooser() {
    if (fileChooser == null) {
      fileChooser = new JFileChooser(getInitialDirectory());
      // Restricts the chooser to the configured extension, for example "lfk" as used by the
      // screen's default.
      ExtensionFileFilter fileFilter = new ExtensionFileFilter(licenseFileExtension);
      fileFilter.setDescription(messages.getString("ImportLicenseFileFilter"));
      fileChooser.setFileFilter(fileFilter);
    }
    return fileChooser;
  }

  public File getLicenseFile() {
    File file = null;
    String text = filePathField.getText();
    // Blank or whitespace-only text gives null, which the import screen treats as nothing to
    // import; the path itself is not trimmed, so " a.lfk" keeps its leading space.
    if (!text.trim().isEmpty()) {
      file = new File(text);
    }
    return file;
  }


  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
      java.awt.GridBagConstraints gridBagConstraints;

      filePanel = new javax.swing.JPanel();
      filePathField = new javax.swing.JTextField();
      browseButton = new javax.swing.JButton();
      infoText = new javax.swing.JTextPane();
      nowLaterText = new javax.swing.JTextPane();
      fillerPanel = new javax.swing.JPanel();

      setLayout(new java.awt.GridBagLayout());

      // A titled border groups the path field and Browse button.
      filePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(messages.getString("ImportLicenseFile")));
      filePanel.setLayout(new java.awt.GridBagLayout());

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      // weightx 1.0 lets the text field take all extra width while the button keeps its preferred
      // size.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
      filePanel.add(filePathField, gridBagConstraints);

      // Placeholder label; the constructor replaces it with the localized text after
      // initComponents returns.
      browseButton.setText("Browse");
      browseButton.addActionListener(new BrowseActionListener(this));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 0);
      filePanel.add(browseButton, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      // The file panel sits in row 2, below the now/later text in row 1, and the filler in row 3
      // sits under it.
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      add(filePanel, gridBagConstraints);

      infoText.setOpaque(false);

      gridBagConstraints = new java.awt.GridBagConstraints();

      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
      this.add( infoText, gridBagConstraints );

        nowLaterText.setOpaque( false );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets( 0, 0, 10, 0 );
        add( nowLaterText, gridBagConstraints );

        GridBagConstraints gridBagConstraints1;
      gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        // weighty 1.0 gives all extra height to the empty filler, keeping the rows above pressed
        // to the top.
        gridBagConstraints1.weighty = 1.0;
        add( fillerPanel, gridBagConstraints1 );

  }

  final void browseForFile()
  {
    // Both calls return the same chooser, so the selected file is the dialog's result; on cancel
    // the field is left unchanged.
    if (createFileChooser().showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
      filePathField.setText(createFileChooser().getSelectedFile().getAbsolutePath());
    }
  }


  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    try {
      // Standalone preview entry point; a failure to set the system look and feel is only printed.
      javax.swing.UIManager.setLookAndFeel( javax.swing.UIManager.getSystemLookAndFeelClassName() );
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    /* Create and display the frame */
    JFrame jFrame = new JFrame();
    // Sample arguments for the preview: a product short name, the current directory and the "lfk"
    // extension.
    ImportLicensePanel importLicensePanel = new ImportLicensePanel("Delta2D", new File("."), "lfk");
    jFrame.getContentPane().add( importLicensePanel );
    jFrame.setSize( 300, 300 );
    jFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    jFrame.setVisible( true );
  }

  public File getInitialDirectory() {
    return initialDirectory;
  }

  public void setInitialDirectory(File initialDirectory) {
    this.initialDirectory = initialDirectory;
    // Also moves an existing chooser, as happens when ImportLicenseScreen.activated calls this
    // after the panel is built.
    if (fileChooser != null) {
      fileChooser.setCurrentDirectory(initialDirectory);
    }
  }

  // Components created by initComponents()
  private javax.swing.JButton browseButton;
  private javax.swing.JPanel filePanel;
  private javax.swing.JPanel fillerPanel;
  private javax.swing.JTextField filePathField;
  private javax.swing.JTextPane nowLaterText;
  private javax.swing.JTextPane infoText;

}
