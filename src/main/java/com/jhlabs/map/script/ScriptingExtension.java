/*
 * Loads each file in the startup folder as a BeanShell script when constructed, and when performed
 * opens a dialog with a script editor, a console tab and Open, Save and Run buttons. The scripts
 * it runs share one static global namespace, created on first use, so functions and handlers
 * defined by startup scripts stay reachable from editor scripts. Each run uses a fresh Interpreter
 * on that namespace and binds variables such as application, console, out and system (a
 * GlobalFunctions instance) first. reportError is how the other script classes show script
 * failures.
 */
package com.jhlabs.map.script;

import bsh.Interpreter;
import bsh.NameSpace;

import com.jhlabs.app.AppDialog;
import com.jhlabs.app.Application;
import com.jhlabs.io.NullInputStream;
import com.jhlabs.map.MapAction;
import com.jhlabs.swing.DocumentOutputStream;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The core class of the scripting extension. It runs the scripts found in the
 * startup folder and opens a dialog with a script editor and a console in
 * which scripts can be edited, loaded, saved and run.
 */
public class ScriptingExtension extends MapAction {

	/**
	 * The Script tab holds the text to run, and the read-only Console tab receives that script's
	 * output.
	 */
	static class ScriptPanel extends JPanel implements ActionListener {
		private final ScriptingExtension extension;
		private JTextArea textArea;
		private JTextArea errorArea;
		private JButton runButton, openButton, saveButton;
		private JTabbedPane tabbedPane;

		public ScriptPanel(ScriptingExtension extension) {
			this.extension = extension;
			setLayout(new BorderLayout());
			tabbedPane = new JTabbedPane();
			textArea = new JTextArea(20, 70);
			textArea.setFont(textFont);
			JScrollPane scrollPane = new JScrollPane(textArea);
			tabbedPane.addTab("Script", scrollPane);
			errorArea = new JTextArea(20, 70);
			errorArea.setFont(textFont);
			errorArea.setEditable(false);
			scrollPane = new JScrollPane(errorArea);
			tabbedPane.addTab("Console", scrollPane);
			add(tabbedPane, BorderLayout.CENTER);
			JPanel p = new JPanel();
			add(p, BorderLayout.SOUTH);
			openButton = new JButton("Open");
			p.add(openButton);
			openButton.addActionListener(this);
			saveButton = new JButton("Save");
			p.add(saveButton);
			saveButton.addActionListener(this);
			runButton = new JButton("Run");
			p.add(runButton);
			runButton.addActionListener(this);
		}

		protected void doRun() {
			String lineSeparator = System.getProperty("line.separator");
			// line.separator is set to a bare newline only while the PrintStream is built, because
			// the stream picks up the separator then. Output written into the console document
			// therefore uses \n, and the old value is restored at once.
			System.getProperties().put("line.separator", "\n");
			PrintStream out = new PrintStream(new DocumentOutputStream(errorArea.getDocument()));
			System.getProperties().put("line.separator", lineSeparator);
			errorArea.setText("");
			// Tab index 1 is the Console, shown so the output is visible as the script runs.
			tabbedPane.setSelectedIndex(1);
			try {
				// Both output and errors go to the console tab, while the script's out variable
				// stays bound to System.out.
				Interpreter interpreter = new Interpreter(new NullInputStream(), out, out, false, getGlobalNameSpace());
				interpreter.set("application", extension.getApplication());
				interpreter.set("view", extension.getMapView());
				interpreter.set("map", extension.getMap());
				interpreter.set("console", out);
				interpreter.set("out", System.out);
				interpreter.set("system", new GlobalFunctions());
				interpreter.eval(textArea.getText());
			} catch (Exception ex) {
				out.println("ERROR: "+ex.toString());
			}
		}

		protected void doOpen() {
			// A null file means the user chose none, so nothing happens; read errors are shown in
			// an error dialog.
			File file = extension.getApplication().getFileToOpen();
			if (file != null) {
				try {
					FileReader fr = new FileReader(file);
					textArea.read(fr, file);
					fr.close();
				} catch (IOException e) {
					String message = "Cannot open file " + file.getName() + ": " + e.getMessage();
					JOptionPane.showMessageDialog(null, message, "Cannot open file", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		protected void doSave() {
			File file = extension.getApplication().getFileToSave();
			if (file != null) {
				try {
					FileWriter fw = new FileWriter(file);
					textArea.write(fw);
					fw.close();
				} catch (IOException e) {
					String message = "Cannot save file " + file.getName() + ": " + e.getMessage();
					JOptionPane.showMessageDialog(null, message, "Cannot save file", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		/**
		 * Dispatches by the button that was pressed; events from any other source are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == runButton)
				doRun();
			else if (source == openButton)
				doOpen();
			else if (source == saveButton)
				doSave();
		}
	}

	/**
	 * Shared by startup scripts, the editor and script handlers; getGlobalNameSpace creates it
	 * without a parent namespace.
	 */
	private static NameSpace globalNameSpace;

	public ScriptingExtension() {
		super("scriptEditor");
		putValue(Action.SHORT_DESCRIPTION, "Script Editor");
		putValue(Action.LONG_DESCRIPTION, "Edit and run scripts");
		// Startup scripts run during construction, so getApplication must already return the
		// application at this point.
		loadScripts();
	}

	public void actionPerformed(ActionEvent e) {
		// Each call builds a new panel and dialog.
		ScriptPanel p = new ScriptPanel(this);
		AppDialog dialog = new AppDialog(null, "Script", false);
		dialog.getContentPane().add(p);
		dialog.pack();
		dialog.show();
	}

	public static NameSpace getGlobalNameSpace() {
		if (globalNameSpace == null)
			globalNameSpace = new NameSpace((NameSpace)null, "global");
		return globalNameSpace;
	}

	public void loadScripts() {
	    // The folder comes from the startupFolder application property and defaults to a relative
	    // folder named startup. If the folder is missing, no scripts run.
	    File startupFolder = new File(getApplication().getProperty("startupFolder", "startup"));
	    if (!startupFolder.exists())
	    	return;
		// File.list does not guarantee sorted order, so scripts must not rely on running in a
		// fixed sequence. A failing script only prints a stack trace, and later files still run.
		String[] files = startupFolder.list();
		for (int i = 0; i < files.length; i++) {
			File file = new File(startupFolder, files[i]);
			try {
				Application application = getApplication();
				FileInputStream fis = new FileInputStream(file);
				NameSpace nameSpace = getGlobalNameSpace();
				// Every file is evaluated in the same global namespace, so a later script can use
				// what an earlier one defined, and a name defined twice keeps the later
				// definition.
				Interpreter interpreter = new Interpreter(new NullInputStream(), System.out, System.out, false, nameSpace);
				interpreter.set("application", application);
				interpreter.set("console", System.out);
				interpreter.set("out", System.out);
				interpreter.set("system", new GlobalFunctions());
				interpreter.eval(new InputStreamReader(fis));
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Monospaced font shared by the editor and console text areas.
	 */
	private static Font textFont = new Font("monospaced", Font.PLAIN, 12);
	/**
	 * Prints the stack trace, then queues an error dialog on the Swing event thread, so this can
	 * be called from any thread. A null message is shown as an empty string.
	 */
	public static void reportError(Exception e) {
		e.printStackTrace();
		String msg = e.getMessage();
		if (msg == null)
			msg = "";
		final Object[] arguments = {msg};
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String message = MessageFormat.format("An error occurred in your script: {0}", arguments);
				JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
