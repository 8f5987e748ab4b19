package wc.utils;

import unnamed.ConfigParameters;
import unnamed.ProductVersion;
import unnamed.SocketClient;

import wc.utils.logging.loggingEvent;

public class utilShutdown extends Thread {
	private static final String CURRENT_CLASS_NAME = "utilShutdown";
	private static SocketClient sc = null;
	public static final String SHUTDOWN_ACCEPTED = "HTTP";
	private static final String SHUTDOWN_PAGE = "/shutdown.wcch";
	/**
	 * utilProperties.format fills {0} with the page, {1} with the host and {2} with the port; each
	 * placeholder is one digit, so format reads it as an argument index.
	 */
	private static final String MESSAGE = "GET {0} HTTP/1.0\r\nHost: {1}:{2}\r\nAccept: */*\r\nAccept-Language: en-us\r\nPragma: no-cache\r\nConnection: Keep-Alive\r\n\r\n";
	private static String productDir = "cf";
	private static String cfgFile = "cfs.cfg";
	private static String host = "127.0.0.1";
	private static String port = "7999";
	private static final String UNIX_RESTART = "{1}/{0} start";
	private static final String APPLIANCE_RESTART = "service {0} restart";

	/**
	 * args needs at least two entries, and cfgFileSet must run before setup, because setup reads
	 * whichever file cfgFileGet names.
	 */
	public static void main(String[] args) {
		utilProductPaths.reset(args[0], productDirGet());
		cfgFileSet(args[1]);
		setup();
		sendShutdownRequest();
	}
	public static void setup() {
		String loginName = "";

		String ipPort =
			ConfigParameters.getParameter(
				utilProductPaths.createDbPath(cfgFileGet()),
				"SERVER_NETWORK_INTERFACE");
		if (ipPort != null && !ipPort.equals("")) {
			hostSet(ipPort);
		}

		String browserPort =
			ConfigParameters.getParameter(
				utilProductPaths.createDbPath(cfgFileGet()),
				"BROWSER_PORT");
		if (browserPort != null && !browserPort.equals("")) {
			portSet(browserPort);
		}
	}
	/**
	 * This terminates the service by sending an HTTP request for the shutdown page to the application server
	 */
	public static void sendShutdownRequest() {

		String message =
			utilProperties.format(
				MESSAGE,
				new Object[] { shutdownPageGet(), hostGet(), portGet()});
		sc = new SocketClient(hostGet(), portGet());
		String response = sc.communicateMessageWithTimeout(message, 5000);
		// Any reply that begins with "HTTP" counts as accepted, whatever status code follows.
		if (!response.startsWith(SHUTDOWN_ACCEPTED)) {
			System.err.println("ERROR:Application Server Did NOT Response With Termination Request.");
			System.err.println("ERROR:response( " + response + ")");
		} else {
			System.out.println("Application Server Terminated Normally.");
		}
		sc = null;
	}

	public static void restartService(ProductVersion pv) {
		loggingEvent.system("Restarting...");

		// Failures are logged and printed rather than thrown, so the caller carries on after a
		// failed restart.
		try {
			utilStartApplication.restart();
		} catch (SecurityException se) {
			loggingEvent.systemError("Restart failed: " + se.toString());
			System.err.println("Restart failed: " + se.toString());
		} catch (Exception e) {
			loggingEvent.systemError("Restart failed: " + e.toString());
			System.err.println("Restart failed: " + e.toString());
		}
	}

	public void run() {
		loggingEvent.system("Stopped");
	}

	public static String shutdownPageGet() {
		return SHUTDOWN_PAGE;
	}
	public static String productDirGet() {
		return productDir;
	}

	public static void productDirSet(String productDir) {
		utilShutdown.productDir = productDir;
	}
	public static String cfgFileGet() {
		return cfgFile;
	}

	public static void cfgFileSet(String cfgFile) {
		utilShutdown.cfgFile = cfgFile;
	}
	public static String hostGet() {
		return host;
	}

	public static void hostSet(String host) {
		utilShutdown.host =
			(host.equals("losthost")) ? "127.0.0.1" : host;
	}
	public static String portGet() {
		return port;
	}

	public static void portSet(String port) {
		utilShutdown.port = port;
	}

}
