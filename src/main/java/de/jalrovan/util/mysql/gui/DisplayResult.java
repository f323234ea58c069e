/*
 * Builds a fixed Swing panel for an index analysis result. It holds a heading, a
 * general-information block and an index-analysis block with a tree in a scroll pane, plus a row
 * with two buttons. The general-information block shows the database name, index size, data size
 * and an index/data ratio as text and as a progress bar. The constructor runs initComponents once,
 * which creates every component, gives it placeholder text and a name, and places it with JGoodies
 * FormLayout builders. No method here fills in real values or attaches button listeners.
 */
package de.jalrovan.util.mysql.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DisplayResult extends JPanel
{
	public DisplayResult()
	{
		initComponents();
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		// All components are created before any layout call so that both builders below can place
		// them; the two separators come from the component factory as titled separators, not plain
		// labels.
		lblHead = new JLabel();
		sepConnection = compFactory.createSeparator("General Information");
		lblDisplayDatabaseName = new JLabel();
		separator1 = compFactory.createSeparator("Index Analysis");
		lblDatabase = new JLabel();
		lblIndexSize = new JLabel();
		lblDisplayIndexSize = new JLabel();
		lblDataSize = new JLabel();
		lblDisplayDataSize = new JLabel();
		lblDisplayIdxDataRatio = new JLabel();
		lblIdxDataRatio = new JLabel();
		prgDisplayIdxDataRatio = new JProgressBar();
		scrollPane1 = new JScrollPane();
		treeIndexObsoletion = new JTree();
		panel1 = new JPanel();
		btnGenerateAlter = new JButton();
		btnQuit = new JButton();
		// One CellConstraints object serves both builders; each xy or xywh call sets its cell just
		// before the matching add.
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setName("this");
		// Wraps whatever border the panel already has in a compound border whose outer titled part
		// draws bold red text centered below the content.
		setBorder(new CompoundBorder(
				new TitledBorder(new EmptyBorder(0, 0, 0, 0),
								"JFormDesigner Evaluation", TitledBorder.CENTER, TitledBorder.BOTTOM,
								new Font("Dialog", Font.BOLD, 12),
								Color.red), getBorder()));
		// Registered after the border is set, so a later setBorder call with a different border
		// throws a RuntimeException from this listener.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if ("border".equals(e.getPropertyName())) throw new RuntimeException();
			}
		});

		//---- lblHead ----
		lblHead.setHorizontalAlignment(SwingConstants.TRAILING);
		// The heading spans columns 4 to 8 of row 1, which is at least 25 dlu high, and its
		// trailing alignment pushes the text to the right edge of that span.
		lblHead.setText("Index Analyzer for MySQL");
		lblHead.setVerticalAlignment(SwingConstants.TOP);
		lblHead.setBackground(Color.white);
		lblHead.setFont(new Font("Dialog", Font.BOLD, 16));
		lblHead.setName("lblHead");

		//---- sepConnection ----
		sepConnection.setName("sepConnection");

		//---- lblDisplayDatabaseName ----
		lblDisplayDatabaseName.setText("lblDisplayDatabaseName");
		lblDisplayDatabaseName.setName("lblDisplayDatabaseName");

		//---- separator1 ----
		separator1.setName("separator1");

		//---- lblDatabase ----
		lblDatabase.setText("Database:");
		lblDatabase.setName("lblDatabase");

		//---- lblIndexSize ----
		lblIndexSize.setText("Index size:");
		lblIndexSize.setName("lblIndexSize");

		//---- lblDisplayIndexSize ----
		lblDisplayIndexSize.setText("lblDisplayIndexSize");
		lblDisplayIndexSize.setName("lblDisplayIndexSize");

		//---- lblDataSize ----
		lblDataSize.setText("Data size:");
		lblDataSize.setName("lblDataSize");

		//---- lblDisplayDataSize ----
		lblDisplayDataSize.setText("lblDisplayDataSize");
		lblDisplayDataSize.setName("lblDisplayDataSize");

		//---- lblDisplayIdxDataRatio ----
		lblDisplayIdxDataRatio.setText("lblDisplayIdxDataRatio");
		lblDisplayIdxDataRatio.setName("lblDisplayIdxDataRatio");

		//---- lblIdxDataRatio ----
		lblIdxDataRatio.setText("Index/Data Ratio:");
		lblIdxDataRatio.setName("lblIdxDataRatio");

		//---- prgDisplayIdxDataRatio ----
		prgDisplayIdxDataRatio.setValue(25);
		prgDisplayIdxDataRatio.setStringPainted(true);
		prgDisplayIdxDataRatio.setName("prgDisplayIdxDataRatio");

		//======== scrollPane1 ========
		{
			scrollPane1.setName("scrollPane1");

			//---- treeIndexObsoletion ----
			treeIndexObsoletion.setVisibleRowCount(15);
			treeIndexObsoletion.setName("treeIndexObsoletion");
			scrollPane1.setViewportView(treeIndexObsoletion);
		}

		//======== panel1 ========
		{
			panel1.setOpaque(false);
			panel1.setName("panel1");

			//---- btnGenerateAlter ----
			btnGenerateAlter.setText("Generate DML");
			// The action command differs from the button text, so a listener that checks
			// getActionCommand must compare against Generate Alter, not Generate DML.
			btnGenerateAlter.setActionCommand("Generate Alter");
			btnGenerateAlter.setName("btnGenerateAlter");

			//---- btnQuit ----
			btnQuit.setText("Quit");
			btnQuit.setActionCommand("Quit");
			btnQuit.setName("btnQuit");

			// Quit goes in the fixed 75 dlu column 1 and Generate DML in column 3, which is at
			// least 75 dlu and takes any extra width.
			PanelBuilder panel1Builder = new PanelBuilder(new FormLayout(
					new ColumnSpec[] {
							new ColumnSpec(Sizes.dluX(75)),
							FormFactory.RELATED_GAP_COLSPEC,
							new ColumnSpec("max(pref;75dlu):grow")
					},
					RowSpec.decodeSpecs("default")), panel1);

			panel1Builder.add(btnGenerateAlter, cc.xy(3, 1));
			panel1Builder.add(btnQuit, cc.xy(1, 1));
		}

		// Main grid of 9 columns and 16 rows. Columns 2 and 6 hold captions, 4 and 8 their values,
		// and 3, 5 and 7 are gaps of 4, 8 and 4 dlu; only column 4 grows. Even rows from 4 on are
		// related gaps and row 2 stays empty.
		PanelBuilder builder = new PanelBuilder(new FormLayout(
				new ColumnSpec[] {
						FormFactory.UNRELATED_GAP_COLSPEC,
						new ColumnSpec("left:max(pref;65dlu)"),
						new ColumnSpec(Sizes.DLUX4),
						new ColumnSpec("max(pref;94dlu):grow"),
						new ColumnSpec(Sizes.DLUX8),
						new ColumnSpec("max(pref;65dlu)"),
						new ColumnSpec(Sizes.DLUX4),
						new ColumnSpec("max(pref;91dlu)"),
						FormFactory.UNRELATED_GAP_COLSPEC
				},
				new RowSpec[] {
						new RowSpec("max(default;25dlu)"),
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0),
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0),
						FormFactory.RELATED_GAP_ROWSPEC
				}), this);

		builder.add(lblHead, cc.xywh(4, 1, 5, 1));
		// Both separators span columns 2 to 8 (width 7), heading the caption block in rows 5 to 9
		// and the tree in row 13.
		builder.add(sepConnection, cc.xywh(2, 3, 7, 1));
		builder.add(lblDisplayDatabaseName, cc.xy(4, 5));
		builder.add(separator1, cc.xywh(2, 11, 7, 1));
		// Captions are right-aligned in their column so they sit against the gap before their
		// value, e.g. Database: in column 2 beside the name in column 4.
		builder.add(lblDatabase, cc.xywh(2, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		builder.add(lblIndexSize, cc.xywh(6, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		builder.add(lblDisplayIndexSize, cc.xy(8, 5));
		builder.add(lblDataSize, cc.xywh(6, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		builder.add(lblDisplayDataSize, cc.xy(8, 7));
		builder.add(lblDisplayIdxDataRatio, cc.xy(4, 7));
		builder.add(lblIdxDataRatio, cc.xywh(2, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		builder.add(prgDisplayIdxDataRatio, cc.xy(4, 9));
		builder.add(scrollPane1, cc.xywh(2, 13, 7, 1));
		// The button panel spans columns 6 to 8 of row 15 and is right-aligned under the
		// right-hand value column.
		builder.add(panel1, cc.xywh(6, 15, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JLabel lblHead;
	/**
	 * Typed as JComponent because the factory returns separators as a generic component.
	 */
	private JComponent sepConnection;
	private JLabel lblDisplayDatabaseName;
	private JComponent separator1;
	private JLabel lblDatabase;
	private JLabel lblIndexSize;
	private JLabel lblDisplayIndexSize;
	private JLabel lblDataSize;
	private JLabel lblDisplayDataSize;
	private JLabel lblDisplayIdxDataRatio;
	private JLabel lblIdxDataRatio;
	private JProgressBar prgDisplayIdxDataRatio;
	private JScrollPane scrollPane1;
	private JTree treeIndexObsoletion;
	private JPanel panel1;
	private JButton btnGenerateAlter;
	private JButton btnQuit;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
