/*
 * Starts the application's window several times in one JVM and drives it on the event dispatch
 * thread: it stores and reloads a named connection, connects and reads the result tree, and
 * generates the drop statement to the clipboard or to a file. newWindow tells windows apart
 * through the static seen set, returning the first showing window it has not returned before.
 * Every Swing access goes through onEdt, and waitFor checks a condition on that thread every 100
 * ms, up to 300 times.
 */
package de.jalrovan.util.mysql.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jalrovan.util.mysql.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the windows that IndexAnalyzerForMySQL.main opens, under Xvfb.
 */
public class IndexAnalyzerForMySQLTest {
	private static final String DB = "ia_gui_test";
	/**
	 * The single statement expected for orders, where ix_customer is a prefix of
	 * ix_customer_placed.
	 */
	private static final String DML = "ALTER TABLE `orders` DROP INDEX `ix_customer`;\n";
	/**
	 * Static and never cleared, so it spans all the tests in the class, and windows from earlier
	 * tests stay marked as seen.
	 */
	private static final Set<Window> seen = new HashSet<Window>();

	@BeforeClass
	public static void createSchema() throws Exception {
		TestDatabase.create(DB, "CREATE TABLE orders (id INT PRIMARY KEY, customer INT, placed DATE,"
				+ " KEY ix_customer (customer), KEY ix_customer_placed (customer, placed)) ENGINE=InnoDB");
	}

	@Test
	public void storedConnectionIsPickedAgain() throws Exception {
		// A unique name keeps this stored connection from clashing with one that another run left
		// in the preferences.
		final String tName = "test-" + System.nanoTime();
		final Window tFrame = start();
		onEdt(() -> {
			fill(tFrame, TestDatabase.HOST, "3399", DB, "someone", "secret");
			find(tFrame, "cmbStoredConnectionName", JComboBox.class).setSelectedItem(tName);
			return null;
		});
		click(tFrame, "btnStoreConnection");
		try {
			final Window tSecond = start();
			onEdt(() -> {
				JComboBox tCombo = find(tSecond, "cmbStoredConnectionName", JComboBox.class);
				// Clearing the selection and the fields first ensures that the values checked
				// below come from reselecting the stored name, not from what was typed.
				tCombo.setSelectedItem(null);
				fill(tSecond, "", "", "", "", "");
				tCombo.setSelectedItem(tName);
				return null;
			});
			// The expected password is empty: the reloaded connection restores every field except
			// the password.
			assertEquals(Arrays.asList(TestDatabase.HOST, "3399", DB, "someone", ""), onEdt(() -> Arrays.asList(
					text(tSecond, "txtHost"), text(tSecond, "txtPort"), text(tSecond, "txtDatabase"),
					text(tSecond, "txtUsername"), text(tSecond, "pwdPassword"))));
		} finally {
			// Removes the stored entry from the preferences even when an assertion fails, so
			// stored connections do not pile up across runs.
			IndexAnalyzerForMySQL.PREFS.node("connections/" + tName).removeNode();
		}
	}

	@Test
	public void connectShowsTheAnalysis() throws Exception {
		Window tFrame = connect();
		assertTrue(onEdt(() -> treeText(tFrame)).contains("ix_customer_placed obsoletes ix_customer (saves approx."));
		assertEquals(DB, onEdt(() -> text(tFrame, "lblDisplayDatabaseName")));
	}

	@Test
	public void generateDmlToClipboard() throws Exception {
		Window tDialog = generateDml(connect());
		click(tDialog, "btnOk");
		// The clipboard is read only after click has waited for the OK handler to finish.
		assertEquals(DML, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	public void generateDmlToFile() throws Exception {
		Window tDialog = generateDml(connect());
		File tFile = File.createTempFile("drop", ".sql");
		click(tDialog, "radFile");
		click(tDialog, "btnBrowseFile");
		// The file chooser opens as a window of its own, and find with a null name takes the first
		// JFileChooser inside it.
		JFileChooser tChooser = find(waitFor(IndexAnalyzerForMySQLTest::newWindow), null, JFileChooser.class);
		onEdt(() -> {
			tChooser.setSelectedFile(tFile);
			// approveSelection closes the chooser with APPROVE_OPTION, so the browse listener
			// stores the file just as it would after a real choice.
			tChooser.approveSelection();
			return null;
		});
		click(tDialog, "btnOk");
		assertEquals(DML, new String(Files.readAllBytes(tFile.toPath())));
	}

	private static Window start() throws Exception {
		IndexAnalyzerForMySQL.main(new String[0]);
		// main returns nothing, so the frame is found by waiting for a showing window that has not
		// been seen before.
		return waitFor(IndexAnalyzerForMySQLTest::newWindow);
	}

	private static Window connect() throws Exception {
		Window tFrame = start();
		onEdt(() -> {
			fill(tFrame, TestDatabase.HOST, TestDatabase.PORT, DB, TestDatabase.USER, TestDatabase.PASSWORD);
			return null;
		});
		click(tFrame, "btnConnect");
		// The condition returns the frame only once the tree text contains obsoletes, which the
		// orders schema produces for ix_customer.
		waitFor(() -> treeText(tFrame).contains("obsoletes") ? tFrame : null);
		return tFrame;
	}

	private static Window generateDml(Window aFrame) throws Exception {
		click(aFrame, "btnGenerateAlter");
		return waitFor(IndexAnalyzerForMySQLTest::newWindow);
	}

	/** @return a window that shows and was not returned before, null if there is none */
	private static Window newWindow() {
		for (Window tWindow : Window.getWindows()) {
			// Set.add returns false for a window that is already in the set, so the check and the
			// marking happen in one step.
			if (tWindow.isShowing() && seen.add(tWindow))
				return tWindow;
		}
		return null;
	}

	private static void fill(Window aWindow, String... someValues) {
		String[] tNames = { "txtHost", "txtPort", "txtDatabase", "txtUsername", "pwdPassword" };
		// The values are used in the order of tNames, so callers must pass host, port, database,
		// user and password in that order.
		for (int i = 0; i < tNames.length; ++i)
			find(aWindow, tNames[i], JTextComponent.class).setText(someValues[i]);
	}

	private static String text(Window aWindow, String aName) {
		Component tComponent = find(aWindow, aName, Component.class);
		// Any component that is not a text component is treated as a label; any other type here
		// ends in a ClassCastException.
		return tComponent instanceof JTextComponent ? ((JTextComponent) tComponent).getText()
				: ((JLabel) tComponent).getText();
	}

	private static String treeText(Window aWindow) {
		JTree tTree = find(aWindow, "treeIndexObsoletion", JTree.class);
		// Until the result panel appears there is no tree, and returning an empty string lets
		// waitFor keep polling.
		if (tTree == null)
			return "";
		StringBuilder tText = new StringBuilder();
		for (int i = 0; i < tTree.getRowCount(); ++i)
			tText.append(tTree.getPathForRow(i).getLastPathComponent()).append('\n');
		return tText.toString();
	}

	/**
	 * Clicks the button on the event thread, as a user would, and waits until
	 * the click is handled or has opened a modal dialog.
	 */
	private static void click(Window aWindow, String aName) throws Exception {
		AbstractButton tButton = onEdt(() -> find(aWindow, aName, AbstractButton.class));
		// The click is posted rather than run inside onEdt: if it opens a modal dialog, doClick
		// does not return until the dialog closes, and invokeAndWait would block this thread for
		// that long as well.
		EventQueue.invokeLater(tButton::doClick);
		// This empty task runs only once the posted click has returned, or once a modal dialog has
		// started handling the event queue itself.
		onEdt(() -> null);
	}

	private static <T> T find(Container aContainer, String aName, Class<T> aType) {
		for (Component tChild : aContainer.getComponents()) {
			// A null name matches any component of the given type; the search goes depth first and
			// returns the first match.
			if (aType.isInstance(tChild) && (aName == null || aName.equals(tChild.getName())))
				return aType.cast(tChild);
			if (tChild instanceof Container) {
				T tFound = find((Container) tChild, aName, aType);
				if (tFound != null)
					return tFound;
			}
		}
		return null;
	}

	private static <T> T onEdt(Callable<T> aCall) throws Exception {
		FutureTask<T> tTask = new FutureTask<T>(aCall);
		EventQueue.invokeAndWait(tTask);
		// FutureTask keeps the callable's result or exception, and get throws any exception again
		// wrapped in an ExecutionException.
		return tTask.get();
	}

	private static <T> T waitFor(Callable<T> aCondition) throws Exception {
		for (int i = 0; i < 300; ++i) {
			T tResult = onEdt(aCondition);
			if (tResult != null)
				return tResult;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
