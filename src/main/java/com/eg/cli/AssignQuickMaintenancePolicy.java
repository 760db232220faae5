/*
 * Command-line entry point. With fewer than four arguments it only prints the usage text.
 * Otherwise the constructor hands the arguments and the labels MaintenancePolicy, Agent and
 * assignPolicy to the inherited base class, then calls doExecute.
 */
package com.eg.cli;

public class AssignQuickMaintenancePolicy extends CLIClientBase {
	public AssignQuickMaintenancePolicy() {

	}

	public AssignQuickMaintenancePolicy(String args[]) {
		setArgs(args);
		setElement("MaintenancePolicy");
		setElementType("Agent");
		setAction("assignPolicy");
		doExecute();
	}

	public static void main(String args[]) {
		if (args.length < 4) {
			System.out
					.println("Usage > eGCLI AssignQuickMaintenancePolicy -managerid <manager Id> -policyname <Policy name> -associatefor <Host/Component/Test/Test For Host/Test For component/Test For component type/Descriptor/Descriptor For Component> [-componentsby <Zone/Segment/Service/ComponentType>]  [-zone <Zone name>] [-segment <Segment name>] [-service <Service name>] [-componenttype <Component type>] [-component <Component name>] [-test <Test name>] -associateelements <Elements> [-disassociateelements <Elements>]");
			return;
		}
		new AssignQuickMaintenancePolicy(args);
	}
}
