/*
 * Keeps the path separator and the install folder, taken from system property EGCLI_INSTALL_DIR,
 * and loads the manager accounts file below that folder.
 */
package com.eg.cli;

import java.io.FileInputStream;
import java.util.Properties;

public class CLIConfigInfo {
	public static String separator = System.getProperty("file.separator");

	public static String CLI_Install_Dir = System.getProperty("EGCLI_INSTALL_DIR");

	// Returns the manager accounts of lib/eg_cli_accounts.properties: <id>.url, <id>.user and <id>.password.
	public static Properties getAccounts() {
		Properties accounts = new Properties();
		try {
			FileInputStream in = new FileInputStream(CLI_Install_Dir + separator + "lib" + separator
					+ "eg_cli_accounts.properties");
			accounts.load(in);
			in.close();
		} catch (Exception e) {
			// A missing or unreadable file only prints a note, so the caller gets empty Properties
			// and every lookup returns null.
			System.out.println("Problem while reading eg_cli_accounts.properties");
		}
		return accounts;
	}
}
