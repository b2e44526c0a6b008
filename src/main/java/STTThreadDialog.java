/*
 * Shows a modal "processing" dialog while a zip job runs on a separate thread. startProcess
 * records which job to run, clears the cancel flag and starts a thread that calls run. The worker
 * then calls outputZip or saveZip and passes this dialog to it. The job can poll checkCancel and
 * must call setResult, which hides the dialog and shows the outcome on the event thread.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class STTThreadDialog extends JDialog implements ActionListener, Runnable
{
    STTFrame frame;
    STTOutZipDialog outZipDialog;

    JLabel labelMessage = new JLabel( "", JLabel.CENTER );
    JButton buttonCancel = new JButton( "取消" );

    int processNum;                 //0:プレイ専用ファイル出力 1:到達ライン保存
    /**
     * It is volatile so the worker thread sees a cancel that was set on the event thread.
     */
    volatile boolean cancelFlag;

    public STTThreadDialog( STTFrame frm, STTOutZipDialog outZip )
    {
        super( frm, "処理中", true );

        frame = frm;
        outZipDialog = outZip;

        JPanel buttonPanel = new JPanel();
        buttonPanel.add( buttonCancel );
        Container cp = getContentPane();
        cp.add( labelMessage, "Center" );
        cp.add( buttonPanel, "South" );
        setSize( 400, 120 );
        setLocationRelativeTo( null );

        buttonCancel.addActionListener( this );
    }

    //ダイアログを表示して、別スレッドで処理する
    public void startProcess( int process, String message )
    {
        processNum = process;
        cancelFlag = false;
        labelMessage.setText( message );
        // The thread starts first, because a modal setVisible(true) does not return until the
        // dialog is hidden.
        new Thread( this ).start();
        setVisible( true );
    }

    public void run()
    {
        if ( processNum == 0 ){
            // Any processNum other than 0 runs saveZip.
            outZipDialog.outputZip( this );
        } else {
            outZipDialog.saveZip( this );
        }
    }

    public boolean checkCancel(){
        return cancelFlag;
    }

    //処理の結果でダイアログを閉じてメッセージを出す
    public void setResult( final boolean success, final String message )
    {
        // The worker calls this method, so the Swing changes are posted to the event thread.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                setVisible( false );
                if ( success ){
                    frame.showInfoMessage( message, "完了" );
                } else {
                    frame.showErrorMessage( message );
                }
            }
        } );
    }

    public void actionPerformed( ActionEvent e )
    {
        Object object = e.getSource();

        if ( object == buttonCancel ) {
            // This only raises the flag, and the job stops only if it checks checkCancel.
            cancelFlag = true;
        }
    }
}
