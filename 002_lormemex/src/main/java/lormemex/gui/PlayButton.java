/*
 * A JButton labelled Play that takes its colours from MainWindow's shared button colours.
 */
package lormemex.gui;

import javax.swing.JButton;

/**
 * The login form's Play button.
 */
public class PlayButton extends JButton {

    public PlayButton() {
        super("Play");
        setBackground(MainWindow.buttonBackground);
        setForeground(MainWindow.buttonTextForeground);
    }

}
