/*
 * Starts a manager process from stubs/EgManagerStub.java on port 7077 once for the whole class.
 * The tests run the commands' main methods and EgCLI against it and capture what they print to
 * System.out. All tests share that process and its in-memory users and associations, so a user
 * added in one test stays added for later ones. CLIConfigInfo.CLI_Install_Dir must name the
 * project root, and its accounts file must hold a manager1 account whose URL reaches this port.
 */
package com.eg.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The commands run against the manager stand-in, started here on port 7077 as the README starts it.
public class EgCLITest {
	private static Process manager;

	@BeforeClass
	public static void startManager() throws Exception {
		File root = new File(CLIConfigInfo.CLI_Install_Dir);
		// The java launcher runs the single source file directly. Output and errors both go to
		// target/stub.log under the install folder.
		manager = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/EgManagerStub.java", "7077")
				.directory(root).redirectErrorStream(true).redirectOutput(new File(root, "target/stub.log")).start();
		// Tries to connect every 100 ms, up to 300 times (about 30 seconds), and returns as soon
		// as the port accepts.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("localhost", 7077).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("the manager stand-in did not start: see target/stub.log");
	}

	@AfterClass
	public static void stopManager() throws Exception {
		manager.destroy();
		// Waits until the process has really ended after asking it to stop.
		manager.waitFor();
	}

	private static String output(Runnable run) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setOut(console);
		}
		// Runs of spaces collapse to one, so column padding in tables does not change the strings
		// the tests compare.
		return out.toString().replaceAll(" +", " ");
	}

	private static String addUser(String managerId, String userId) {
		return output(() -> AddUser.main(new String[] { "-managerid", managerId, "-userrole", "Monitor", "-userid",
				userId, "-password", "pw1", "-expirydate", "12/31/2027" }));
	}

	@Test
	public void addUserAddsOnceAndRefusesTheSameId() {
		assertTrue(addUser("manager1", "mary").contains("User mary has been added"));
		// The second call finds mary, whom the first call added to the running manager.
		assertTrue(addUser("manager1", "mary").contains("User mary already exists"));
	}

	@Test
	public void unknownManagerIdSendsNothing() {
		// With an unknown ID, doExecute prints one line and returns before connecting. The next
		// call then succeeds only because ghost was never created by the first call.
		assertEquals("Manager ID nosuch is not available in eg_cli_accounts.properties\n", addUser("nosuch", "ghost"));
		assertTrue(addUser("manager1", "ghost").contains("has been added"));
	}

	@Test
	public void assignQuickMaintenancePolicyAssociatesAndReportsWhatIsNotAssociated() {
		String out = output(() -> AssignQuickMaintenancePolicy.main(new String[] { "-managerid", "manager1",
				"-policyname", "Nightly", "-associatefor", "Component", "-associateelements", "web1,web2",
				"-disassociateelements", "db9" }));
		// Rows come back in the order given: the associated elements first, then the elements to
		// disassociate.
		assertTrue(out, out.contains("\nweb1 Associated \nweb2 Associated \ndb9 Not associated \n"));
	}

	@Test
	public void dissociateElementsFromUserDissociatesAndReportsWhatIsNotAssociated() {
		String out = output(() -> DissociateElementsFromUser.main(new String[] { "-managerid", "manager1", "-userid",
				"john", "-elementtype", "Component", "-elements", "web1,web2,mail9" }));
		assertTrue(out, out.contains("\nweb1 Dissociated \nweb2 Dissociated \nmail9 Not associated \n"));
	}

	@Test
	public void egCLISSLTakesTheProtocolsFromItsFileOrEnablesTLSv1_2AndUp() throws Exception {
		EgCLISSL.getInstance();
		// getInstance leaves the protocol list in the static tlsVersion, read here within the test
		// JVM.
		assertEquals("TLSv1.2,TLSv1.3", EgCLISSL.tlsVersion);
		// An install folder without lib/eg_cli_ssl.txt
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DEGCLI_INSTALL_DIR=target",
				"-cp", System.getProperty("java.class.path"), "com.eg.cli.EgCLISSL")
				.directory(new File(CLIConfigInfo.CLI_Install_Dir)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// A second JVM is needed because the install folder is read once into a static field.
		// There, EGCLI_INSTALL_DIR=target gives a folder without the protocol file, and EgCLISSL's
		// main must print the same list followed by a space.
		assertTrue(new String(run.getInputStream().readAllBytes()).startsWith("TLSv1.2,TLSv1.3 "));
	}

	@Test
	public void showInCSVFormatQuotesValuesWithCommas() {
		String out = output(() -> new CLIValidator().showInCSVFormat(
				new ArrayList(Arrays.asList("Element~Hash~Zones", "web1~Hash~east,west"))));
		// The header and row are joined by commas, and a value holding a comma is wrapped in
		// double quotes.
		assertEquals("Element,Zones\nweb1,\"east,west\"\n", out);
	}

	@Test
	public void helpListsTheCommandsAndTellsAboutOne() {
		String out = output(() -> EgCLI.main(new String[] { "Help" }));
		// Help with no command prints the "commands" element of help.xml.
		assertTrue(out.contains("AddUser\nAssignQuickMaintenancePolicy\nDissociateElementsFromUser"));
		// Both words given in lowercase still resolve, because EgCLI maps each one through
		// getRealCommand.
		assertTrue(output(() -> EgCLI.main(new String[] { "help", "adduser" })).contains("Usage > eGCLI AddUser "));
	}

	@Test
	public void egCLIRefusesUnknownCommandsAndOptionsAndRunsValidOnes() {
		// An unknown command is refused before any option is checked.
		assertEquals("The command Nothing is not available. Run eGCLI Help for the commands.\n",
				output(() -> EgCLI.main(new String[] { "Nothing", "-x", "y" })));
		String[] args = { "adduser", "-managerid", "manager1", "-userrole", "Monitor", "-userid", "kim", "-password",
				"pw1", "-expirydate", "12/31/2027", "-bogus", "x" };
		// args.clone() is used because EgCLI.main overwrites its array's first entry with the
		// mapped name.
		assertEquals("Invalid option -bogus for AddUser\n", output(() -> EgCLI.main(args.clone())));
		// The first 11 entries drop "-bogus x", leaving a valid AddUser call made through EgCLI.
		assertTrue(output(() -> EgCLI.main(Arrays.copyOf(args, 11))).contains("User kim has been added"));
	}
}
