// Stand-in for the eG manager, which can't be had here; it is not the eG manager.
// Run from the project's root: java stubs/EgManagerStub.java [port [keystore keystore-password]]
// (port 7077 by default; given a keystore, it serves HTTPS). It starts from stubs/egmanager_data.properties
// and keeps its users, associations and maintenance policies in memory while it runs.
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EgManagerStub {
	// user ID -> {password, role}
	static Map<String, String[]> users = new HashMap<>();

	// "<user ID>.<element type>" or "policy.<policy name>.<kind>" -> the elements associated with it
	static Map<String, Set<String>> associations = new HashMap<>();

	static List<String> policies = new ArrayList<>();

	static final List<String> KINDS = Arrays.asList("host", "component", "test", "test for host", "test for component",
			"test for component type", "descriptor", "descriptor for component");

	public static void main(String[] args) throws Exception {
		Properties data = new Properties();
		data.load(new FileReader("stubs/egmanager_data.properties"));
		for (String key : data.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			if (parts[0].equals("user")) {
				users.put(parts[1], data.getProperty(key).split(","));
			} else if (parts[0].equals("assoc")) {
				associations.put(parts[1] + "." + parts[2], new LinkedHashSet<>(list(data.getProperty(key))));
			}
		}
		policies.addAll(list(data.getProperty("policies")));

		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7077;
		HttpServer server;
		if (args.length > 2) {
			char[] password = args[2].toCharArray();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(KeyStore.getInstance(new File(args[1]), password), password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		} else {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		}
		server.createContext("/cli", exchange -> {
			// The client sends element, elementtype, action, user and password first, then the command's
			// options, which may use the same names (-password of AddUser, -elementtype).
			String[] pairs = new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&");
			Map<String, String> request = new HashMap<>(), options = new HashMap<>();
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split("=", 2);
				(i < 5 ? request : options).put(URLDecoder.decode(pair[0], UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
			}
			byte[] reply = handle(request, options).getBytes(UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.out.println("eG manager stand-in listening on port " + port + (args.length > 2 ? " (HTTPS)" : ""));
	}

	static String handle(Map<String, String> request, Map<String, String> options) {
		String[] account = users.get(request.get("user"));
		if (account == null || !account[0].equals(request.get("password"))) {
			return "Invalid user name or password";
		}
		String command = request.get("element") + "/" + request.get("action");
		if (command.equals("UserMgmt/Add")) {
			return addUser(options);
		} else if (command.equals("UserMgmt/UserDissociateElement")) {
			return dissociate(options);
		} else if (command.equals("MaintenancePolicy/assignPolicy")) {
			return assignPolicy(options);
		}
		return "The action " + request.get("action") + " of " + request.get("element") + " is not supported";
	}

	static String addUser(Map<String, String> options) {
		for (String name : new String[] { "userid", "password", "userrole", "expirydate" }) {
			if (options.getOrDefault(name, "").isEmpty()) {
				return "The option -" + name + " is missing";
			}
		}
		String userId = options.get("userid");
		try {
			LocalDate.parse(options.get("expirydate"),
					DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT));
		} catch (DateTimeParseException e) {
			return "Invalid expiry date " + options.get("expirydate") + "; give it as MM/dd/yyyy";
		}
		if (users.containsKey(userId)) {
			return "User " + userId + " already exists";
		}
		users.put(userId, new String[] { options.get("password"), options.get("userrole") });
		return "User " + userId + " has been added successfully";
	}

	static String dissociate(Map<String, String> options) {
		String userId = options.get("userid");
		if (!users.containsKey(userId)) {
			return "User " + userId + " does not exist";
		}
		Set<String> associated = associations.computeIfAbsent(userId + "." + options.get("elementtype"),
				key -> new LinkedHashSet<>());
		List<String> elements = options.containsKey("elements") ? list(options.get("elements"))
				: new ArrayList<>(associated);
		String reply = "Element~Hash~Status";
		for (String element : elements) {
			reply += "\n" + element + "~Hash~" + (associated.remove(element) ? "Dissociated" : "Not associated");
		}
		return reply;
	}

	static String assignPolicy(Map<String, String> options) {
		String policy = options.get("policyname"), kind = options.getOrDefault("associatefor", "");
		if (!policies.contains(policy)) {
			return "Maintenance policy " + policy + " does not exist";
		}
		if (!KINDS.contains(kind.toLowerCase())) {
			return "Invalid -associatefor " + kind + "; give one of Host, Component, Test, Test For Host, Test For"
					+ " component, Test For component type, Descriptor, Descriptor For Component";
		}
		Set<String> associated = associations.computeIfAbsent("policy." + policy + "." + kind.toLowerCase(),
				key -> new LinkedHashSet<>());
		String reply = "Element~Hash~Status";
		for (String element : list(options.get("associateelements"))) {
			associated.add(element);
			reply += "\n" + element + "~Hash~Associated";
		}
		for (String element : list(options.get("disassociateelements"))) {
			reply += "\n" + element + "~Hash~" + (associated.remove(element) ? "Disassociated" : "Not associated");
		}
		return reply;
	}

	// The comma-separated names of a value, trimmed; none for a missing value.
	static List<String> list(String value) {
		List<String> names = new ArrayList<>();
		for (String name : (value == null ? "" : value).split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}
}
