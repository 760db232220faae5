/*
 * Chooses a TLS protocol list and SSL provider, key manager and protocol handler names, then
 * applies them to the JVM. getInstance creates the single instance once. Its constructor sets
 * tlsVersion from the Java version and, when lib/eg_cli_ssl.txt exists under EGCLI_INSTALL_DIR,
 * reads that sectioned key=value file. It takes values from the SUNSSL section, or IBMSSL on AIX.
 * enableSSL, run after getInstance, sets https.protocols and java.protocol.handler.pkgs and
 * registers the provider; every result lives in public static fields.
 */
package com.eg.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;

public class EgCLISSL {
	private static String sslfile = "";

	private static String separator = System.getProperty("file.separator");

	/**
	 * When the property is unset, string concatenation puts the word null at the start of the file
	 * path.
	 */
	private static String CLI_Install_Dir = System.getProperty("EGCLI_INSTALL_DIR");

	/**
	 * Holds the return of Security.addProvider: the provider's position, or -1 when a provider of
	 * that name is already installed.
	 */
	public static int providerStatus = -1;

	public static String tlsVersion = "TLSv1.2";
	public static String keyMgrFactory = "Sunx509";
	public static String securityProvider = "com.sun.net.ssl.internal.ssl.Provider";
	public static String protocolHandler = "com.sun.net.ssl.internal.www.protocol";

	public static KeyManagerFactory keyManagerFactory = null;

	private static EgCLISSL egssl = null;

	// This hashtable maps each section name to a hashtable of its entries.
	private static Hashtable ht_FileContent = new Hashtable();

	private EgCLISSL() {
		boolean isaix = false;
		String prefix = "SUNSSL";
		sslfile = CLI_Install_Dir + separator + "lib" + separator + "eg_cli_ssl.txt";
		File f = new File(sslfile);

		String OSName = System.getProperty("os.name");
		String version = System.getProperty("java.version");

		if (Runtime.version().feature() >= 11)
			tlsVersion = "TLSv1.2,TLSv1.3";

		int releaseYear = 2014;

		if (OSName != null && (OSName.equalsIgnoreCase("aix"))) {
			isaix = true;
			prefix = "IBMSSL";
		}

		if (!f.exists()) {

			if (Runtime.version().feature() >= 11)
				tlsVersion = "TLSv1.2,TLSv1.3";
			else if (version.compareTo("1.5") > 0) {
				tlsVersion = "TLSv1.2";

				if (isaix && releaseYear < 2014)
					tlsVersion = "SSLv3,TLSv1";
			} else
				tlsVersion = "SSLv3,TLSv1";

			// Without the file, keyMgrFactory, securityProvider and protocolHandler keep their
			// defaults.
			return;
		} else {
			readAndSetValue();

			// A non-blank https.protocols from the section replaces the version-based value,
			// including the TLSv1.2,TLSv1.3 chosen for Java 11 and later.
			if (version.compareTo("1.5") > 0) {
				String val = getValue(prefix, "https.protocols");
				if (val != null && val.trim().length() > 0)
					tlsVersion = val;
			} else
				tlsVersion = "SSLv3,TLSv1";

			if (isaix && releaseYear < 2014) {
				tlsVersion = "SSLv3,TLSv1";
			}
			// Values are taken as they are. A key missing from the section sets the field to null,
			// and enableSSL then skips that step.
			keyMgrFactory = getValue(prefix, "KeyManagerFactory");
			securityProvider = getValue(prefix, "SecurityProvider");
			protocolHandler = getValue(prefix, "ProtocolHandler");
		}
	}

	public static EgCLISSL getInstance() {
		if (egssl == null) {
			egssl = new EgCLISSL();
		}
		return egssl;
	}

	/**
	 * The steps share one try block, so a failure such as an unknown provider class is printed and
	 * the protocol handler property is left unset.
	 */
	public static void enableSSL() {
		try {
			if (tlsVersion != null && tlsVersion.length() > 0) {
				System.setProperty("https.protocols", tlsVersion);
			}

			if (securityProvider != null && securityProvider.length() > 0)
				providerStatus = Security.addProvider((Provider) Class
						.forName(securityProvider).getConstructor()
						.newInstance());

			if (protocolHandler != null && protocolHandler.length() > 0)
				System.setProperty("java.protocol.handler.pkgs", protocolHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as enableSSL but leaves https.protocols untouched; the argument is ignored.
	 */
	public static void enableSSL(String dummy) {
		try {
			if (securityProvider != null && securityProvider.length() > 0)
				providerStatus = Security.addProvider((Provider) Class
						.forName(securityProvider).getConstructor()
						.newInstance());

			if (protocolHandler != null && protocolHandler.length() > 0)
				System.setProperty("java.protocol.handler.pkgs", protocolHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		getInstance();
		System.out.println(tlsVersion + " " + securityProvider + " "
				+ protocolHandler);
		enableSSL();
	}

	private String getValue(String subject, String key) {
		String returnVal = null;

		if (ht_FileContent.containsKey(subject)) {
			Hashtable section = (Hashtable) ht_FileContent.get(subject);
			if (section != null && section.containsKey(key))
				returnVal = (String) section.get(key);
		}

		return returnVal;
	}

	// This function will read the ssl file and store the value in memory
	private void readAndSetValue() {

		// Each line is trimmed. A line starting with [ opens a section named by the text between
		// its first and last characters. name=value lines are split at the first = and stored
		// under the current section; a line starting with = is ignored. Inner spaces stay, so "a =
		// b" stores key "a " with value " b". A later duplicate key overwrites the earlier one.
		ArrayList content = new ArrayList();

		String key = null, value = null;

		BufferedReader in = null;

		String onelinerecord, subject = "";

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					sslfile), "UTF-8"));
			if (in == null)
				return;

			onelinerecord = in.readLine();

			while (onelinerecord != null) {
				content.add(onelinerecord.trim());
				onelinerecord = in.readLine();
			}
			in.close();
			in = null;

		} catch (Exception ex) {
			if (in != null)
				try {
					in.close();
				} catch (Exception ee) {
				}
		}

		if (content != null && content.size() > 0) {

			// get the total lines to be parsed
			int linecount = content.size();

			for (int i = 0; i < linecount; i++) {

				onelinerecord = (String) content.get(i);

				if (onelinerecord == null || onelinerecord.length() == 0)
					continue;

				onelinerecord = onelinerecord.trim();

				if (isaSubject(onelinerecord)) {
					subject = onelinerecord.substring(1,
							onelinerecord.length() - 1);

				} else if (onelinerecord.indexOf("=") > 0) {
					// charIndex is the position of the delimiter
					int charIndex = onelinerecord.indexOf("=");

					// This is the name of the key
					key = onelinerecord.substring(0, charIndex);

					// This is the value of the key
					value = onelinerecord.substring(charIndex + 1);

					if (ht_FileContent.containsKey(subject)) {

						Hashtable section = (Hashtable) ht_FileContent
								.get(subject);
						if (section == null)
							section = new Hashtable();

						if (key != null && value != null) {
							section.put(key, value);
						}

						ht_FileContent.put(subject, section);

					} else {
						Hashtable section = new Hashtable();
						if (key != null && value != null) {
							section.put(key, value);
						}
						ht_FileContent.put(subject, section);
					}
				}
			}
		}

	}

	/**
	 * Only the first character is tested, so "[abc" also counts and gives the section name "ab".
	 */
	private boolean isaSubject(String content) {
		try {
			if (content.charAt(0) != '[')
				return false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
