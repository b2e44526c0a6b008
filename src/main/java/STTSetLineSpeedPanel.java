/*
 * Builds a settings panel where the user sets, for each stage, a line count and a multiplier of
 * one shared time unit, and copies the chosen values into an STTPanel. The values live in spinner
 * models. stateChanged uses calcFallTime to keep the read-only unit and result fields in step with
 * them. Only stages whose spinners fitStageNum has enabled count as in use. setDataToField takes
 * the stage count from that enabled state, so fitStageNum must run before data is copied out.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class STTSetLineSpeedPanel extends JPanel implements ChangeListener {
	private static final long serialVersionUID = 0L;

	/**
	 * This unit is shared by every stage; it has no upper bound (null maximum) and steps by 10.
	 */
	SpinnerNumberModel unitSpnMod = new SpinnerNumberModel(STTPanel.C_UNIT_DEF, STTPanel.C_UNIT_MIN, null, 10);
	JLabel []stageLabel = new JLabel[STTGeneral.C_STAGE_MAX];
	SpinnerNumberModel []lineSpnMod = new SpinnerNumberModel[STTGeneral.C_STAGE_MAX];
	JSpinner []lineSpn = new JSpinner[STTGeneral.C_STAGE_MAX];
	JTextField []unitText = new JTextField[STTGeneral.C_STAGE_MAX];
	SpinnerNumberModel []timesSpnMod = new SpinnerNumberModel[STTGeneral.C_STAGE_MAX];
	JSpinner []timesSpn = new JSpinner[STTGeneral.C_STAGE_MAX];
	JTextField []calcText = new JTextField[STTGeneral.C_STAGE_MAX];

	public STTSetLineSpeedPanel() {
		JPanel panel1 = new JPanel();
		panel1.add(new JLabel("イベント発生の単位時間："));
		panel1.add(new JSpinner(unitSpnMod));
		panel1.add(new JLabel("ミリ秒(100以上)"));
		JPanel panel21 = new JPanel();
		panel21.setLayout(new GridLayout(STTGeneral.C_STAGE_MAX, 2));
		panel21.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "ライン数(1～99)"));
		JPanel panel22 = new JPanel();
		panel22.setLayout(new GridLayout(STTGeneral.C_STAGE_MAX, 6));
		panel22.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "落下の待機時間(1倍以上)"));
		for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
			panel21.add(stageLabel[s] = new JLabel(" stage " + (s + 1) + " : "));
			lineSpnMod[s] = new SpinnerNumberModel(STTGeneral.C_LINE_DEF, STTGeneral.C_LINE_MIN, STTGeneral.C_LINE_MAX, 1);
			panel21.add(lineSpn[s] = new JSpinner(lineSpnMod[s]));

			// This is a read-only copy of the unit value, rewritten by stateChanged, formatTabData
			// and fitTabData whenever the unit changes.
			unitText[s] = new JTextField(unitSpnMod.getValue().toString(), 2);
			unitText[s].setEditable(false);
			panel22.add(unitText[s]);
			panel22.add(new JLabel("　×"));
			// The multiplier has a minimum of 1 and no maximum, and it starts at the first entry
			// of FALL_DECREASE.
			timesSpnMod[s] = new SpinnerNumberModel(STTPanel.FALL_DECREASE[0][0], 1, null, 1);
			panel22.add(timesSpn[s] = new JSpinner(timesSpnMod[s]));
			panel22.add(new JLabel(" 倍 ＝"));
			calcText[s] = new JTextField(3);
			calcText[s].setEditable(false);
			panel22.add(calcText[s]);
			panel22.add(new JLabel("ミリ秒"));
		}

		setLayout(new BorderLayout());
		add(panel1, BorderLayout.NORTH);
		add(panel21, BorderLayout.WEST);
		add(panel22, BorderLayout.CENTER);

		// Results are filled once here, before the listeners are attached, so building the panel
		// sends no events to stateChanged.
		for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) { calcFallTime(s); }

		unitSpnMod.addChangeListener(this);
		for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
			lineSpnMod[s].addChangeListener(this);
			timesSpnMod[s].addChangeListener(this);
		}
	}

	public void setDataToField(STTPanel field) {
		int stage = 1;
		// Scans backwards from the last stage and takes the first enabled spinner as the stage
		// count. For example, after fitStageNum(3) stages 0..2 are enabled and stage becomes 3. If
		// none is enabled, stage stays 1.
		for(int s = lineSpn.length - 1; s >= 0; s--) {
			if(lineSpn[s].isEnabled()) {
				stage = s + 1;
				break;
			}
		}

		int []line = new int[stage];
		// The models hand back Object values, so each one is turned into text and parsed back to
		// int.
		for(int s = 0; s < stage; s++) { line[s] = Integer.parseInt(lineSpnMod[s].getValue().toString()); }
		field.setStageLine(stage, line);

		int []times = new int[stage];
		for(int s = 0; s < stage; s++) { times[s] = Integer.parseInt(timesSpnMod[s].getValue().toString()); }
		int unit = Integer.parseInt(unitSpnMod.getValue().toString());
		field.setThreadTimer(times, unit);
	}

	public void formatTabData() {
		// SpinnerNumberModel fires a change only when the value differs, so the loop below
		// rewrites the texts itself even when the unit was already at its default.
		unitSpnMod.setValue(STTPanel.C_UNIT_DEF); 
		for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
			unitText[s].setText(unitSpnMod.getValue().toString());
			calcFallTime(s);
		}
	}

	public void fitTabData(STTPanel field) {
		unitSpnMod.setValue(field.getTabDataUnitTime());
		int [][]ls = field.getTabDataLineSpeed();
		// Only the stages present in ls are updated: ls[0] holds line counts and ls[1]
		// multipliers. Setting timesSpn also fires stateChanged for that stage.
		for(int s = 0; s < ls[0].length; s++) {
			lineSpn[s].setValue(ls[0][s]);
			timesSpn[s].setValue(ls[1][s]);

			unitText[s].setText(unitSpnMod.getValue().toString());
			calcFallTime(s);
		}
	}

	public void stateChanged(ChangeEvent e) {
		Object object = e.getSource();

		// A unit change affects every stage, while a multiplier change affects only its own row. A
		// line-count change matches neither test and updates nothing here.
		if(object == unitSpnMod) {
			for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
				unitText[s].setText(unitSpnMod.getValue().toString());
				calcFallTime(s);
			}
		} else {
			for(int s = 0; s < STTGeneral.C_STAGE_MAX; s++) {
				if(object == timesSpnMod[s]) {
					calcFallTime(s);
					break;
				}
			}
		}
	}

	private void calcFallTime(int s) {
		// Disabled stages show an empty result. For example, unit 500 and multiplier 3 give 1500.
		if(timesSpn[s].isEnabled()) {
			int u = Integer.parseInt(unitSpnMod.getValue().toString());
			int t = Integer.parseInt(timesSpnMod[s].getValue().toString());
			calcText[s].setText(String.valueOf(u * t));
		} else {
			calcText[s].setText("");
		}
	}

	public void fitStageNum(int n) {
		// n is the number of stages in use and must be between 1 and C_STAGE_MAX, since it picks
		// row n - 1 of FALL_DECREASE. Each spinner is enabled before its value is set, so the
		// calcFallTime triggered by the change event sees it enabled and shows a product.
		for(int s = 0; s < n; s++) {
			stageLabel[s].setEnabled(true);
			lineSpn[s].setEnabled(true);
			lineSpn[s].setValue(STTGeneral.C_LINE_DEF);
			timesSpn[s].setEnabled(true);
			timesSpn[s].setValue(STTPanel.FALL_DECREASE[n - 1][s]);
			calcText[s].setEnabled(true);

			calcFallTime(s);
		}

		// Unused stages are disabled before they are reset to defaults, so calcFallTime blanks
		// their result.
		for(int s = n; s < STTGeneral.C_STAGE_MAX; s++) {
			stageLabel[s].setEnabled(false);
			lineSpn[s].setEnabled(false);
			lineSpn[s].setValue(STTGeneral.C_LINE_DEF);
			timesSpn[s].setEnabled(false);
			timesSpn[s].setValue(STTPanel.FALL_DECREASE[0][0]);
			calcText[s].setEnabled(false);

			calcFallTime(s);
		}
	}
}
