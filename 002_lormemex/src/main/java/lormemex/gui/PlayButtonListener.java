/*
 * Callback given to ServerListPanel; MainWindow's implementation reopens the login view.
 */
package lormemex.gui;

public interface PlayButtonListener {
    public void onClick();
}
