/*
 * Asks the user for database connection details in a two-tab dialog and opens a JDBC connection
 * from them. The four bean properties hold the last user, password, URL and driver.
 * showConnectDialog uses the stored user and password in place of empty arguments, writes all four
 * entered values back on Connect, then loads the driver class and hands the values to
 * DriverManager. Cancel leaves the stored values unchanged and returns null.
 */
package com.jhlabs.jdbc;

import com.jhlabs.awt.SuperGridLayout;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JDBCConnectDialog {
	private String user;
	private String password;
	private String url;
	private String driver;

	/**
	 *
	 * @param user The new User value
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return The User value
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param password The new Password value
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return The Password value
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param url The new URL value
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * @return The URL value
	 */
	public String getURL() {
		return url;
	}

	/**
	 * @param driver The new Driver value
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * @return The Driver value
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Asks for the connection details and opens a connection, or returns null if cancelled.
	 */
	public Connection showConnectDialog(Component parent,
			String userName, String password,
			String database, String driver) throws SQLException {
		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel panel;
		JTextField userNameField, urlField, driverField;
		JPasswordField passwordField;

		// Only user name and password fall back to the stored values when null or empty; database
		// and driver arguments are shown exactly as passed, so a null there gives an empty field.
		if (userName == null || userName.length() == 0) {
			userName = this.user;
		}
		if (password == null || password.length() == 0) {
			password = this.password;
		}

		panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		SuperGridLayout sgl;
		panel.setLayout(sgl = new SuperGridLayout(0, 2));
		sgl.setColWeight(1, 1);
		panel.add(new JLabel("User name: ", SwingConstants.RIGHT));
		panel.add(userNameField = new JTextField(userName));
		panel.add(new JLabel("Password: ", SwingConstants.RIGHT));
		panel.add(passwordField = new JPasswordField(password));
		tabbedPane.addTab("User", panel);

		panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		panel.setLayout(sgl = new SuperGridLayout(0, 2));
		sgl.setColWeight(1, 1);
		panel.add(new JLabel("Database URL: ", SwingConstants.RIGHT));
		panel.add(urlField = new JTextField(database));
		panel.add(new JLabel("Driver: ", SwingConstants.RIGHT));
		panel.add(driverField = new JTextField(driver));
		tabbedPane.addTab("Advanced", panel);

		String[] connectOptionNames = { "Connect", "Cancel" };
		// showOptionDialog returns the index of the chosen button, so 0 is "Connect"; "Cancel"
		// returns 1 and closing the window returns JOptionPane.CLOSED_OPTION (-1), and both of
		// those reach the final return null.
		if (JOptionPane.showOptionDialog(parent, tabbedPane,
					"Connect to Database", JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, connectOptionNames,
					connectOptionNames[0]) == 0) {
			// The entered values are stored before the driver is loaded, so they are kept even
			// when loading or connecting fails, and the user and password become the fallbacks for
			// the next call.
			url = urlField.getText();
			user = userNameField.getText();
			// JPasswordField hands back a char array, which is turned into a String here for the
			// property and for DriverManager.
			this.password = new String(passwordField.getPassword());
			this.driver = driverField.getText();

			try {
				// Creating an instance of the driver class lets a JDBC driver register itself with
				// DriverManager. Any failure, including an unknown or null class name, is reported
				// as one SQLException with a fixed message.
				Class.forName(this.driver).newInstance();
			} catch (Exception e) {
				throw new SQLException("Cannot find the database driver");
			}
			// SQLExceptions from DriverManager propagate to the caller unchanged.
			return DriverManager.getConnection(url, user, this.password);
		}
		return null;
	}
}
