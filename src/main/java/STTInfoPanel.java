/*
 * Swing panel pairing a one-line author field with a scrolling comment area. Both are editable or
 * read-only according to the constructor flag, and the getters return whatever text they currently
 * hold.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class STTInfoPanel extends JPanel
{
    JTextField fieldEditor = new JTextField( 18 );
    JTextArea areaComment = new JTextArea( 10, 15 );

    /**
     * STTInfoDialog passes false so both fields are display-only; true lets the user type into
     * them.
     */
    public STTInfoPanel( boolean activateF )
    {
        fieldEditor.setEditable( activateF );
        areaComment.setEditable( activateF );

        JPanel panelAuther = new JPanel();
        panelAuther.add( new JLabel( "作者：" ) );
        panelAuther.add( fieldEditor );

        JPanel panelComment = new JPanel();
        panelComment.setLayout( new BorderLayout() );
        panelComment.add( new JLabel( "コメント：" ), "North" );
        // The comment area sits in a scroll pane inside the center region, so long comments scroll
        // instead of resizing the panel.
        panelComment.add( new JScrollPane( areaComment ), "Center" );

        setLayout( new BorderLayout() );
        add( panelAuther, "North" );
        add( panelComment, "Center" );
    }

    public void setAuther( String aut ){
        fieldEditor.setText( aut );
    }

    public String getAuther(){
        return fieldEditor.getText();
    }

    public void setComment( String com ){
        areaComment.setText( com );
    }

    public String getComment(){
        return areaComment.getText();
    }
}
