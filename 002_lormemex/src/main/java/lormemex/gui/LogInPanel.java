package lormemex.gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * The login form's content pane: the background image fills it, the second image lies over it.
 */
public class LogInPanel extends JPanel {

    private final Image background;
    private final Image foreground;

    public LogInPanel(Image background, Image foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
        g.drawImage(foreground, 0, 0, this);
    }

}
