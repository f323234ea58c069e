/*
 * Loads a form panel from the ConnectPanel.jfrm layout and exposes its five connection text fields
 * as plain strings, so callers read and set host, port, database, user name and password without
 * touching Swing components. The text fields are looked up by their designer ids once, when the
 * wrapper is built, while buttons and combo boxes are looked up by id on each call.
 */
package de.jalrovan.util.mysql.gui;

import com.jeta.forms.components.panel.FormPanel;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConnectPanelWrapper
{
	/**
	 * Field initializers run in declaration order, so this panel must be created before the text
	 * field lookups below, which read from it.
	 */
	private FormPanel      connectPanel    = new FormPanel("ConnectPanel.jfrm");
	public static final String ID_TXTHOST     = "txtHost";
	public static final String ID_TXTPORT     = "txtPort";
	public static final String ID_TXTDATABASE = "txtDatabase";
	public static final String ID_TXTUSERNAME = "txtUsername";
	public static final String ID_PWDPASSWORD = "pwdPassword";
	/**
	 * Each id constant must match a component name in the form, because these lookups happen only
	 * once, during construction.
	 */
	private JTextField     txtHost         = connectPanel.getTextField(ID_TXTHOST);
	private JTextField     txtPort         = connectPanel.getTextField(ID_TXTPORT);
	private JTextField     txtDatabase     = connectPanel.getTextField(ID_TXTDATABASE);
	private JTextField     txtUsername     = connectPanel.getTextField(ID_TXTUSERNAME);
	/**
	 * The password field is fetched through getTextField and cast, so the form must hold a
	 * JPasswordField under this id or construction fails with a ClassCastException.
	 */
	private JPasswordField pwdPassword     = (JPasswordField) connectPanel.getTextField(ID_PWDPASSWORD);

	public JPanel asPanel()
	{
		return connectPanel;
	}

	public AbstractButton getButton(String anId)
	{
		return connectPanel.getButton(anId);
	}

	public JComboBox getComboBox(String anId)
	{
		return connectPanel.getComboBox(anId);
	}

	public String getHost()
	{
		return txtHost.getText();
	}

	public void setHost(String aHost)
	{
		txtHost.setText(aHost);
	}

	public String getPort()
	{
		return txtPort.getText();
	}

	public void setPort(String aPort)
	{
		txtPort.setText(aPort);
	}

	public String getDatabase()
	{
		return txtDatabase.getText();
	}

	public void setDatabase(String aDatabase)
	{
		txtDatabase.setText(aDatabase);
	}

	public String getUsername()
	{
		return txtUsername.getText();
	}

	public void setUsername(String aUsername)
	{
		txtUsername.setText(aUsername);
	}

	public String getPassword()
	{
		// JPasswordField hands out its text as a char array, which is turned into a String here.
		return new String(pwdPassword.getPassword());
	}

	public void setPassword(String aPassword)
	{
		pwdPassword.setText(aPassword);
	}
}
