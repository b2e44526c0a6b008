/*
 * Modal dialog that shows a puzzle's author and comment in a read-only STTInfoPanel, with OK
 * hiding it. setInfoData shows "-" for either value equal to STTOutZipDialog.NO_STR.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class STTInfoDialog extends JDialog implements ActionListener {
    STTInfoPanel infoPanel = new STTInfoPanel( false );
    JButton buttonOk = new JButton( "OK" );

    public STTInfoDialog( STTFrame frm )
    {
        // Modal, so showing it blocks the caller until OK hides it.
        super( frm, "情報", true );
        JPanel buttonPanel = new JPanel();
        buttonPanel.add( buttonOk );
        Container cp = getContentPane();
        cp.add( infoPanel, "Center" );
        cp.add( buttonPanel, "South" );
        pack();
        setLocationRelativeTo( null );

        buttonOk.addActionListener( this );
    }

    public void setInfoData( String aut, String com )
    {
        // equals is called on the arguments, so neither may be null.
        if ( !aut.equals( STTOutZipDialog.NO_STR ) ){
            infoPanel.setAuther( aut );
        } else {
            infoPanel.setAuther( "-" );
        }
        if ( !com.equals( STTOutZipDialog.NO_STR ) ){
            infoPanel.setComment( com );
        } else {
            infoPanel.setComment( "-" );
        }
    }

    public void actionPerformed( ActionEvent e )
    {
        Object object = e.getSource();

        if ( object == buttonOk ) {
            // Hidden, not disposed, so the same dialog can be shown again with new data.
            setVisible( false );
        }
    }
}
