/*
 * Settings tab for block size, field size in blocks, and where sound effects come from. Spinner
 * changes run calcWholeSize, which shows the derived pixel sizes of the field and of the whole
 * puzzle. One radio group picks built-in sound, no sound, or an external folder; a second picks au
 * or wav, and enableFolderSelect enables the folder controls only while the external option is
 * chosen. fitTabData loads values from a field, formatTabData restores defaults, checkDataAdjust
 * validates an external folder, and setDataToField writes the choices back and tells fileIO
 * whether the folder is used.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class STTSetBlockSoundPanel extends JPanel implements ChangeListener, ActionListener
{
    STTFileIO fileIO;

    /**
     * Each spinner starts at the STTPanel default, cannot go below its minimum and has no upper
     * limit because the maximum is null.
     */
    SpinnerNumberModel blockSize = new SpinnerNumberModel( STTPanel.C_BLOCK_DEF, STTPanel.C_BLOCK_MIN, null, 1 );
    SpinnerNumberModel blockWidth = new SpinnerNumberModel( STTPanel.C_WIDTH_DEF, STTPanel.C_WIDTH_MIN, null, 1 );
    SpinnerNumberModel blockHeight = new SpinnerNumberModel( STTPanel.C_HEIGHT_DEF, STTPanel.C_HEIGHT_MIN, null, 1 );
    /**
     * Read-only outputs filled by calcWholeSize.
     */
    JTextField fieldWidth = new JTextField( 3 );
    JTextField fieldHeight = new JTextField( 3 );
    JTextField puzzleWidth = new JTextField( 3 );
    JTextField puzzleHeight = new JTextField( 3 );
    /**
     * Sound source buttons, grouped so exactly one is selected; the au and wav buttons form a
     * separate group for the folder's file type.
     */
    JRadioButton defaultRadio = new JRadioButton( "内部" );
    JRadioButton offRadio = new JRadioButton( "なし" );
    JRadioButton folderRadio = new JRadioButton( "外部" );
    JTextField folderText = new JTextField( 6 );
    JButton folderButton = new JButton( "選択" );
    JRadioButton auRadio = new JRadioButton( "au" );
    JRadioButton wavRadio = new JRadioButton( "wav" );

    public STTSetBlockSoundPanel( STTFileIO fIO )
    {
        fileIO = fIO;

        fieldWidth.setEditable( false );
        fieldHeight.setEditable( false );
        puzzleWidth.setEditable( false );
        puzzleHeight.setEditable( false );

        final JPanel panel1 = new JPanel();
        final JPanel panel11 = new JPanel();
        panel11.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "ブロック一片の長さ" ) );
        panel11.add( new JSpinner( blockSize ) );
        panel11.add( new JLabel( "ピクセル(20以上)" ) );

        final JPanel panel12 = new JPanel();
        panel12.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "フィールドの広さ(ブロックの個数で指定)" ) );
        panel12.add( new JLabel( "横" ) );
        panel12.add( new JSpinner( blockWidth ) );
        panel12.add( new JLabel( "×縦" ) );
        panel12.add( new JSpinner( blockHeight ) );
        panel12.add( new JLabel( "個（10×15以上）" ) );

        final JPanel panel13 = new JPanel();
        panel13.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "フィールドのサイズ(自動計算)" ) );
        panel13.add( new JLabel( "横" ) );
        panel13.add( fieldWidth );
        panel13.add( new JLabel( "×縦" ) );
        panel13.add( fieldHeight );
        panel13.add( new JLabel( "ピクセル" ) );

        final JPanel panel14 = new JPanel();
        panel14.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),"パズル全体のサイズ(自動計算)" ) );
        panel14.add( new JLabel( "横" ) );
        panel14.add( puzzleWidth );
        panel14.add( new JLabel( "×縦" ) );
        panel14.add( puzzleHeight );
        panel14.add( new JLabel( "ピクセル" ) );

        panel1.setLayout( new GridLayout( 4, 1 ) );
        panel1.add( panel11 );
        panel1.add( panel12 );
        panel1.add( panel13 );
        panel1.add( panel14 );

        final ButtonGroup bg = new ButtonGroup();
        bg.add( defaultRadio );
        bg.add( offRadio );
        bg.add( folderRadio );
        defaultRadio.setSelected( true );
        final ButtonGroup bg2 = new ButtonGroup();
        bg2.add( auRadio );
        bg2.add( wavRadio );
        wavRadio.setSelected( true );
        JPanel panel2 = new JPanel();
        panel2.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),"効果音" ) );
        panel2.add( defaultRadio );
        panel2.add( offRadio );
        panel2.add( folderRadio );
        panel2.add( folderText );
        panel2.add( folderButton );
        panel2.add( auRadio );
        panel2.add( wavRadio );
        folderText.setEditable( false );

        setLayout( new BorderLayout() );
        add( panel1, "Center" );
        add( panel2, "South" );

        // Fills the derived sizes and enable states before any listener is attached, so this setup
        // fires no handler.
        calcWholeSize();
        enableFolderSelect();

        blockSize.addChangeListener( this );
        blockWidth.addChangeListener( this );
        blockHeight.addChangeListener( this );

        defaultRadio.addActionListener( this );
        offRadio.addActionListener( this );
        folderRadio.addActionListener( this );
        folderButton.addActionListener( this );
    }

    public boolean checkDataAdjust()
    {
        // Only an external folder needs checking; the other two sources are always accepted.
        if ( folderRadio.isSelected() && !fileIO.checkPreSoundFolderAdjust() ){
            return false;
        }
        return true;
    }

    public void setDataToField( STTPanel field )
    {
        // Spinner values come back as Object, so they are read through their text form.
        int b = Integer.parseInt( blockSize.getValue().toString() );
        int w = Integer.parseInt( blockWidth.getValue().toString() );
        int h = Integer.parseInt( blockHeight.getValue().toString() );

        field.setFieldSize( b, w, h );

        if ( offRadio.isSelected() ){
            field.setSound( false, null );
            // For no sound and built-in sound, fileIO is told the external folder is not used.
            fileIO.notifyUnuseSoundFolder();
        } else if ( defaultRadio.isSelected() ){
            field.setSound( true, fileIO.getDefaultSE() );
            fileIO.notifyUnuseSoundFolder();
        } else if ( auRadio.isSelected() ){
            field.setSound( true, fileIO.getSoundEffects(STTFileIO.ST_AU) );
        } else {
            field.setSound( true, fileIO.getSoundEffects(STTFileIO.ST_WAV) );
        }
    }

    public void formatTabData()
    {
        // Values set here fire stateChanged only when they differ, so calcWholeSize is also called
        // directly.
        blockSize.setValue( STTPanel.C_BLOCK_DEF );
        blockWidth.setValue( STTPanel.C_WIDTH_DEF );
        blockHeight.setValue( STTPanel.C_HEIGHT_DEF );
        calcWholeSize();
        defaultRadio.setSelected( true );
        folderText.setText( "" );
        wavRadio.setSelected( true );
        fileIO.deletePreSoundFolder();
        // setSelected fires no ActionEvent, so the folder controls' enabled state must be
        // refreshed by hand.
        enableFolderSelect();
    }

    public void fitTabData( STTPanel field )
    {
        // Read as block size, field width and field height, in that order.
        int[] b = field.getTabDataBlock();

        blockSize.setValue( b[0] );
        blockWidth.setValue( b[1] );
        blockHeight.setValue( b[2] );
        calcWholeSize();

        if ( field.getTabDataSound() ){
            // A non-null result holds the folder text at 0 and its file extension at 1; any
            // extension other than the au one selects wav, and null falls back to built-in sound.
            String[] f = fileIO.getTabDataSound();
            if ( f != null ){
                folderRadio.setSelected( true );
                folderText.setText( f[0] );
                if ( f[1].equals( STTFileIO.ST_EXT[STTFileIO.ST_AU] ) ){
                    auRadio.setSelected( true );
                } else {
                    wavRadio.setSelected( true );
                }
            } else {
                defaultRadio.setSelected( true );
                folderText.setText( "" );
                wavRadio.setSelected( true );
            }
        } else {
            offRadio.setSelected( true );
            folderText.setText( "" );
            wavRadio.setSelected( true );
            fileIO.deletePreSoundFolder();
        }
        // As in formatTabData, the programmatic radio changes above need this explicit refresh.
        enableFolderSelect();
    }

    public void stateChanged( ChangeEvent e ) {
        calcWholeSize();
    }

    public void actionPerformed( ActionEvent e )
    {
        Object object = e.getSource();

        if ( object == folderButton ) {
            // A null result leaves the shown folder as it was.
            String ret = fileIO.selectSoundFolder();
            if ( ret != null ){
                folderText.setText( ret );
            }
        } else {
            // The remaining sources are the three sound-source buttons, whose choice decides
            // whether folder controls are enabled.
            enableFolderSelect();
        }
    }

    private void calcWholeSize()
    {
        int b = Integer.parseInt( blockSize.getValue().toString() );
        int w = Integer.parseInt( blockWidth.getValue().toString() );
        int h = Integer.parseInt( blockHeight.getValue().toString() );

        // Field size is block length times block count: 20 pixels by 10 blocks gives 200; the
        // whole-puzzle size comes from STTPanel's static helpers.
        fieldWidth.setText( ""+(b*w) );
        fieldHeight.setText( ""+(b*h) );
        puzzleWidth.setText( ""+STTPanel.getPuzzleWidth(b,w) );
        puzzleHeight.setText( ""+STTPanel.getPuzzleHeight(b,h) );
    }

    private void enableFolderSelect(){
        folderText.setEnabled( folderRadio.isSelected() );
        folderButton.setEnabled( folderRadio.isSelected() );
        auRadio.setEnabled( folderRadio.isSelected() );
        wavRadio.setEnabled( folderRadio.isSelected() );
    }
}
