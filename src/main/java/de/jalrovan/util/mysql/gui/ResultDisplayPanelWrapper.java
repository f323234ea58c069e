/*
 * Shows an analysis result in a panel: labels for the database name, the sizes and the
 * index-to-data ratio, a progress bar, and a tree of obsoletions and field duplications for each
 * table. Because it is a ModelListener and an AnalysisProgressMonitor, it may be called from the
 * thread that runs the analysis, so modelChanged and progress both pass their work to the event
 * dispatch thread with EventQueue.invokeLater. init must run once before use, to blank the labels
 * and attach the button listeners. display keeps the model it shows, and the generate dialog later
 * renders that model into ALTER TABLE statements.
 */
package de.jalrovan.util.mysql.gui;

import com.jeta.open.gui.framework.JETAPanel;

import de.jalrovan.util.mysql.AnalysisModel;
import de.jalrovan.util.mysql.FieldDuplication;
import de.jalrovan.util.mysql.ModelChangedEvent;
import de.jalrovan.util.mysql.ModelListener;
import de.jalrovan.util.mysql.Obsoletion;
import de.jalrovan.util.mysql.SizeTuple;
import de.jalrovan.util.mysql.Table;
import de.jalrovan.util.mysql.index.AnalysisProgressMonitor;
import de.jalrovan.util.mysql.render.SizeUtil;
import de.jalrovan.util.mysql.render.TextOutputRenderer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the {@link AnalysisModel} in a {@link DisplayResult} panel and
 * dispatches its buttons.
 */
public class ResultDisplayPanelWrapper implements ModelListener, AnalysisProgressMonitor
{
	/**
	 * JETAPanel finds components by name for setText, getButton, getTree and getProgressBar, so
	 * every ID_ constant must match a component name in the DisplayResult panel that the
	 * constructor adds.
	 */
	private JETAPanel      resultPanel            = new JETAPanel(new BorderLayout());
	public static final String ID_LBLDATABASENAME = "lblDisplayDatabaseName";
	public static final String ID_LBLINDEXSIZE    = "lblDisplayIndexSize";
	public static final String ID_LBLDATASIZE     = "lblDisplayDataSize";
	public static final String ID_LBLRATIO        = "lblDisplayIdxDataRatio";
	public static final String ID_PRGRATIO        = "prgDisplayIdxDataRatio";
	public static final String ID_TREEOBSOLETION  = "treeIndexObsoletion";
	public static final String ID_BTNGENERATE     = "btnGenerateAlter";
	public static final String ID_BTNQUIT         = "btnQuit";
	/**
	 * Set by display and null until the first model has been shown; the generate dialog renders
	 * whatever model was shown last.
	 */
	private AnalysisModel  model;

	public ResultDisplayPanelWrapper()
	{
		resultPanel.add(new DisplayResult(), BorderLayout.CENTER);
	}

	public JPanel asPanel()
	{
		return resultPanel;
	}

	/**
	 * Clears the designer's texts and registers the button listeners.
	 */
	public void init()
	{
		resultPanel.setText(ID_LBLDATABASENAME, "");
		resultPanel.setText(ID_LBLINDEXSIZE, "");
		resultPanel.setText(ID_LBLDATASIZE, "");
		resultPanel.setText(ID_LBLRATIO, "");
		resultPanel.getProgressBar(ID_PRGRATIO).setValue(0);
		// An empty tree model with a nameless root replaces the designer's sample content, so the
		// tree shows nothing before the first analysis arrives.
		resultPanel.getTree(ID_TREEOBSOLETION).setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
		resultPanel.getButton(ID_BTNGENERATE).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showGenerateDialog();
			}
		});
		resultPanel.getButton(ID_BTNQUIT).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Quit disposes the whole window that contains this panel, not just the panel.
				SwingUtilities.getWindowAncestor(resultPanel).dispose();
			}
		});
	}

	public void modelChanged(final ModelChangedEvent anEvent)
	{
		// Swing components must only be touched on the event dispatch thread, and this listener
		// may be called from the analysis thread, so the display work is posted to the event
		// queue.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				display(anEvent.getModel());
			}
		});
	}

	public void progress(final String message)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JProgressBar tProgress = resultPanel.getProgressBar(ID_PRGRATIO);
				// The length of the analysis is not known in advance, so the bar switches to
				// indeterminate mode and shows the message as its text; display turns this off
				// again once sizes are available.
				tProgress.setIndeterminate(true);
				tProgress.setString(message);
			}
		});
	}

	private void display(AnalysisModel aModel)
	{
		model = aModel;
		resultPanel.setText(ID_LBLDATABASENAME, aModel.getDatabaseName());
		SizeTuple tSize = aModel.getDatabaseSize();
		// The size is null when the analysis ran without size analysis; in that case the size
		// labels and the bar keep their previous values.
		if (tSize != null)
		{
			resultPanel.setText(ID_LBLINDEXSIZE, SizeUtil.format(tSize.getIndex()));
			resultPanel.setText(ID_LBLDATASIZE, SizeUtil.format(tSize.getData()));
			BigDecimal tRatio = tSize.getIndexToDataRatio();
			resultPanel.setText(ID_LBLRATIO, tRatio.toString());
			JProgressBar tProgress = resultPanel.getProgressBar(ID_PRGRATIO);
			tProgress.setIndeterminate(false);
			tProgress.setString(null);
			// movePointRight(2) turns the ratio into a percentage for the bar. For example, an
			// index length of 150 and a data length of 200 give 0.75 and a bar value of 75; a
			// ratio above 1 gives a value above 100.
			tProgress.setValue(tRatio.movePointRight(2).intValue());
		}
		DefaultMutableTreeNode tRoot = new DefaultMutableTreeNode(aModel.getDatabaseName());
		// Tables arrive in name order from the model's sorted map, and each table gets a node even
		// when it has no findings. Under each table node the obsoletions come first and the field
		// duplications second, each in the order they were added.
		for (Table tTable : aModel.getTables())
		{
			DefaultMutableTreeNode tTableNode = new DefaultMutableTreeNode(tTable.getName());
			for (Obsoletion tObsoletion : aModel.getObsoletionsByTable(tTable))
			{
				tTableNode.add(new ObsoletionTreeNode(tObsoletion, false));
			}
			for (FieldDuplication tDuplication : aModel.getFieldDuplicationsByTable(tTable))
			{
				tTableNode.add(new FieldDuplicationTreeNode(tDuplication, false));
			}
			tRoot.add(tTableNode);
		}
		JTree tTree = resultPanel.getTree(ID_TREEOBSOLETION);
		tTree.setModel(new DefaultTreeModel(tRoot));
		// getRowCount grows as rows are expanded, so reading it again on each pass also expands
		// the nodes just revealed, not only the first level.
		for (int i = 0; i < tTree.getRowCount(); ++i)
		{
			tTree.expandRow(i);
		}
	}

	/**
	 * Opens the modal dialog that writes the DROP INDEX statements to the
	 * clipboard or to a file.
	 */
	private void showGenerateDialog()
	{
		final JDialog tDialog = new JDialog(SwingUtilities.getWindowAncestor(resultPanel), "Generate DML");
		// The dialog is modal, so setVisible at the end blocks the caller until OK or Cancel
		// disposes the dialog.
		tDialog.setModal(true);
		final GenerateOptionsPanelWrapper tOptions = new GenerateOptionsPanelWrapper();
		// A one-element array lets the browse listener store the chosen file where the OK listener
		// can read it, since the local variables that anonymous classes capture cannot be
		// reassigned.
		final File[] tTarget = new File[1];
		tOptions.getButton(GenerateOptionsPanelWrapper.ID_BTNBROWSEFILE).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser tChooser = new JFileChooser();
				if (tChooser.showSaveDialog(tDialog) == JFileChooser.APPROVE_OPTION)
					tTarget[0] = tChooser.getSelectedFile();
			}
		});
		tOptions.getButton(GenerateOptionsPanelWrapper.ID_BTNOK).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The statements are rendered into memory first, so the same text can go either to
				// the clipboard or to a file.
				StringWriter tStatements = new StringWriter();
				PrintWriter tWriter = new PrintWriter(tStatements);
				new TextOutputRenderer(tWriter).renderAlterTable(model);
				tWriter.flush();
				if (tOptions.outputToClipBoard())
				{
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(tStatements.toString()), null);
				}
				else if (tTarget[0] == null)
				{
					// Returning without dispose keeps the dialog open, so the user can still
					// choose a file.
					JOptionPane.showMessageDialog(tDialog, "Please choose a file.");
					return;
				}
				else
				{
					// try-with-resources closes the writer even when write fails; on failure the
					// error is shown and the return below keeps the dialog open.
					try (FileWriter tFile = new FileWriter(tTarget[0]))
					{
						tFile.write(tStatements.toString());
					}
					catch (IOException ex)
					{
						JOptionPane.showMessageDialog(tDialog, ex.getMessage(), "Could not write file", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				tDialog.dispose();
			}
		});
		tOptions.getButton(GenerateOptionsPanelWrapper.ID_BTNCANCEL).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tDialog.dispose();
			}
		});
		tDialog.getContentPane().add(tOptions.asPanel());
		tDialog.pack();
		tDialog.setLocationRelativeTo(resultPanel);
		tDialog.setVisible(true);
	}
}
