/*
 * Runs the analyzer's desktop window: main sets the look and feel, builds a frame showing a
 * connection form and shows it on the event thread. Connect reads host, port, database, user and
 * password, then builds and initializes a DuplicateIndexFinder. It swaps the form for a result
 * panel that is registered as model listener and progress monitor, fires modelChanged and runs the
 * finder on its own thread. Named connection settings, without the password, live under the
 * connections Preferences node and load back through the combo box. Closing the window or pressing
 * Cancel ends the process.
 */
package de.jalrovan.util.mysql.gui;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;

import de.jalrovan.util.mysql.AnalysisModel;
import de.jalrovan.util.mysql.ConnectException;
import de.jalrovan.util.mysql.DuplicateIndexFinder;
import de.jalrovan.util.mysql.ModelChangedEvent;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The main class for the Index Analyzer for MySQL. Builds the GUI and dispatches events.
 */
public class IndexAnalyzerForMySQL extends JFrame
{
	/**
	 * Each saved connection is a child node named connections/ plus its name, holding the keys
	 * Host, Port, Db and User.
	 */
	protected static final Preferences PREFS = Preferences.userRoot().node("/IndexAnalyzerForMySQL");
	private static final long          serialVersionUID = -5902787868950894018L;
	private              JPanel        resultDisplayPanel;
	private DuplicateIndexFinder       duplicateIndexFinder;
	private AnalysisModel              model;
	private ActionListener             connectActionListener     = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Order matters: connect sets duplicateIndexFinder and model, which
				// buildDisplayGUI needs, and the result panel must listen before the modelChanged
				// event and before analyze starts. If connect throws, the connection form stays.
				connect();
				buildDisplayGUI();
				getDuplicateIndexFinder().getAnalysisModel().notifyListeners(ModelChangedEvent.EventType.modelChanged);
				analyze();
			}
			catch (ConnectException | NumberFormatException ex)
			{
				// NumberFormatException comes from Integer.valueOf on the port text, so a port
				// such as 33o6 or an empty field gets the same dialog as a failed connection.
				JOptionPane.showMessageDialog(IndexAnalyzerForMySQL.this, MessageFormat.format("Could not connect to the database. Exception message was:\n{0}", ex.getMessage()), "Inane error", JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	private transient ActionListener cancelActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			dispose();
		}
	};
	private transient ActionListener storeConnectionActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			Object tSelection = cmbStoredConnectionName.getSelectedItem();
			if ("".equals(tSelection)) return;
			int tIndex = cmbStoredConnectionName.getSelectedIndex();
			// Persist these settings in preferences store
			String tHost = connectPanelWrapper.getHost();
			String tPort = connectPanelWrapper.getPort();
			String tDb = connectPanelWrapper.getDatabase();
			String tUser = connectPanelWrapper.getUsername();
			// Preferences.node creates the node if needed, so saving under an existing name
			// overwrites its four keys.
			Preferences tConnectionPrefs = PREFS.node("connections/" + tSelection);
			tConnectionPrefs.put("Host", tHost);
			tConnectionPrefs.put("Port", tPort);
			tConnectionPrefs.put("Db", tDb);
			tConnectionPrefs.put("User", tUser);
			// the password is not stored in plain text; it is typed at each connect
			tConnectionPrefs.remove("Pass");
			// only new names are added to the combo box
			if (tIndex == -1) cmbStoredConnectionName.addItem(tSelection);
		}
	};
	private transient ActionListener selectionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			int tIndex = cmbStoredConnectionName.getSelectedIndex();
			// Index -1 means a typed name rather than a list entry, so nothing is loaded; missing
			// keys fall back to empty strings and port 3306.
			if (tIndex == -1) return;
			String tSelection = (String) cmbStoredConnectionName.getSelectedItem();
			Preferences tNode = PREFS.node("connections/" + tSelection);

			connectPanelWrapper.setHost(tNode.get("Host", ""));
			connectPanelWrapper.setPort(tNode.get("Port", "3306"));
			connectPanelWrapper.setDatabase(tNode.get("Db", ""));
			connectPanelWrapper.setUsername(tNode.get("User", ""));
			connectPanelWrapper.setPassword(tNode.get("Pass", ""));
		}
	};
	private JComboBox                  cmbStoredConnectionName;
	private ConnectPanelWrapper        connectPanelWrapper;
	public static final String PRODUCT_TITLE = "Index Analyzer for MySQL";

	/**
	 * Build the startup GUI, which is, initially, a connection panel.
	 */
	protected void buildStartupGUI()
	{
		setTitle(PRODUCT_TITLE);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		connectPanelWrapper = new ConnectPanelWrapper();
		getContentPane().add(connectPanelWrapper.asPanel());
		registerEventListeners();
		pack();
	}

	/**
	 * Build the display GUI, which replaces the connection panel with the result display panel.
	 */
	protected void buildDisplayGUI()
	{
		ResultDisplayPanelWrapper tPanelWrapper = new ResultDisplayPanelWrapper();
		// Clearing the content pane first makes the result panel replace the connection form; pack
		// then resizes the frame to it.
		getContentPane().removeAll();
		resultDisplayPanel = tPanelWrapper.asPanel();
		getContentPane().add(resultDisplayPanel);
		tPanelWrapper.init();
		model.addModelListener(tPanelWrapper);
		duplicateIndexFinder.addProgressMonitor(tPanelWrapper);
		pack();
		resultDisplayPanel.setVisible(true);
	}

	/**
	 * Perform the analysis of the duplicate index finder in a separate thread.
	 */
	protected void analyze()
	{
		// The finder runs off the event thread so the window stays responsive; each call starts a
		// new thread named AnalysisThread.
		Thread tThread = new Thread(new Runnable()
		{
			public void run()
			{
				getDuplicateIndexFinder().run();
			}
		}, "AnalysisThread");
		tThread.start();
	}

	/**
	 * Connect to the database, as per the user defined settings.
	 *
	 * @throws ConnectException
	 *             if there's a problem connecting.
	 */
	protected void connect() throws ConnectException
	{
		String tDbName = connectPanelWrapper.getDatabase();
		String tDbUser = connectPanelWrapper.getUsername();
		String tDbHost = connectPanelWrapper.getHost();
		String tDbPort = connectPanelWrapper.getPort();
		String tDbPassword = connectPanelWrapper.getPassword();

		// A new finder replaces any earlier one on each connect; model is assigned only after init
		// succeeds.
		duplicateIndexFinder = new DuplicateIndexFinder(tDbHost, Integer.valueOf(tDbPort), tDbUser, tDbPassword, tDbName, true);
		try
		{
			duplicateIndexFinder.init();
			model = duplicateIndexFinder.getAnalysisModel();
		}
		catch (FileNotFoundException e)
		{
			throw new ConnectException(e.getMessage(), e);
		}
		catch (ClassNotFoundException e)
		{
			throw new ConnectException(e.getMessage(), e);
		}
		catch (SQLException e)
		{
			throw new ConnectException(e.getMessage(), e);
		}
	}

	/**
	 * Registers the listeners of the frame and the connection panel.
	 */
	protected void registerEventListeners()
	{
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				// Cancel's dispose also reaches this handler, so it ends the JVM as well.
				System.exit(0);
			}
		});
		AbstractButton tCurrentButton = connectPanelWrapper.getButton("btnConnect");
		tCurrentButton.addActionListener(connectActionListener);
		tCurrentButton = connectPanelWrapper.getButton("btnCancel");
		tCurrentButton.addActionListener(cancelActionListener);
		tCurrentButton = connectPanelWrapper.getButton("btnStoreConnection");
		tCurrentButton.addActionListener(storeConnectionActionListener);
		cmbStoredConnectionName = connectPanelWrapper.getComboBox("cmbStoredConnectionName");
		cmbStoredConnectionName.addActionListener(selectionListener);
		// fill combo box with stored connection names
		try
		{
			// Each child of the connections node is one saved name; if the store cannot be read
			// the combo box stays empty and startup goes on.
			String[] tChildren = PREFS.node("connections").childrenNames();
			for (String tChild : tChildren)
			{
				cmbStoredConnectionName.addItem(tChild);
			}
		}
		catch (BackingStoreException e)
		{
			System.err.println("Cannot read preferences store");
			e.printStackTrace();
		}
	}

	/**
	 * Entry point.
	 *
	 * @param args
	 *            ignored.
	 */
	public static void main(String[] args)
	{
		// Where os.name contains Mac the default look and feel is kept; elsewhere Plastic with
		// LightGray is tried, and a failure keeps the default.
		if (!System.getProperty("os.name").contains("Mac"))
		{
			// Set the Plastic look and feel
			PlasticLookAndFeel.setPlasticTheme(new LightGray());
			try
			{
				UIManager.setLookAndFeel(new PlasticLookAndFeel());
			}
			catch (Exception e)
			{
				// keep the default look and feel
			}
		}
		IndexAnalyzerForMySQL tAnalyzer = new IndexAnalyzerForMySQL();
		tAnalyzer.buildStartupGUI();
		// The frame is built on the main thread but made visible on the event dispatch thread.
		EventQueue.invokeLater(new FrameShower(tAnalyzer));
	}

	private static class FrameShower implements Runnable
	{
		final Frame frame;

		public FrameShower(Frame aFrame)
		{
			frame = aFrame;
		}

		public void run()
		{
			frame.setVisible(true);
		}
	}

	protected DuplicateIndexFinder getDuplicateIndexFinder()
	{
		// Null until the first connect call.
		return duplicateIndexFinder;
	}
}
