/*
 * Builds the HTTP requests sent to other array members. Each is an HttpMessage with a fixed
 * request line and an optional form body, wrapped in an ArrayHttpRequest with an in-memory reply
 * buffer. Most pass identityParameter along, which names the sender and whether it is primary or
 * secondary. Host, Cookie and keep-alive headers are not set here; ArrayDataRequest adds them for
 * each member.
 */
package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.utilProperties;

public final class RequestEncoder
{
	private static final String HEADERS_TAG = "arrayCommunicatorHeaders";
	/**
	 * {0} takes the URL-encoded user name and {1} the URL-encoded password.
	 */
	private static final String LOGIN_FORM_TEMPLATE = "L1=Login&Login={0}&pw={1}&Submit=Submit&Done=Done";

	public RequestEncoder() {}

	/**
	 * Logs in as user with the stored account's password, decrypted here. For an unknown account
	 * the POST goes out with an empty body and Content-Length 0.
	 */
	public static final ArrayHttpRequest loginRequest(String user)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("POST / HTTP/1.1");
		browserUserAccountData account = AccountManager.getInstance().getAccount(user);
		if (account != null)
		{
			// Both values are URL-encoded so characters such as & or = cannot split the form
			// fields.
			String userEncoded = StringUtil.urlEncode(user);
			String password = new String(CipherUtil.getInstance().decrypt(account.passwordGet()));

			String formData = utilProperties.format(LOGIN_FORM_TEMPLATE, new Object[] {userEncoded, StringUtil.urlEncode(password)});

			byte [] passwordBytes = formData.getBytes();

			message.setContent(passwordBytes, passwordBytes.length);
			message.setContentText(identityParameter());
		}
		else
		{
			message.setHeader("Content-Length", "0");
		}

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest setupRequest()
	{
		HttpMessage message = new HttpMessage();
		// identityParameter starts with '&', so for a secondary named node1 the line reads GET
		// /setup/index.html?&secondary=node1 HTTP/1.1.
		message.setFirstHeaderLine("GET /setup/index.html?" + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest jobQueueRequest()
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("GET /administration/jobqueue/jobqueue/hidden/index.html?"+ identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest logViewerHiddenRequest(String parameters)
	{
		HttpMessage message = new HttpMessage();
		// parameters is inserted unchanged and must already be URL-encoded; the identity pair
		// follows right after it.
		message.setFirstHeaderLine("GET /logfiles/viewer/hidden/index.html?" + parameters + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}	

	public static final ArrayHttpRequest logViewerDisplayRequest()
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("GET /logfiles/viewer/display/index.html?" + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}	

	public static final ArrayHttpRequest importViewerRequest(String parameters)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("GET /logfiles/datamanager/importdata/viewer/hidden/index.html?" + parameters + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}	

	public static final ArrayHttpRequest importManualHiddenRequest(String parameters)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("GET /logfiles/datamanager/importdata/manual/hidden/index.html?" + parameters + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}	

	public static final ArrayHttpRequest importDeleteRequest(String parameters)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("GET /logfiles/datamanager/importdata/delete/hidden/index.html?" + parameters + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}	

	/**
	 * A null content gives an empty body with Content-Length 0.
	 */
	public static final ArrayHttpRequest manualImportRequest(byte[] content)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("POST /logfiles/datamanager/importdata/manual/index.html HTTP/1.1");
		if (content != null)
		{
			message.setContent(content, content.length);
			message.setContentText(identityParameter());
		}
		else
		{
			message.setHeader("Content-Length", "0");
		}

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest addPrimaryRequest(String moderator)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("POST /ajax/array.html HTTP/1.1");

		StringBuffer bodyBuffer = new StringBuffer();
		// moderator is appended unencoded, so it must already be valid form data.
		bodyBuffer.append("addremove=addPrimary&currenthost=" + moderator);

		byte[] bodyBytes = bodyBuffer.toString().getBytes();
		message.setContent(bodyBytes, bodyBytes.length);
		message.setContentText(identityParameter());

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest removePrimaryRequest()
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("POST /ajax/array.html HTTP/1.1");

		StringBuffer bodyBuffer = new StringBuffer();
		bodyBuffer.append("addremove=removePrimary");

		byte[] bodyBytes = bodyBuffer.toString().getBytes();
		message.setContent(bodyBytes, bodyBytes.length);
		message.setContentText(identityParameter());

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest communicationRequest(byte [] content)
	{
		return communicationRequestWithHost(null, content);
	}

	/**
	 * A non-null host becomes the whole query string; with null the path has no query. No identity
	 * pair is added to this request.
	 */
	public static final ArrayHttpRequest communicationRequestWithHost(String host, byte [] content)
	{
		HttpMessage message = new HttpMessage();

		String communicationPath = "/ajax/array/communication.html";
		if (host != null)
		{
			communicationPath += "?" + host;
		}
		message.setFirstHeaderLine("POST " + communicationPath + " HTTP/1.1");
		if (content != null)
		{
			message.setContent(content, content.length);
		}
		else
		{
			message.setHeader("Content-Length", "0");
		}

		return new ArrayHttpRequest(message);
	}

	/**
	 * Returns a bare HTTP/1.0 message, not an ArrayHttpRequest; content must not be null because
	 * its length is read.
	 */
	public static final HttpMessage filesUploadRequest(byte[] content)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("POST /files/index.html HTTP/1.0");
		message.setContent(content, content.length);

		return message;
	}

	public static final ArrayHttpRequest scriptRequest(String script)
	{
		HttpMessage message = new HttpMessage();
		message.setFirstHeaderLine("POST /ajax/array/script.xml HTTP/1.1");
		if (script != null)
		{
			// The script is URL-encoded as UTF-8 into the request field, followed by the identity
			// pair.
			byte [] content = ("request=" + URLEncoder.encode(script, StandardCharsets.UTF_8) + identityParameter()).getBytes();
			message.setHeader("Content-Type", "text/xml");
			message.setContent(content, content.length);
		}
		else
		{
			message.setHeader("Content-Length", "0");
		}

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest proxySettingsRequest(String urlId)
	{
		HttpMessage message = new HttpMessage();

		message.setFirstHeaderLine("GET /advancedsettings/proxysettings/authenticationmanager/data.html?" + urlId + identityParameter() + " HTTP/1.1");

		return new ArrayHttpRequest(message);
	}

	public static final ArrayHttpRequest proxyAuthDataRequest(String formDataId)
	{
		HttpMessage message = new HttpMessage();

		// formDataId starts the body unchanged, with the identity pair appended.
		byte [] content = (formDataId + identityParameter()).getBytes();

		message.setFirstHeaderLine("POST /advancedsettings/proxysettings/authenticationmanager/data.html HTTP/1.1");
		message.setContent(content, content.length);
		

		return new ArrayHttpRequest(message);
	}

	/**
	 * Returns &master=name when the local member is primary and &secondary=name otherwise, e.g.
	 * &master=node1. The leading '&' lets it follow a query or form string directly.
	 */
	public static final String identityParameter()
	{
		StringBuffer result = new StringBuffer();

		arrayData local = array.getInstance().localGet();

		if (local.isPrimary())
		{
			result.append("&master=");
			result.append(local.uniqueNameGet());
		}
		else
		{
			result.append("&secondary=");
			result.append(local.uniqueNameGet());
		}

		return result.toString();
	}
}
