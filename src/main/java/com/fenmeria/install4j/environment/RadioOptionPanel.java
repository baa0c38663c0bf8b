package com.fenmeria.install4j.environment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Shows the update frequencies of an {@link OptionModel} as three radio buttons (never, weekly,
 * always) below a prefix label; choosing one sets the model.
 */
public class RadioOptionPanel extends JPanel {

    private final JLabel subtitleLabel = new JLabel();
    private final JLabel prefixLabel = new JLabel();
    private final JRadioButton[] buttons = new JRadioButton[3];

    /**
     * @param showSubtitle true to show the subtitle text above the options; a screen that
     *        already shows it as its subtitle passes false
     */
    public RadioOptionPanel(final OptionModel model, final boolean showSubtitle) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        if (showSubtitle) {
            add(subtitleLabel);
        }
        add(prefixLabel);
        final ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++) {
            final int frequency = i;
            buttons[i] = new JRadioButton();
            buttons[i].setSelected(model.getFrequency() == frequency);
            buttons[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    model.setFrequency(frequency);
                }
            });
            group.add(buttons[i]);
            add(buttons[i]);
        }
    }

    public void setSubtitleText(final String text) {
        subtitleLabel.setText(text);
    }

    public void setPrefixText(final String text) {
        prefixLabel.setText(text);
    }

    public void setNeverText(final String text) {
        buttons[0].setText(text);
    }

    public void setWeeklyText(final String text) {
        buttons[1].setText(text);
    }

    public void setAlwaysText(final String text) {
        buttons[2].setText(text);
    }
}
