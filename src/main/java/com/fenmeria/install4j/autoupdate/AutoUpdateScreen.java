/*
 * Shows the auto-update frequency choice as a radio panel and saves the choice back to the
 * installation's configuration properties. createComponent builds an OptionModel from the default
 * frequency, has it read the configuration properties, and wraps it in a RadioOptionPanel with
 * localized option texts. next() writes the same model back to those properties, so it depends on
 * createComponent having run first. Product and vendor fill the subtitle on both the panel and the
 * screen header.
 */
package com.fenmeria.install4j.autoupdate;

import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.install4j.environment.OptionModel;
import com.fenmeria.install4j.environment.RadioOptionPanel;
import com.fenmeria.install4j.properties.ConfigurationPropertiesStore;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.screens.AbstractInstallerScreen;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Screen for configuring the frequency of autoupdates. The setting is read
 * from and written to the configuration properties of the installation.
 */
@OpenAPI
public class AutoUpdateScreen extends AbstractInstallerScreen {
  private final static LocalizedStrings messages = 
              new LocalizedStrings(AutoUpdateScreen.class);

  private String product;
  private String vendor;

  private OptionModel frequencyModel;
  private RadioOptionPanel optionsPanel;

  /**
   * Read only when createComponent builds the model, so changing it after the component exists
   * does not affect the shown panel.
   */
  private int defaultScheduleFrequency = 1;

  @Override
  public JComponent createComponent() {
    frequencyModel = new OptionModel(getDefaultScheduleFrequency());
    // The model is given the default first and then reads the stored properties, so a stored
    // setting can be shown instead of the default.
    frequencyModel.readFrom(ConfigurationPropertiesStore.getProperties(getInstallerContext()));
    optionsPanel = new RadioOptionPanel(frequencyModel, false);
    // Same message and arguments as getSubTitle; product and vendor stay null unless set, and the
    // bean validator requires both to be non-empty.
    optionsPanel.setSubtitleText(messages.getStringWithArgs("AutoUpdateSubtitle",
        new String[] { getProduct(), getVendor() } ));
    optionsPanel.setPrefixText(messages.getString("AutoUpdatePrefixLast"));
    optionsPanel.setNeverText(messages.getString("AutoUpdateOptionNever"));
    optionsPanel.setWeeklyText(messages.getString("AutoUpdateOptionWeekly"));
    optionsPanel.setAlwaysText(messages.getString("AutoUpdateOptionAlways"));
    // Only the top inset is non-zero, adding 10 pixels between the header area and the first radio
    // option.
    optionsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

    return optionsPanel;
  }
  
  @Override
  public String getTitle() {
    return messages.getString("AutoUpdateTitle");
  }

  @Override
  public String getSubTitle() {
    return messages.getStringWithArgs("AutoUpdateSubtitle",
        new String[] { getProduct(), getVendor() });
  }
  
  @Override
  public boolean isFillVertical() {
    return false;
  }

  @Override
  public boolean isFillHorizontal() {
    return true;
  }

  @Override
  public boolean next() {
    // The selection is saved only here, when the user moves forward, and the screen never blocks
    // advancing because it always returns true.
    frequencyModel.writeTo(ConfigurationPropertiesStore.getProperties(getInstallerContext()));
    return true;
  }

  @Override
  public boolean isCancelVisible() {
    return false;
  }
  
  public int getDefaultScheduleFrequency() {
    return defaultScheduleFrequency;
  }
  
  /**
   * Default frequency to use if none can be read from the configuration
   * properties. Must be a value from 0 to 3.
   * @param frequency
   */
  public void setDefaultScheduleFrequency(int frequency) {
    this.defaultScheduleFrequency = frequency;
  }
    
  public String getProduct() {
    return product;
  }
  
  public void setProduct(String product) {
    this.product = product;
  }
  
  public String getVendor() {
    return vendor;
  }
  
  public void setVendor(String vendor) {
    this.vendor = vendor;
  }
  
}
