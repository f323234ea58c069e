/*
 * Wraps a form panel loaded from the ChooseAlterTarget.jfrm layout that asks where generated
 * output goes: the clipboard or a file. The browse button starts disabled. Clicking the file radio
 * button enables it, and clicking the clipboard one disables it again. Callers embed the panel
 * through asPanel, look up buttons by the ID constants and read the choice with outputToClipBoard.
 */
package de.jalrovan.util.mysql.gui;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GenerateOptionsPanelWrapper
{
	private FormPanel targetOptionsPanel     = new FormPanel("ChooseAlterTarget.jfrm");
	public static final String ID_RADCLIPBOARD    = "radClipboard";
	public static final String ID_RADFILE         = "radFile";
	public static final String ID_BTNBROWSEFILE   = "btnBrowseFile";
	public static final String ID_SEPTARGET       = "sepTarget";
	public static final String ID_BTNCANCEL       = "btnCancel";
	public static final String ID_BTNOK           = "btnOk";
	/**
	 * These lookups run as field initializers after targetOptionsPanel exists, so that field must
	 * stay declared above them.
	 */
	private AbstractButton     btnOk              = targetOptionsPanel.getButton(ID_BTNOK);
	private AbstractButton     btnCancel          = targetOptionsPanel.getButton(ID_BTNCANCEL);
	private AbstractButton     btnBrowseFile      = targetOptionsPanel.getButton(ID_BTNBROWSEFILE);
	private JRadioButton       radFile            = targetOptionsPanel.getRadioButton(ID_RADFILE);
	private JRadioButton       radClipboard       = targetOptionsPanel.getRadioButton(ID_RADCLIPBOARD);

	public GenerateOptionsPanelWrapper()
	{
		btnBrowseFile.setEnabled(false);
		registerListeners();
	}

	private void registerListeners()
	{
		radFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnBrowseFile.setEnabled(true);
			}
		});
		radClipboard.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnBrowseFile.setEnabled(false);
			}
		});
	}

	public JPanel asPanel()
	{
		return targetOptionsPanel;
	}

	public AbstractButton getButton(String anId)
	{
		return targetOptionsPanel.getButton(anId);
	}

	public boolean outputToClipBoard()
	{
		return radClipboard.isSelected();
	}
}
