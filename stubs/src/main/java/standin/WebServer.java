// Stand-in for the web hosts the launchers call: the account site (log in, server list, play
// pages) and the two update hosts. It listens on 127.0.0.1, ports 80 and 443; the hosts file
// stubs/hosts points the host names here. Its input is a data folder (see README): accounts.txt,
// servers.txt, version.txt and the update/ folder, read anew on every request.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServer {

	private static WebServer running;

	private volatile Path data;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		serve(Paths.get(args.length > 0 ? args[0] : "data"));
		System.out.println("Web stand-in listening on 127.0.0.1:80 and :443");
	}

	/** Starts the server once in this JVM, on ports 80 and 443, and serves the given data folder. */
	public static synchronized WebServer serve(Path data) throws Exception {
		if (running == null) {
			running = new WebServer();
			running.start();
		}
		running.data = data;
		return running;
	}

	private void start() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/**
	 * The certificate for the account host and the update host lies in the trust store that every
	 * JVM is given; it is made with the JDK's keytool when missing.
	 */
	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "web.p12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		if (!new File(path).exists()) {
			new File(path).getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "www.classicube.net", "-keyalg", "RSA", "-validity", "3650",
					"-dname", "CN=www.classicube.net", "-ext", "SAN=dns:www.classicube.net,dns:updates.example", "-storetype", "PKCS12",
					"-keystore", path, "-storepass", new String(password)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream is = Files.newInputStream(Paths.get(path))) {
			keyStore.load(is, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/acc/login")) {
				send(ex, logIn(ex));
			} else if (path.equals("/api/serverlist")) {
				send(ex, serverList());
			} else if (path.startsWith("/server/play/")) {
				send(ex, play(ex, path.substring("/server/play/".length())));
			} else if (path.equals("/blockmension_update.manifest")) {
				send(ex, manifest());
			} else if (path.equals("/blockmension_update.txt")) {
				send(ex, Files.readString(data.resolve("version.txt")));
			} else {
				Path update = data.resolve("update").normalize();
				Path file = update.resolve(path.substring(1)).normalize();
				if (file.startsWith(update) && Files.isRegularFile(file)) {
					send(ex, 200, Files.readAllBytes(file));
				} else {
					send(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String logIn(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			String token = token();
			tokens.add(token);
			return "<html><body><form method=\"post\" action=\"/acc/login\">\n"
					+ "<input id=\"csrf_token\" name=\"csrf_token\" type=\"hidden\" value=\"" + token + "\">\n"
					+ "</form></body></html>";
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		if (!tokens.remove(form.getOrDefault("csrf_token", ""))) {
			return "<html><body>Your session has expired. Please try again.</body></html>";
		}
		String username = form.getOrDefault("username", "");
		for (String[] account : rows("accounts.txt", "\\s+")) {
			if (account[0].equals(username) && account[1].equals(form.get("password"))) {
				String session = token();
				sessions.put(session, username);
				ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				return "<html><body>You&#39;ve been logged in.</body></html>";
			}
		}
		return "<html><body>Login failed (Username or password may be incorrect)</body></html>";
	}

	/** servers.txt: one server a line, hash|name|address|port|players|maxplayers|software|uptime|salt. */
	private List<String[]> servers() throws IOException {
		return rows("servers.txt", "\\|");
	}

	private String serverList() throws IOException {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] s : servers()) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("hash", s[0]);
			item.put("name", s[1]);
			item.put("players", Integer.parseInt(s[4]));
			item.put("maxplayers", Integer.parseInt(s[5]));
			item.put("software", s[6]);
			item.put("uptime", Integer.parseInt(s[7]));
			list.add(item);
		}
		return new Gson().toJson(list);
	}

	private String play(HttpExchange ex, String hash) throws Exception {
		String username = null;
		for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : cookie.split(";\\s*")) {
				if (part.startsWith("session=")) {
					username = sessions.getOrDefault(part.substring("session=".length()), username);
				}
			}
		}
		if (username == null) {
			return "<html><body>Please log in to play.</body></html>";
		}
		for (String[] s : servers()) {
			if (s[0].equals(hash)) {
				String mppass = hex(MessageDigest.getInstance("MD5").digest((s[8] + username).getBytes(StandardCharsets.UTF_8)));
				return "<html><body><applet>\n"
						+ "<param name=\"username\" value=\"" + username + "\">\n"
						+ "<param name=\"server\" value=\"" + s[2] + "\">\n"
						+ "<param name=\"port\" value=\"" + s[3] + "\">\n"
						+ "<param name=\"mppass\" value=\"" + mppass + "\">\n"
						+ "</applet></body></html>";
			}
		}
		return "<html><body>No such server.</body></html>";
	}

	/** Every file of the update folder, in path order, with its SHA-1 and a jar's VersionCode. */
	private String manifest() throws Exception {
		Path update = data.resolve("update");
		List<Map<String, Object>> list = new ArrayList<>();
		if (Files.isDirectory(update)) {
			List<Path> files;
			try (Stream<Path> walk = Files.walk(update)) {
				files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			for (Path file : files) {
				String remotePath = update.relativize(file).toString().replace(File.separatorChar, '/');
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("localPath", remotePath);
				item.put("remotePath", remotePath);
				item.put("sha1", hex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file))));
				if (remotePath.endsWith(".jar")) {
					try (JarFile jar = new JarFile(file.toFile())) {
						Manifest manifest = jar.getManifest();
						String code = manifest == null ? null : manifest.getMainAttributes().getValue("VersionCode");
						if (code != null) {
							item.put("versionCode", Integer.parseInt(code.trim()));
						}
					}
				}
				list.add(item);
			}
		}
		return new Gson().toJson(list);
	}

	private List<String[]> rows(String file, String separator) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.trim().split(separator));
			}
		}
		return rows;
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static void send(HttpExchange ex, String page) throws IOException {
		send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
