/*
 * Builds the tab where the user picks how many stages to use, which image files back them, and an
 * optional extra image. A stage count of n uses n + 1 image rows, and fitStageNum enables rows
 * 0..n and disables the rest. STTFileIO does the choosing, checking and holding of files; this
 * panel shows only the names and status strings it returns. A stage-count change is passed on to
 * STTSetDialog. setDataToField then hands the images held by STTFileIO to an STTPanel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STTSetStageImagePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 0L;

	STTFileIO fileIO;
	STTSetDialog puzzleDialog;

	JComboBox<String> stageNum = new JComboBox<String>();
	JButton imageButton = new JButton("選択");
	/**
	 * There are ten rows, one per image, and fitStageNum(n) touches rows 0..n, so it needs n + 1
	 * to be at most 10.
	 */
	JLabel []imageLabel = new JLabel[10];
	JTextField []imageName = new JTextField[10];
	JTextField []imageCheck = new JTextField[10];

	JCheckBox omakeCheck = new JCheckBox("おまけ画像を付ける");
	JTextField omakeName = new JTextField(8);
	JButton omakeButton = new JButton("選択");

	public STTSetStageImagePanel(STTFileIO io, STTSetDialog dialog) {
		fileIO = io;
		puzzleDialog = dialog;

		// Combo index i stands for i + 1 stages, and every use below converts with + 1 or - 1.
		for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) { stageNum.addItem(String.valueOf(s + 1)); }

		JPanel panel1 = new JPanel();
		panel1.add(new JLabel("ステージ数："));
		panel1.add(stageNum);
		panel1.add(new JLabel("　0枚目の画像："));
		panel1.add(imageButton);
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayout(10, 3));
		panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "ステージ画像"));
		for(int s = 0; s < 10; s++) {
			if(s == 0) {
				// The first and last rows each belong to one stage; every other row s is shared by
				// stage s and stage s + 1.
				panel2.add(imageLabel[s] = new JLabel(" " + s + "枚目 (stage " + (s + 1) + " 表): "));
			} else if(s == 9) {
				panel2.add(imageLabel[s] = new JLabel(" " + s + "枚目 (stage " + (s) + " 裏): "));
			} else {
				panel2.add(imageLabel[s] = new JLabel(" " + s + "枚目 (stage " + (s) + " 裏/ " + (s + 1) + " 表): "));
			}
			imageName[s] = new JTextField(8);
			imageName[s].setEditable(false);
			panel2.add(imageName[s]);
			imageCheck[s] = new JTextField(7);
			imageCheck[s].setEditable(false);
			imageCheck[s].setForeground(Color.WHITE);
			imageCheck[s].setBackground(Color.BLACK);
			panel2.add(imageCheck[s]);
		}
		JPanel panel3 = new JPanel();
		panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "おまけ画像"));
		panel3.add(omakeCheck);
		panel3.add(omakeName);
		panel3.add(omakeButton);
		// The extra-image field and button start disabled to match the unchecked box, and
		// setOmakeEnabled toggles them later.
		omakeName.setEditable(false);
		omakeName.setEnabled(false);
		omakeButton.setEnabled(false);

		setLayout(new BorderLayout());
		add(panel1, BorderLayout.NORTH);
		add(panel2, BorderLayout.CENTER);
		add(panel3, BorderLayout.SOUTH);

		stageNum.addActionListener(this);
		imageButton.addActionListener(this);
		omakeCheck.addActionListener(this);
		omakeButton.addActionListener(this);
	}

	public boolean checkDataAdjust() {
		// Returns true only when the stage images pass the STTFileIO check and, if the extra image
		// is requested, that image passes too. An unchecked box skips the second check.
		if(fileIO.checkPreStageImageAdjust()) {
			if(omakeCheck.isSelected() && !fileIO.checkPrePremiumImageAdjust()) {
				return false;
			}
			return true;
		}
		return false;
	}

	public void setDataToField(STTPanel field) {
		if(omakeCheck.isSelected()) {
			Image pre = fileIO.getPremiumImage();
			// With the box checked, the last argument is true only when STTFileIO returned no
			// extra image.
			if(pre != null) {
				field.setImages(fileIO.getStageImages(), pre, false);
			} else {
				field.setImages(fileIO.getStageImages(), pre, true);
			}
		} else { 
			field.setImages(fileIO.getStageImages(), null, false); 
			// When the extra image is not requested, STTFileIO is told so after the stage images
			// are handed over.
			fileIO.notifyUnusePremiumImage();
		}
	}

	public void formatTabData() {
		// Resets to one stage with no extra image, and discards any image files STTFileIO is
		// holding.
		stageNum.setSelectedIndex(0);
		puzzleDialog.fitStageNum(stageNum.getSelectedIndex() + 1);
		omakeCheck.setSelected(false);
		omakeName.setText("");
		setOmakeEnabled(false);
		fileIO.deletePreStageImages();
		fileIO.deletePrePremiumImage();
	}

	public void fitTabData() {
		String [][]f = fileIO.getTabDataStageImage();
		if(f != null) {
			// The listener is detached around the selection change so that actionPerformed does
			// not run, because it would delete the stage images held by STTFileIO. fitStageNum is
			// then called directly. f has one row per image, so 4 rows mean 3 stages and combo
			// index 2.
			stageNum.removeActionListener(this);
			stageNum.setSelectedIndex(f.length - 2);
			stageNum.addActionListener(this);
			puzzleDialog.fitStageNum(f.length - 1);
			// The row texts are filled after fitStageNum, which would otherwise overwrite them
			// with blanks.
			for(int s = 0; s < f.length; s++) {
				imageName[s].setText(f[s][0]);
				imageCheck[s].setText(f[s][1]);
			}

			String p = fileIO.getTabDataPremiumImage();
			if(p != null) {
				omakeCheck.setSelected(true);
				omakeName.setText(p);

				setOmakeEnabled(true);
			} else {
				omakeCheck.setSelected(false);
				omakeName.setText("");

				setOmakeEnabled(false);
			}
		} else {
			// With no saved data, it falls back to three stages with the extra-image box checked
			// but no file chosen.
			stageNum.setSelectedIndex(2);
			puzzleDialog.fitStageNum(3);
			omakeCheck.setSelected(true);
			omakeName.setText("");

			setOmakeEnabled(true);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

		if(object == stageNum) {
			// Changing the count also discards any stage images STTFileIO already holds.
			int n = stageNum.getSelectedIndex() + 1;
			puzzleDialog.fitStageNum(n);

			fileIO.deletePreStageImages();
		} else if(object == imageButton) {
			String[][] ret = fileIO.selectFirstStageImage(stageNum.getSelectedIndex() + 1);
			if(ret != null) {
				// For n stages the result holds n + 1 rows of name and status; for example, 3
				// stages fill rows 0..3. A null result leaves the rows as they were.
				for(int s = 0; s < stageNum.getSelectedIndex() + 1 + 1; s++) {
					imageName[s].setText(ret[s][0]);
					imageCheck[s].setText(ret[s][1]);
				}
			}
		} else if(object == omakeCheck) {
			setOmakeEnabled(omakeCheck.isSelected());
		} else if(object == omakeButton) {
			String ret = fileIO.selectPremiumImage();
			// A null result leaves the shown name unchanged.
			if(ret != null) {
				omakeName.setText(ret);
			}
		}
	}

	private void setOmakeEnabled(boolean b) {
		omakeName.setEnabled(b);
		omakeButton.setEnabled(b);
	}

	public void fitStageNum(int n) {
		// Rows 0..n become active with a not-selected status, and rows n + 1..9 are disabled and
		// marked unused. For example, n = 3 activates rows 0 to 3.
		for(int s = 0; s < n + 1; s++) {
			imageName[s].setText("");
			imageCheck[s].setText("not selected");
			imageLabel[s].setEnabled(true);
			imageName[s].setEnabled(true);
			imageCheck[s].setEnabled(true);
		}

		for(int s = n + 1; s < 10; s++) {
			imageName[s].setText(" ---");
			imageCheck[s].setText("no use");
			imageLabel[s].setEnabled(false);
			imageName[s].setEnabled(false);
			imageCheck[s].setEnabled(false);
		}
	}
}
