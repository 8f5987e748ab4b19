/*
 * Builds a login request for an array member from a URL-encoded username and password. The
 * no-argument form uses the local admin account's stored password, decrypted, when that account
 * exists. Otherwise the field defaults are sent as they are.
 */
package unnamed;

import wc.browser.accounts.browserUserAccountData;

public class LoginCommand
extends CommMessage
{
	static final private String logTag = "commMessageLogin";
	static final private String defaultUsername = "admin";
	private String username = defaultUsername;
	private String password = "password";

	public LoginCommand()
	{
		// attempt to login as the default admin account
		// if account exists on current server
		browserUserAccountData account = AccountManager.getInstance().getAccount(defaultUsername);

		if (account != null)
		{
			this.username = StringUtil.urlEncode(defaultUsername);
			this.password = StringUtil.urlEncode(new String(CipherUtil.getInstance().decrypt(account.passwordGet())));
		}
	}
	
	public LoginCommand(String username, String password)
	{
		this.username = StringUtil.urlEncode(username);
		this.password = StringUtil.urlEncode(password);
	}

	@Override
	public HttpRequestHeader createRequest()
	{
		return HttpRequestBuilder.buildLoginRequest(this.username, this.password);
	}

	public String toXmlScript(String indent)
	{
		StringBuffer out = new StringBuffer();

		out.append(indent).append("<command>\n");

		String scriptIndent = indent + "\t";
		// The object element is self-closing and has no parameters, so the credentials are not
		// written into the script.
		out.append(scriptIndent).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" />\n");

		out.append(indent).append("</command>\n");

		return out.toString();
	}

	@Override
	public String getDescription()
	{
		// Only the username appears, so two logins for the same user compare equal.
		return "Logging in: " + this.username;
	}

	@Override
	public final boolean isCancelled()
	{
		return false;
	}
}
