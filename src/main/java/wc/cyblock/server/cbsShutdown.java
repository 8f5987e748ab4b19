package wc.cyblock.server;

import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

public class cbsShutdown
	extends utilShutdown
{
	/*-- Member Functions -------------------------------------------------------------*/

	public static void main(String[] args) 
	{
		// Set up the default settings for shutting down cbs.
		productDirSet("cyblock");
		// These are defaults; args[0] and args[1] are required and replace the root path and
		// config file, and a missing argument throws.
		cfgFileSet("cbs.cfg");
		hostSet("127.0.0.1");
		// Port 7994 on the loopback address is where the shutdown request is sent.
		portSet("7994");	

		// Override some of these defaults.
		utilProductPaths.reset(args[0], productDirGet());

		cfgFileSet(args[1]);

		// Use the new settings.
		setup();

		// Send a request to shutdown cbs.
		sendShutdownRequest();
		
	} // main

} // cbsShutdown
