/*
 * Command-line entry point. With two or more arguments it passes them and the labels UserMgmt,
 * User and UserDissociateElement to the inherited base class and calls doExecute; otherwise it
 * prints usage.
 */
package com.eg.cli;

public class DissociateElementsFromUser extends CLIClientBase {

	public DissociateElementsFromUser() {

	}

	public DissociateElementsFromUser(String args[]) {
		setArgs(args);
		setElement("UserMgmt");
		setElementType("User");
		setAction("UserDissociateElement");
		doExecute();
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out
					.println("Usage > eGCLI DissociateElementsFromUser -managerid <Manager ID> -userid <User ID> -elementtype <Element type> <[-elements <Element name1[,Element name2,..]>] > ");
			return;
		}
		new DissociateElementsFromUser(args);

	}
}
