/*
 * Text area that, after moveCaretPosition extends the selection, makes the caret show that
 * selection.
 */
package lib.gui;

import javax.swing.JTextArea;

class SelectableTextArea extends JTextArea
{
    public SelectableTextArea()
    {
        super();
    }

    public SelectableTextArea(int x, int y)
    {
        super(x, y);
    }

    public void moveCaretPosition(int pos)
    {
        super.moveCaretPosition(pos);        
        getCaret().setSelectionVisible(true);
    }
}
