/*
 * Command-line entry point. With fewer than five arguments it prints usage. Otherwise it passes
 * the arguments and the labels UserMgmt, User and Add to the inherited base class and calls
 * doExecute.
 */
package com.eg.cli;

public class AddUser extends CLIClientBase {
	public AddUser() {

	}

	public AddUser(String args[]) {
		setArgs(args);
		setElement("UserMgmt");
		setElementType("User");
		setAction("Add");
		doExecute();
	}

	public static void main(String args[]) {
		if (args.length < 5) {
			System.out
					.println("Usage > eGCLI AddUser -managerid <Manager ID> -userrole <User role> -userid <User ID> -password <Password> -expirydate <Expiry date [MM/dd/yyyy]> [[-alarmsbymail <Critical/Major/Minor/All> -to <Mail ID1/Mobile number1[,Mail ID2/Mobile number2,...]>][-cc <Mail ID1/Mobile number1[,Mail ID2/Mobile number2,...]][-bcc <Mail ID1/Mobile number1[,Mail ID2/Mobile number2,...]][-entitytype <Entity type> -org_or_ou <Belongs to>]]");
			return;
		}
		new AddUser(args);

	}
}
