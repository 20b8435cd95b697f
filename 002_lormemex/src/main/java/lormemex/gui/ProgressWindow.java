/*
 * Builds a small centred frame whose title and label both show the given text, above an
 * indeterminate progress bar, because no amount of progress is tracked.
 */
package lormemex.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shown while an update downloads.
 */
public class ProgressWindow extends JFrame {

    public ProgressWindow(String text) {
        super(text);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 30, 15, 30));
        panel.add(new JLabel(text), BorderLayout.NORTH);
        JProgressBar jProgressBar = new JProgressBar();
        jProgressBar.setIndeterminate(true);
        panel.add(jProgressBar, BorderLayout.CENTER);
        setContentPane(panel);
        // The close button does nothing, so the code that shows this frame has to hide or dispose
        // of it itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

}
