/*
 * Builds a URL-encoded form from the element, element type and action set on it, plus every "-key
 * value" pair in its arguments. It posts that form to <url>/cli of the manager account that
 * -managerid picks, and prints the reply. The setters must run before doExecute, which reads the
 * args array and throws NullPointerException if setArgs was never called. Account details come
 * from CLIConfigInfo.getAccounts. A reply whose first kept line holds "~Hash~" goes to
 * CLIValidator.showInTabularFormat; any other reply prints line by line.
 */
package com.eg.cli;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class CLIClientBase {
	private String args[] = null;

	private String element = "", elementType = "", action = "";

	public void setArgs(String args[]) {
		this.args = args;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public void setAction(String action) {
		this.action = action;
	}

	// Sends the command with its options to the eG manager named by -managerid and prints its reply.
	public void doExecute() {
		String managerId = null, options = "";
		for (int i = 0; i < args.length; i++) {
			// Each "-key" takes the next argument as its value; keys are read as CLIValidator reads them.
			StringTokenizer st = new StringTokenizer(args[i], "-");
			// StringTokenizer skips leading delimiters, so "--managerid" also gives "managerid",
			// and "-a-b" gives only "a". An argument made only of dashes has no tokens and is
			// skipped. The value is the next argument even when it starts with "-", and that
			// argument is then read as a key on the next pass: "-a -b" sends a="-b" and b="".
			if (args[i].startsWith("-") && st.hasMoreTokens()) {
				String key = st.nextToken().trim().toLowerCase();
				// The last argument has nothing after it, so it gets an empty value.
				String value = i + 1 < args.length ? args[i + 1] : "";
				if (key.equals("managerid")) {
					managerId = value;
				}
				// Every key is forwarded, managerid included, and each field starts with "&".
				options = options + formField(key, value);
			}
		}

		Properties accounts = CLIConfigInfo.getAccounts();
		// Without -managerid, the key looked up is "null.url". The missing-option message shows
		// only when that key is absent too.
		String url = accounts.getProperty(managerId + ".url");
		if (url == null) {
			System.out.println(managerId == null ? "The option -managerid is missing"
					: "Manager ID " + managerId + " is not available in eg_cli_accounts.properties");
			return;
		}

		try {
			if (url.startsWith("https")) {
				EgCLISSL.getInstance();
				EgCLISSL.enableSSL();
			}
			// The manager reads element, elementtype, action, user and password first, then the options.
			String form = formField("element", element) + formField("elementtype", elementType)
					+ formField("action", action) + formField("user", accounts.getProperty(managerId + ".user"))
					+ formField("password", accounts.getProperty(managerId + ".password")) + options;
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "/cli").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			// substring(1) drops the "&" that starts the first field, so the body reads
			// "element=...&elementtype=...&action=...".
			out.write(form.substring(1).getBytes(StandardCharsets.UTF_8));
			out.close();

			ArrayList reply = new ArrayList();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
					StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Blank lines are dropped, so reply.get(0) below is the first line that has text.
				if (line.trim().length() > 0) {
					reply.add(line);
				}
			}
			in.close();

			if (reply.size() > 0 && ((String) reply.get(0)).indexOf("~Hash~") != -1) {
				new CLIValidator().showInTabularFormat(reply);
			} else {
				for (int i = 0; i < reply.size(); i++) {
					System.out.println(reply.get(i));
				}
			}
		} catch (Exception e) {
			// Every failure from connecting to printing ends here. This includes an HTTP error
			// status, which makes getInputStream throw.
			System.out.println("Unable to reach the eG manager at " + url + " (" + e + ")");
		}
	}

	/**
	 * A null value makes URLEncoder.encode throw NullPointerException. This happens, for example,
	 * when an account has no .user or .password entry, and doExecute then reports it as unable to
	 * reach the manager.
	 */
	private String formField(String name, String value) {
		return "&" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
				+ URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
