package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import wc.utils.utilBase64;
import wc.utils.logging.logging;

/**
 * Sends e-mail through an SMTP server (port 25 unless given), with the placeholder addresses the
 * configuration starts with. The server's replies are kept in status (also reachable as response,
 * lastResponse and message); a failed send leaves its reason in errorDetails or attachmentErrors.
 */
public class Defaults
{
	private static final String logName = "utilEmail";

	/** The placeholder values of an e-mail setup that was never filled in. */
	public static final String NO_EMAIL_SERVER = "mail.company.com";
	public static final String NO_ADMIN_EMAIL = "first.last@company.com";
	public static String defaultEmailServer = NO_EMAIL_SERVER;
	public static String defaultAdminEmail = NO_ADMIN_EMAIL;
	public static final String DEFAULT_EMAIL = NO_ADMIN_EMAIL;
	public static String defaultValue = NO_ADMIN_EMAIL;
	public static final String defaultAddressPrefix = "first.last@";
	public static final StringBuffer defaultBody = new StringBuffer("The requested report could not be created.\n");
	/** The file sent by the next sendEmailWithAttachment of a report. */
	public static String attachmentPath = "";

	public StringBuffer body = new StringBuffer();
	public StringBuffer status = new StringBuffer();
	/**
	 * status, response, lastResponse and message are one buffer, so every reply appended by expect
	 * shows in all four; reassigning any one of these fields breaks that sharing.
	 */
	public StringBuffer response = status;
	public StringBuffer lastResponse = status;
	public StringBuffer message = status;
	public StringBuffer errorDetails = new StringBuffer();
	/**
	 * attachmentErrors is the same buffer as errorDetails, so attachment read failures and send
	 * failures collect in one place.
	 */
	public StringBuffer attachmentErrors = errorDetails;

	private final int port;

	/** The port of the configured e-mail server, 25 when none is set. */
	public Defaults()
	{
		this(ProxyServer.config == null ? 25 : DateFormatter2.parseInt(25, ProxyServer.config.getEmailServerPort()));
	}

	public Defaults(int port)
	{
		this.port = port;
	}

	public Defaults(String port)
	{
		this(DateFormatter2.parseInt(25, port));
	}

	public boolean sendMail(String server, String from, String to, String subject, String body, String text)
	{
		return sendEmail(server, from, to, subject, body, text, null, null);
	}

	public boolean sendMail(String server, String from, String to, String subject, String body, String text, String user, String password)
	{
		return sendEmail(server, from, to, subject, body, text, user, password);
	}

	public boolean send(String server, String from, String to, String subject, String body, String text, String user, String password)
	{
		return sendEmail(server, from, to, subject, body, text, user, password);
	}

	public boolean sendEmail(String server, String from, String to, String subject, String body, String text)
	{
		return sendEmail(server, from, to, subject, body, text, null, null);
	}

	/** The body is text, or the first body when text is empty or null. A null or empty user sends without authentication. */
	public boolean sendEmail(String server, String from, String to, String subject, String body, String text, String user, String password)
	{
		String content = (text == null || text.length() == 0) ? (body == null ? "" : body) : text;
		return transmit(server, from, to, subject, "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + content, user, password);
	}

	/** The notice of OutOfMemoryNotifier: subject when given, else the application tag. */
	public boolean sendNotification(String server, String toList, String from, String tag, String body, String text, String subject, String delay)
	{
		return sendEmail(server, from, toList, subject != null ? subject : tag, body, text, null, null);
	}

	public boolean sendEmailWithAttachment(String server, String from, String to, String subject, String text, String filePath, String user, String password)
	{
		// The boundary must not occur in the text or the encoded data; a millisecond timestamp
		// makes each message's boundary different.
		String boundary = "=_wc_" + System.currentTimeMillis();
		StringBuilder content = new StringBuilder();
		content.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
		content.append("--").append(boundary).append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(text).append("\r\n");
		try
		{
			File file = new File(filePath);
			String data = utilBase64.encode(Files.readAllBytes(file.toPath()));
			content.append("--").append(boundary).append("\r\nContent-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n");
			content.append("Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n");
			// Encoded data is split into lines of at most 76 characters, as MIME requires; 200
			// characters become lines of 76, 76 and 48.
			for (int i = 0; i < data.length(); i += 76)
				content.append(data, i, Math.min(data.length(), i + 76)).append("\r\n");
		}
		catch (Exception e)
		{
			// When the file cannot be read, no connection is opened and nothing is sent.
			attachmentErrors.append("ERROR: unable to read the attachment (").append(filePath).append("): ").append(e).append("\n");
			return false;
		}
		content.append("--").append(boundary).append("--\r\n");
		return transmit(server, from, to, subject, content.toString(), user, password);
	}

	/** One SMTP session; content holds the MIME headers and the body. */
	private boolean transmit(String server, String from, String to, String subject, String content, String user, String password)
	{
		try (Socket socket = new Socket())
		{
			// Connecting may take at most 30 seconds, and each reply read after that at most 60
			// seconds.
			socket.connect(new InetSocketAddress(server, port), 30000);
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			expect(in, 220);
			command(in, out, "EHLO " + socket.getLocalAddress().getHostName(), 250);
			if (user != null && user.length() > 0)
			{
				command(in, out, "AUTH LOGIN", 334);
				command(in, out, utilBase64.encode(user), 334);
				// A password starting with "0x" is read as hex, decrypted, and the result is sent
				// instead of the literal text.
				command(in, out, utilBase64.encode(password == null ? "" : password.startsWith("0x") ? new String(CipherUtil.getInstance().decrypt(NtlmCodec.hexToBytes(password))) : password), 235);
			}
			command(in, out, "MAIL FROM:<" + from + ">", 250);
			// Recipients may be separated by commas or semicolons, and blank entries are skipped,
			// so "a@x; ;b@y" gives two RCPT commands. The To header still carries the whole
			// string.
			for (String recipient : to.split("[,;]"))
			{
				if (recipient.trim().length() > 0)
					command(in, out, "RCPT TO:<" + recipient.trim() + ">", 250);
			}
			command(in, out, "DATA", 354);
			StringBuilder mail = new StringBuilder();
			mail.append("From: ").append(from).append("\r\nTo: ").append(to).append("\r\nSubject: ").append(subject);
			mail.append("\r\nDate: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()));
			// CRLF is first reduced to LF so that the second replace turns every line end into
			// exactly one CRLF, whether it was a lone LF or already CRLF.
			mail.append("\r\nMIME-Version: 1.0\r\n").append(content.replace("\r\n", "\n").replace("\n", "\r\n"));
			// A limit of -1 keeps trailing empty lines. A leading dot is doubled so that the
			// server never reads a body line as the end of DATA.
			for (String line : mail.toString().split("\r\n", -1))
				out.write((line.startsWith(".") ? "." : "") + line + "\r\n");
			// The lone "." ends DATA, and its flush also sends the body lines buffered above.
			command(in, out, ".", 250);
			command(in, out, "QUIT", 221);
			return true;
		}
		catch (Exception e)
		{
			// errorDetails only grows here, so it keeps the reasons of earlier failed sends as
			// well, and the log receives all of them.
			errorDetails.append("ERROR: unable to send e-mail to (").append(to).append(") through (").append(server).append(":").append(port).append("): ").append(e.getMessage()).append("\n");
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, "send", errorDetails.toString());
			return false;
		}
	}

	private void command(BufferedReader in, Writer out, String line, int expected) throws Exception
	{
		out.write(line + "\r\n");
		out.flush();
		expect(in, expected);
	}

	/** Reads one (possibly multi-line) reply and checks its code. */
	private void expect(BufferedReader in, int expected) throws Exception
	{
		String line;
		do
		{
			line = in.readLine();
			if (line == null) throw new java.io.IOException("connection closed");
			status.append(line).append("\n");
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (DateFormatter2.parseInt(-1, line.substring(0, Math.min(3, line.length()))) != expected)
			throw new java.io.IOException("unexpected reply: " + line);
	}
}
