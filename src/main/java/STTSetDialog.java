/*
 * Modal settings dialog with three tabs for stages and images, line counts and speeds, and blocks
 * and sound. OK first validates the image and sound tabs, then writes all three into frame.field,
 * notifies fileIO, hides the dialog, prepares the start stage and resizes the frame.
 * formatDialogData resets the tabs for a new puzzle and fitDialogData loads the current one; each
 * records which case applied in newPuzzle.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class STTSetDialog extends JDialog implements ActionListener
{
    STTFrame frame;
    STTFileIO fileIO;

    JTabbedPane tabs;
    STTSetStageImagePanel tabStageImages;
    STTSetLineSpeedPanel tabLineSpeed;
    STTSetBlockSoundPanel tabBlockSound;

    JButton buttonOk = new JButton( "了解" );
    JButton buttonCancel = new JButton( "取消" );

    /**
     * Passed to fileIO.changePuzzle on OK: true after formatDialogData, false after fitDialogData.
     */
    boolean newPuzzle = false;

    public STTSetDialog( STTFrame frm, STTFileIO fIO )
    {
        super( frm, "パズル設定", true );

        frame = frm;
        fileIO = fIO;

        tabs = new JTabbedPane( JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT );
        tabs.add( tabStageImages = new STTSetStageImagePanel( fileIO, this ), "ステージ数・画像" );
        tabs.add( tabLineSpeed = new STTSetLineSpeedPanel(), "ライン数・落下時間" );
        tabs.add( tabBlockSound = new STTSetBlockSoundPanel( fileIO ), "ブロック・効果音" );

        // Both stage-count-dependent tabs start at one stage.
        tabStageImages.fitStageNum( 1 );
        tabLineSpeed.fitStageNum( 1 );

        JPanel panelBtn = new JPanel();
        panelBtn.add( buttonOk );
        panelBtn.add( buttonCancel );

        Container cp = getContentPane();
        cp.add( tabs, "Center" );
        cp.add( panelBtn, "South" );

        buttonOk.addActionListener( this );
        buttonCancel.addActionListener( this );

        pack();
        setLocationRelativeTo( null );
    }

    public void actionPerformed( ActionEvent e )
    {
        Object object = e.getSource();

        if ( object == buttonOk ) {
            // When validation fails, nothing is applied and the dialog stays open on the failing
            // tab.
            if ( checkDataAdjust() ){
                tabStageImages.setDataToField( frame.field );
                tabLineSpeed.setDataToField( frame.field );
                tabBlockSound.setDataToField( frame.field );

                frame.field.setMessage( false );
                fileIO.changePuzzle( newPuzzle );

                setVisible( false );
                // When frame.checkEdit() is true, the field's reach is finalized before its start
                // stage is prepared.
                if ( frame.checkEdit() ){
                    frame.field.finalizeReach();
                }
                frame.field.prepareStartStage();
                frame.fitFrameSize( false );
            }
        } else if ( object == buttonCancel ) {
            setVisible( false );
        }
    }

    private boolean checkDataAdjust()
    {
        // The image tab is checked first, so only its failure is shown when both tabs are invalid.
        if ( tabStageImages.checkDataAdjust() ){
            if ( tabBlockSound.checkDataAdjust() ){
                return true;
            } else {
                // Indexes follow the order the tabs were added: 0 for stages and images, 2 for
                // blocks and sound.
                tabs.setSelectedIndex( 2 );
                return false;
            }
        } else {
            tabs.setSelectedIndex( 0 );
            return false;
        }
    }

    public void formatDialogData()
    {
        tabStageImages.formatTabData();
        tabLineSpeed.formatTabData();
        tabBlockSound.formatTabData();

        newPuzzle = true;
    }

    public void fitDialogData()
    {
        tabStageImages.fitTabData();
        tabLineSpeed.fitTabData( frame.field );
        tabBlockSound.fitTabData( frame.field );

        newPuzzle = false;
    }

    public void fitStageNum( int n )
    {
        // Keeps the two stage-dependent tabs at the same stage count.
        tabStageImages.fitStageNum ( n );
        tabLineSpeed.fitStageNum ( n );
    }
}
