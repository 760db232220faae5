/*
 * Validates a command line against validator.xml, checks help.xml for a command, and prints
 * ~Hash~-delimited result rows either as CSV or as an aligned table. The constructor parses
 * validator.xml from the lib folder under CLIConfigInfo.CLI_Install_Dir. It also maps each
 * lower-cased top-level element name to its real spelling for getRealCommand. isValidCLIArgs
 * stores the arguments, extracts their keys and loads the allowed and yes/no keys from the element
 * named by the first argument. It then rejects the first unknown key or bad yes/no value,
 * recording it in invalidKey or invalidBooleanVal. The key and XML lists are only appended to, so
 * a second validation on one instance also accepts keys loaded by the first.
 */
package com.eg.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CLIValidator {
	private String action = "", rootNode = "";

	/**
	 * Filled when validation fails. invalidKey is also set for every yes/no key that gets checked,
	 * so after a true result it may still hold one; read it only after false.
	 */
	private String invalidKey = "", invalidBooleanVal = "";

	// Contains all command line arguments.
	private ArrayList argsList = null;

	// Contains the keys of the command line arguments, lower-cased and without the leading "-".
	private ArrayList argsKeyList = new ArrayList();

	// Contains all arguments defined for the command under the "params" and "boolean" elements of the xml file.
	private ArrayList xmlFileArgList = new ArrayList();

	// Contains the arguments defined under the "boolean" element of the xml file.
	private ArrayList booleanArgList = new ArrayList();

	// contains names of the classes which are treated as single command if they are called with less arguments than as expected.
	private ArrayList classWithLessArg = new ArrayList();

	// contains names of commands which do not need command line arguments.
	private ArrayList noArgsValidationCmds = new ArrayList();

	// maps the lower-cased command name to the command name which is used in xml file.
	private HashMap commandsMap = new HashMap();

	DocumentBuilderFactory dbf = null;

	DocumentBuilder db = null;

	Document doc = null;

	/**
	 * If validator.xml cannot be read, initXMLParser only prints a message and this stays null.
	 * populateCommandsMap, run next by the constructor, then throws a NullPointerException.
	 */
	private Element rootElement;

	private StringTokenizer st = null;

	/**
	 * initXMLParser must run first because populateCommandsMap reads rootElement from the parsed
	 * file.
	 */
	public CLIValidator() {
		initXMLParser();
		populateCommandsMap();
		classWithLessArg.add("AddAccount");
		classWithLessArg.add("ShowAccounts");
		classWithLessArg.add("ModifyAccount");
		classWithLessArg.add("DeleteAccount");
		classWithLessArg.add("ShowRemoteAgents");
		classWithLessArg.add("ShowExternalAgents");
		classWithLessArg.add("ShowMaintenancePolicyNames");
		classWithLessArg.add("ShowMaintenancePolicyDetails");
		classWithLessArg.add("ShowTestsDetails");
		noArgsValidationCmds.add("SpecificTestConfiguration");
	}

	public ArrayList getClassWithLessArg() {
		return classWithLessArg;
	}

	public ArrayList getNoArgsValidationList() {
		return noArgsValidationCmds;
	}

	public void setAction(String ac) {
		action = ac;
	}

	public void setArgs(String[] mainArgs) {
		argsList = new ArrayList(Arrays.asList(mainArgs));
	}

	public String getInvalidKey() {
		return invalidKey;
	}

	public String getInvalidBooleanVal() {
		return invalidBooleanVal;
	}

	/**
	 * mainArgs needs at least one element: the command name, spelled exactly as its tag in
	 * validator.xml, since the tag lookup is case-sensitive. Example:
	 * {"AddUser","-managerid","m1"} gives the key managerid, which must appear under params of
	 * AddUser or it becomes invalidKey and the result is false.
	 */
	public boolean isValidCLIArgs(String[] mainArgs) {
		setArgs(mainArgs);
		setArgsKey();
		setAction(mainArgs[0]);
		setXmlFileArgs();

		if (argsKeyList != null && xmlFileArgList != null) {
			for (int i = 0; i < argsKeyList.size(); i++) {
				if (!xmlFileArgList.contains(argsKeyList.get(i))) {
					invalidKey = argsKeyList.get(i).toString();
					invalidBooleanVal = "";
					return false;
				}
			}

			if (!isBooleanVal(argsKeyList)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Skips index 0, the command name, and takes each later token starting with '-'. The key is
	 * the text up to the next '-', lower-cased, so "-UserId" gives "userid". A value such as "-5"
	 * is also taken as a key, and a lone "-" yields nothing.
	 */
	private void setArgsKey() {
		String arg = "", key = "";
		if (argsList != null && argsList.size() > 0) {
			for (int i = 1; i < argsList.size(); i++) {
				arg = (String) argsList.get(i);
				if (arg.startsWith("-")) {
					st = new StringTokenizer(arg, "-");
					if (st.hasMoreTokens()) {
						key = st.nextToken().trim().toLowerCase();
						argsKeyList.add(key);
					}
				}
			}
		}
	}

	/**
	 * External general and parameter entities are switched off before parsing. Any failure,
	 * including a missing file, is only printed.
	 */
	private void initXMLParser() {
		try {
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(CLIConfigInfo.CLI_Install_Dir + CLIConfigInfo.separator + "lib"
					+ CLIConfigInfo.separator + "validator.xml");
			rootElement = doc.getDocumentElement();
		} catch (Exception e) {
			System.out
					.println("Problem while initializing xml parser object for validator.xml");
		}

	}

	/**
	 * addaccount and help are mapped even when validator.xml lacks them. Every non-text child of
	 * the root is added under its lower-cased name, so AddUser is found as "adduser". A later name
	 * that lower-cases the same overwrites the earlier one.
	 */
	private void populateCommandsMap() {
		commandsMap.put("addaccount", "AddAccount");
		commandsMap.put("help", "Help");

		NodeList childNodes = rootElement.getChildNodes();
		String nodeName = "";
		for (int i = 0; i < childNodes.getLength(); i++) {
			nodeName = childNodes.item(i).getNodeName();
			if (!nodeName.equalsIgnoreCase("#text")) {
				commandsMap.put(nodeName.toLowerCase(), nodeName);
			}
		}
	}

	/**
	 * Expects the lower-cased command name and returns the spelling used in validator.xml, or an
	 * empty string when it is not mapped. Example: "adduser" finds an AddUser element, while
	 * "AddUser" finds nothing.
	 */
	public String getRealCommand(String cmdIndex) {
		String cmd = (String) commandsMap.get(cmdIndex);
		if (cmd == null) {
			cmd = "";
		}
		return cmd;
	}

	/**
	 * Visits every element named by action anywhere under the root, not only direct children. For
	 * each non-text child it reads the first same-named element's text as a comma-separated list,
	 * trimmed and lower-cased: " managerid, UserId " gives managerid and userid.
	 */
	private void setXmlFileArgs() {
		String childNodeName = "";
		String val = "";
		try {
			NodeList nodeList = rootElement.getElementsByTagName(action);

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element commandElement = (Element) nodeList.item(i);
				NodeList commandChildNodes = commandElement.getChildNodes();

				for (int i1 = 0; i1 < commandChildNodes.getLength(); i1++) {
					childNodeName = commandChildNodes.item(i1).getNodeName();
					if (!(childNodeName.equalsIgnoreCase("#text"))) {
						// A child with no text node throws a NullPointerException here. The catch
						// below prints a message and stops reading, keeping the entries gathered
						// so far.
						val = commandElement.getElementsByTagName(childNodeName).item(0)
								.getChildNodes().item(0).getNodeValue();

						// Only params entries go into xmlFileArgList, so a yes/no key passes the
						// unknown-key check in isValidCLIArgs only when it is also listed under
						// params.
						if (childNodeName.equalsIgnoreCase("params")) {
							st = new StringTokenizer(val.trim(), ",");
							while (st.hasMoreTokens()) {
								xmlFileArgList.add(st.nextToken().trim()
										.toLowerCase());
							}
						}

						if (childNodeName.equalsIgnoreCase("boolean")) {
							st = new StringTokenizer(val.trim(), ",");
							while (st.hasMoreTokens()) {
								booleanArgList.add(st.nextToken().trim()
										.toLowerCase());
							}
						}
					}

				}
			}
		} catch (Exception e) {
			System.out.println("Problem while parsing validator.xml");
		}
	}

	/**
	 * For each yes/no key that was given, this finds its first "-key" token, ignoring case, and
	 * checks the token after it. "-flag Yes" passes. "-flag true" sets invalidBooleanVal to "true"
	 * and returns false, as does "-flag" as the last argument. A blank value returns true at once,
	 * skipping any later yes/no keys.
	 */
	private boolean isBooleanVal(ArrayList keyList) {
		String val = "";
		if (booleanArgList != null && booleanArgList.size() > 0) {
			for (int i = 0; i < booleanArgList.size(); i++) {
				if (keyList.contains(booleanArgList.get(i))) {
					invalidBooleanVal = "";
					invalidKey = booleanArgList.get(i).toString();
					int index = -1;
					for (int j = 0; j < argsList.size() && index < 0; j++)
						if (("-" + booleanArgList.get(i)).equalsIgnoreCase((String) argsList.get(j)))
							index = j;
					if (argsList.size() > (index + 1)) {
						val = (String) argsList.get(index + 1);
					} else {
						return false;
					}

					if (val.trim().length() > 0) {
						if (!(val.trim().length() > 0 && (val
								.equalsIgnoreCase("yes") || val
								.equalsIgnoreCase("no")))) {
							invalidBooleanVal = val;
							return false;
						}
					} else {
						return true; // if key is there but its value is not
										// specified then assume it is
										// true("yes").
					}
				}
			}
		}

		return true;
	}

	/**
	 * Parses help.xml on each call and picks the tag to find. "Help" alone gives commands, one
	 * other word gives that word, "Help X" gives X, and two or more arguments not starting with
	 * Help give the first. Other shapes, such as "Help X Y" or no arguments, leave the tag empty,
	 * which matches no element. If parsing fails, doc stays null and the lookup throws a
	 * NullPointerException.
	 */
	public boolean isCommandAvailable(String[] mainArgs) {
		String xmlFileName = CLIConfigInfo.CLI_Install_Dir + CLIConfigInfo.separator + "lib"
				+ CLIConfigInfo.separator + "help.xml";
		Document doc = null;
		NodeList nodeList = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		String element = "";
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = dbf.newDocumentBuilder().parse(xmlFileName);
		} catch (Exception e) {
			System.out.println("Problem while parsing help.xml");
		}

		if (mainArgs.length == 1 && mainArgs[0].equalsIgnoreCase("Help")) {
			element = "commands";
		} else if (mainArgs.length == 1 && !mainArgs[0].equalsIgnoreCase("Help")) {
			element = mainArgs[0];
		} else if (mainArgs.length == 2 && mainArgs[0].equalsIgnoreCase("Help")) {
			element = mainArgs[1];
		} else if (mainArgs.length > 1 && !mainArgs[0].equalsIgnoreCase("Help")) {
			element = mainArgs[0];
		}

		nodeList = doc.getDocumentElement().getElementsByTagName(element);
		if (nodeList != null) {
			return nodeList.getLength() > 0;
		} else {
			return false;
		}
	}

	/**
	 * The first row is the header, its fields joined with commas. In later rows a field containing
	 * a comma is wrapped in double quotes, and newLine, newLine_CSV and dash become one space. The
	 * row a,b~Hash~dash prints as "a,b" in quotes, a comma and a space. An empty row string makes
	 * egTokenizer return null, and addAll then throws.
	 */
	public void showInCSVFormat(ArrayList content) {
		if (content != null && content.size() > 0) {
			String firstLine = (String) content.get(0);
			ArrayList columnNamesTokenList = new ArrayList();
			ArrayList dataTokenList = new ArrayList();
			columnNamesTokenList.addAll(egTokenizer(firstLine, "~Hash~"));

			String lineToBePrinted = "";
			for (int i = 0; i < columnNamesTokenList.size(); i++) {
				lineToBePrinted = lineToBePrinted
						+ columnNamesTokenList.get(i) + ",";
			}

			if (lineToBePrinted.endsWith(",")) {
				lineToBePrinted = lineToBePrinted.substring(0,
						lineToBePrinted.length() - 1);
			}
			System.out.println(lineToBePrinted);
			String lineToBeTokenized = "";

			for (int i = 1; i < content.size(); i++) {
				lineToBePrinted = "";
				lineToBeTokenized = (String) content.get(i);
				dataTokenList.addAll(egTokenizer(lineToBeTokenized, "~Hash~"));
				String dataToken = "";

				for (int i1 = 0; i1 < dataTokenList.size(); i1++) {
					dataToken = (String) dataTokenList.get(i1);
					if (dataToken.indexOf(",") != -1)
						dataToken = "\"" + dataToken + "\"";
					if (dataToken.equals("newLine") || dataToken.equals("newLine_CSV")
							|| dataToken.equals("dash"))
						dataToken = " ";
					lineToBePrinted = lineToBePrinted + dataToken + ",";
				}

				if (lineToBePrinted.endsWith(",")) {
					lineToBePrinted = lineToBePrinted.substring(0,
							lineToBePrinted.length() - 1);
				}

				System.out.println(lineToBePrinted);
				dataTokenList.clear();
			}
		}

	}

	/**
	 * Pools the fields of every data row into one list and reads it back in strides of the column
	 * count, so each row must carry exactly that many fields. If fields run short at the end, get
	 * throws IndexOutOfBoundsException. Each column is as wide as its longest trimmed value or its
	 * name, whichever is longer.
	 */
	public void showInTabularFormat(ArrayList content) {
		if (content == null || content.size() <= 0) {
			return;
		}

		String firstLine = "", lineToBeTokenized = "";
		StringBuffer printLine = null;
		ArrayList tokenizedList = new ArrayList();
		ArrayList preprocessed_ColumnNamesList = new ArrayList();
		ArrayList dataTokenList = new ArrayList();
		printLine = new StringBuffer();
		firstLine = (String) content.get(0);

		// tokenize the first line which contains column names.
		tokenizedList.addAll(egTokenizer(firstLine, "~Hash~"));

		/**
		 * Some times result contains empty column names. Such names are
		 * dropped, unless the first line holds "Component name : ".
		 */

		String tokenizedName = "";
		// In the layout whose header contains "Component name : ", blank names are kept so the
		// header still has one column per field.
		if (firstLine.indexOf("Component name : ") > -1) {
			preprocessed_ColumnNamesList = tokenizedList;
		} else {
			// This loop skips the columnNames containing empty
			// String value.
			for (int i = 0; i < tokenizedList.size(); i++) {
				tokenizedName = (String) tokenizedList.get(i);
				preprocessed_ColumnNamesList.add(tokenizedName);

				// Remove the empty name just added.
				if (tokenizedName == null || tokenizedName.trim().equals("")) {
					preprocessed_ColumnNamesList.remove(preprocessed_ColumnNamesList.size() - 1);
				}
			}
		}

		int columnCount = preprocessed_ColumnNamesList.size();

		// Include rest of data available in the argument list.
		for (int i = 1; i < content.size(); i++) {
			lineToBeTokenized = (String) content.get(i);
			dataTokenList.addAll(egTokenizer(lineToBeTokenized, "~Hash~"));
		}

		ArrayList paddingList = new ArrayList();
		ArrayList lengthList = new ArrayList();
		ArrayList columnDataList = new ArrayList();
		/**
		 * These parameters are required to align the column names in tabular
		 * format. This loop separates column data from the main data bucket,
		 * i.e. argument list.
		 */
		for (int i = 0; i < preprocessed_ColumnNamesList.size(); i++) {
			String columnName = (String) preprocessed_ColumnNamesList.get(i);

			/**
			 * This loop separates a particular column values from the all data
			 * available.
			 */
			for (int i1 = i; i1 < dataTokenList.size(); i1 = i1 + columnCount) {
				// Collects field i of every row. With 3 columns and data a1,b1,c1,a2,b2,c2, column
				// 1 gets b1 and b2.
				columnDataList.add(dataTokenList.get(i1));
			}

			String str = getAlignmentMetricsForTableFormat(columnName,
					columnDataList);
			// The metrics come back as padding$width. With no padding, "$7" yields one token,
			// hence the one-token branch. Example: name "Name" with longest value "Alice" gives "
			// $5", meaning one space of padding and width 5.
			if (str.indexOf("$") != -1) {
				StringTokenizer st = new StringTokenizer(str, "$");
				if (st.countTokens() == 2) {
					paddingList.add(st.nextToken());
					lengthList.add(Integer.valueOf(st.nextToken()));
				} else if (st.countTokens() == 1) {
					paddingList.add("");
					lengthList.add(Integer.valueOf(st.nextToken()));
				}
			}
			columnDataList.clear();
		}

		String dashline = "";
		// Outside the Policy Name and Component name layouts, the header gets a dashed rule as
		// long as the header line, and dashline keeps a copy for "dash" fields. In those two
		// layouts no rule is printed and dashline stays empty.
		if ((firstLine.indexOf("Policy Name   :") <= -1)
				&& (firstLine.indexOf("Component name : ") <= -1)) {
			for (int i = 0; i < preprocessed_ColumnNamesList.size(); i++) {
				printLine.append(preprocessed_ColumnNamesList.get(i));
				printLine.append(paddingList.get(i));
				printLine.append(" ");
			}

			String tempFirstLine = printLine.toString();

			System.out.println();
			System.out.println(tempFirstLine);

			int len = tempFirstLine.length();
			printLine.delete(0, printLine.length());

			for (int i = 0; i < len; i++) {
				printLine.append("-");
				dashline = dashline + "-";
			}
			System.out.println(printLine.toString());
			printLine.delete(0, printLine.length());
		} else {
			// Process Column Names and print it.
			for (int i = 0; i < preprocessed_ColumnNamesList.size(); i++) {
				printLine.append(preprocessed_ColumnNamesList.get(i));
				printLine.append(paddingList.get(i));
				printLine.append(" ");
			}
			String tempFirstLine = printLine.toString();
			System.out.println();
			System.out.println(tempFirstLine);
			printLine.delete(0, printLine.length());
		}
		Integer[] intArray = (Integer[]) lengthList.toArray(new Integer[0]);

		/*
		 * This loop uses the data available in the argument list. But the
		 * important thing it carries is the padding or alignment metrics that
		 * it gets from the previous loop.
		 */
		String appendToken = "";
		for (int i = 0; i < dataTokenList.size();) {

			for (int i1 = 0; i1 != columnCount; i1++, i++) {
				appendToken = (String) dataTokenList.get(i);
				// Blank or null fields print as one space in the Policy Name and Component name
				// layouts, and as "-" elsewhere.
				if ((firstLine.indexOf("Policy Name   :") > -1)
						&& ((appendToken == null) || appendToken.trim()
								.length() < 1)) {
					appendToken = " ";
				} else if ((firstLine.indexOf("Component name : ") > -1)
						&& ((appendToken == null) || appendToken.trim()
								.length() < 1)) {
					appendToken = " ";
				} else if (appendToken == null || appendToken.trim().length() < 1) {
					appendToken = "-";
				}

				if (appendToken.equals("newLine")) {
					appendToken = "\n";
				}

				if (appendToken.equals("dash")) {
					appendToken = dashline;

				}

				if (appendToken.equals("newLine_CSV")) {
					/**
					 * Ends the current printed line; the next value starts on
					 * a new line.
					 */
					i++;
					// break bypasses the loop's own increments, so the i++ just before it steps
					// over the marker. The next printed line then restarts at the first column
					// with the following field.
					break;
				}
				printLine.append(appendToken);
				// Widths come from trimmed lengths, so an untrimmed value or dashline can be
				// longer than its width. paddingCount is then negative and no padding is added.
				int paddingCount = intArray[i1].intValue()
						- appendToken.length();
				for (int i2 = 0; i2 < paddingCount; i2++)
					printLine.append(" ");

				printLine.append(" ");

			}

			if (printLine.length() != 0) {
				System.out.println(printLine.toString());
				printLine.delete(0, printLine.length());
			}

		}
	}

	/**
	 * Width is the larger of the name length and the longest trimmed value, and padding is the
	 * spaces that bring the name up to that width. With no values, or when a null value makes trim
	 * throw, it falls back to "$" plus the name length, e.g. "$4" for "Name".
	 */
	private String getAlignmentMetricsForTableFormat(String columnName,
			ArrayList columnList) {
		StringBuffer sb = null;

		int colNameLen = 0, len = 0, maximumLen = 0, paddingCount = 0;

		String padding = "";
		colNameLen = columnName.length();

		if (columnList.size() != 0)

			try {

				maximumLen = ((String) columnList.get(0)).trim().length();

				for (int i = 1; i < columnList.size(); i++) {
					len = ((String) columnList.get(i)).trim().length();
					if (len > maximumLen) {
						maximumLen = len;
					}
				}

				len = maximumLen > colNameLen ? maximumLen : colNameLen;

				if (len != colNameLen) {
					paddingCount = len - colNameLen;
					sb = new StringBuffer();
					for (int i = 0; i < paddingCount; i++) {
						sb.append(" ");
					}
					padding = sb.toString();
				}
				return padding + "$" + len;
			} catch (Exception exp) {
			}
		return "$" + colNameLen;

	}

	/**
	 * Keeps empty fields: "a~Hash~~Hash~b" gives a, an empty string and b, and a trailing
	 * delimiter adds a final empty field. Null or empty input returns null rather than an empty
	 * list.
	 */
	public ArrayList egTokenizer(String str, String delimiter) {
		// Splits on the literal delimiter, without regular expressions.
		if (str == null || str.length() == 0) {
			return null;
		} else {
			ArrayList tokenList = new ArrayList();
			int delimiterLen = delimiter.length();
			int lastIndex = str.indexOf(delimiter);
			int startIndex = 0;

			while (lastIndex >= 0) {
				tokenList.add(str.substring(startIndex, lastIndex));
				startIndex = lastIndex + delimiterLen;
				lastIndex = str.indexOf(delimiter, startIndex);
			}
			tokenList.add(str.substring(startIndex));
			return tokenList;
		}
	}

	public static void main(String[] args) {
	}
}
