package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import wc.utils.utilProductPaths;

/**
 * Pushes the access accounts file and the admin password to array members.
 */
public class AccessAccountsCommand
	extends ConfigCommandBase
{
	/**
	 * Sends the access accounts file to a single array member.
	 * 
	 * @param theTarget The boxid to update
	 */
	public void updateAccessAccounts(String theTarget)
	{
		// Wraps a single boxid so both overloads share one send path.
		ArrayList<String> tmpTarget = new ArrayList<String>();
		tmpTarget.add(theTarget);
		updateAccessAccounts(tmpTarget);
	}

	/**
	 * Sends the access accounts file to the given boxes.
	 * 
	 * @param userAccountsList The boxids to update for user accounts
	 */
	public void updateAccessAccounts(Collection<String> userAccountsList)
	{
		StringBuffer sBuffer = new StringBuffer();

		/*
		 * Get ready for the new command
		 */
		resetLists();

		/*
		 * Do the command building and call execute to extract it
		 */
		sBuffer.append("<top>");

		filesToTransfer.add( utilProductPaths.createDbPath(AccountManager.getAccountsFileName()));
		// The file must be queued in filesToTransfer before transferFile builds its element.
		sBuffer.append(transferFile(2));
		
		sBuffer.append("</top>");

		/*
		 * Execute the outer loop
		 */
		sendRequestWithCallback(sBuffer.toString(), resultKeys, userAccountsList, new AsyncOutputLogger(), "Updating Access Accounts");
	}

	/**
	 * This only updates the admin credentials.
	 * 
	 * @param theTarget The boxid to update
	 */
	public void updateAdminAccount(String theTarget)
	{
		ArrayList<String> tmpTarget = new ArrayList<String>();
		tmpTarget.add(theTarget);
		updateAdminAccount(tmpTarget);
	}

	/**
	 * Sends the local admin password to the given boxes.
	 * 
	 * @param adminAccountsList The boxids to update for admin accounts
	 */
	public void updateAdminAccount(Collection<String> adminAccountsList)
	{
		StringBuffer sBuffer = new StringBuffer();

		/*
		 * Do the command building and call execute to extract it
		 */
		resetLists();

		// Cleared again so the admin password is the only parameter passed to setAdminPassword.
		parameters.clear();

		/* Only interested in syncing admin password */
		parameters.add(AccountManager.getInstance().getAccount("admin").passwordStringGet());
		sBuffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities",
			"setAdminPassword", parameters));

		queueRequest(sBuffer.toString(), resultKeys, adminAccountsList, "Updating Admin Access Account");
	}

	/* local private constants */
	private static final String accessAccountsName = "calAccessAccounts";
}
