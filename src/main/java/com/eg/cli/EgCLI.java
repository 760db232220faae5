/*
 * Lowercases the first argument and maps it through CLIValidator.getRealCommand to a class name.
 * After the checks pass, it invokes that class's static main in package com.eg.cli with the
 * remaining arguments. Help, and a command given alone that is not in getClassWithLessArg, print
 * an element of lib/help.xml instead.
 */
package com.eg.cli;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

// Starts a command as its users run it: eGCLI <Command> -managerid <Manager ID> ...
public class EgCLI {
	public static void main(String[] args) {
		if (args.length == 0) {
			args = new String[] { "Help" };
		}
		CLIValidator validator = new CLIValidator();
		// typed keeps the user's spelling for the error message, because args[0] is overwritten
		// with the mapped name.
		String typed = args[0];
		args[0] = validator.getRealCommand(args[0].toLowerCase());
		// For "Help <command>" the second word is mapped too, so the help element is looked up by
		// the mapped name.
		if (args[0].equals("Help") && args.length > 1) {
			typed = args[1];
			args[1] = validator.getRealCommand(args[1].toLowerCase());
		}

		if (!validator.isCommandAvailable(args)) {
			System.out.println("The command " + typed + " is not available. Run eGCLI Help for the commands.");
		} else if (args[0].equals("Help")) {
			// Plain Help prints the element named "commands".
			printHelp(args.length > 1 ? args[1] : "commands");
		} else if (args.length == 1 && !validator.getClassWithLessArg().contains(args[0])) {
			printHelp(args[0]);
		} else if (!validator.getNoArgsValidationList().contains(args[0]) && !validator.isValidCLIArgs(args)) {
			if (validator.getInvalidBooleanVal().length() > 0) {
				System.out.println("Invalid value " + validator.getInvalidBooleanVal() + " for -"
						+ validator.getInvalidKey() + "; give yes or no");
			} else {
				System.out.println("Invalid option -" + validator.getInvalidKey() + " for " + args[0]);
			}
		} else {
			try {
				// The class must be named exactly as args[0] and have a public static
				// main(String[]). The cast to Object passes the copied array as a single argument
				// instead of spreading it as varargs. An exception thrown inside the command
				// arrives wrapped and is printed below.
				Class.forName("com.eg.cli." + args[0]).getMethod("main", String[].class)
						.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
			} catch (Exception e) {
				System.out.println("Problem while running " + args[0] + " (" + e + ")");
			}
		}
	}

	// Prints the text of an element of lib/help.xml.
	private static void printHelp(String element) {
		try {
			// item(0) is null when help.xml has no such element, so getTextContent throws and the
			// same parse message prints.
			System.out.println(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(CLIConfigInfo.CLI_Install_Dir + CLIConfigInfo.separator + "lib" + CLIConfigInfo.separator
							+ "help.xml").getDocumentElement().getElementsByTagName(element).item(0)
					.getTextContent().trim());
		} catch (Exception e) {
			System.out.println("Problem while parsing help.xml");
		}
	}
}
