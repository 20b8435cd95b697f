/*
 * Filters edits to a Swing document so that inserted or replacing text passes only when it is all
 * digits. Anything else is dropped whole, without an error, and removals are not filtered at all.
 */
package lormemex.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only digits into the port field.
 */
public class PortDocumentFilter extends DocumentFilter {

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        if (isDigits(text)) {
            super.insertString(fb, offset, text, attr);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (isDigits(text)) {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    /**
     * Null and empty text count as digits, so a replace with nothing still goes through. Text such
     * as "6-5" is dropped entirely rather than reduced to "65".
     */
    private static boolean isDigits(String text) {
        return text == null || text.matches("[0-9]*");
    }

}
