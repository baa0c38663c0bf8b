/*
 * Swing action listener that, on any action event, has the SetXmxPanel it was built with refresh
 * its Xmx field.
 */
package com.fenmeria.install4j.xmx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetXmxActionListener implements ActionListener {
  private SetXmxPanel panel;
 
  SetXmxActionListener(SetXmxPanel panel) {
    this.panel = panel;
  }
  @Override
  public final void actionPerformed(ActionEvent e) {
    // Resets the panel's Xmx field.
    panel.refreshXmxField();
    return;
  }
}
