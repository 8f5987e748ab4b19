/*
 * Job that switches the standard list plugin between the native V7 plugin and the V6 plugin,
 * according to the flag given at construction. performJob compares the flag with whether the
 * current standard plugin is native and switches only when they differ. It then reloads categories
 * and reapplies the default block content. Both switch methods clear the PluginManager and
 * register fresh pluginCfgData entries.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.customCategoryPlugin;
import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.list.pluginCfgData;
import wc.utils.list.standardListPluginV6;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

public class SetListVersionJob extends Job {
	private static final String tag = "jobQueueDataListDownloadTest";
	private boolean useNativeList;

	public SetListVersionJob(boolean useNative) {
		super(JobLabels.listLabel(), 0);
		setDescription("Set List Version");
		this.useNativeList = useNative;
	}

	@Override
	public boolean performJob() {
		boolean retval = true;
		try{
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(tag, "performJob", "PRE-SHUTDOWN");
			listhackInterface.getInstance().isLoaded();
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(tag, "performJob", "POST-SHUTDOWN");
			// Switches to V7 only when the native plugin is wanted but not active; the next branch
			// handles the reverse, and a matching state changes nothing.
			if(!listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin() && useNativeList){
				SetListVersionJob.switchToV7();
			}else if(listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin() && !useNativeList){
				SetListVersionJob.switchToV6();
			}else{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(tag, "performJob", "DO-NOTHING");
			}
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(tag, "performJob", "PRE-STARTUP");
			// Categories are reloaded after the switch so that they come from the newly registered
			// plugins.
			listhackInterface.getInstance().loadCategories();
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(tag, "performJob", "POST-STARTUP");
			ProxyServer.config.applyDefaultBlockContent();
			setResultStatus(true);
			setResultDescription("Successfully Reset Native List");
			setResultDescription("List version switched - " + " restarting service.");
		}catch(Throwable t){
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(tag, "performJob", "Exception switching list versions: "+t.getMessage());
		}
		// The restart and the 5000 ms pause happen after both success and failure.
		utilShutdown.restartService(cfsCfgMaster.licenseFeatures);
		SystemUtils.sleepAndLog(5000);
		return retval;
	}

	public static void switchToV7(){
		if(logging.getInstance().perrReady())
			logging.getInstance().perr(tag, "setV7","SWITCH TO V7");
		// This is the only config registered, so after the switch the native plugin is the sole
		// list plugin, at order 0, with data.war under the plugin data directory.
		pluginCfgData cfg5 = new pluginCfgData();
		cfg5.addListFileToClasspathSet("true");
		cfg5.useOnlyPositiveSet("false");
		cfg5.listFilenameSet(utilProductPaths.createPluginPath("data"+utilProductPaths.getFileSeparator()+"data.war"));
		cfg5.pluginClassNameSet("wc.utils.list.nativeListPluginV7");
		cfg5.pluginSet(new nativeListPluginV7());
		cfg5.remoteUrlSet("http://downloads.vendor.example/release/list/v7/standard/list.war");
		cfg5.remoteFtpSet("/release/list/v7/standard/");
		cfg5.orderSet("0");
		cfg5.disabledSet("false");
		cfg5.useListCacheSet("false");
		cfg5.embeddedUrlCheckingSet(false);
		cfg5.asiaRemoteUrlSet("http://downloads.vendor.example/release/list/v7/asia/list.war");
		PluginManager.getInstance().clearPlugins();
		PluginManager.getInstance().registerPlugin(cfg5);
	}

	public static void switchToV6(){
		if(logging.getInstance().perrReady())
			logging.getInstance().perr(tag, "setV6","SWITCH TO V6");
		// V6 uses two configs: the standard list at order 2 and the custom category plugin at
		// order 0.
		pluginCfgData cfg5 = new pluginCfgData();
		cfg5.addListFileToClasspathSet("true");
		cfg5.useOnlyPositiveSet("false");
		cfg5.listFilenameSet(utilProductPaths.createPluginPath("wavecrest.war"));
		cfg5.pluginClassNameSet("wc.utils.list.standardListPluginV6");
		cfg5.pluginSet(new standardListPluginV6());
		cfg5.remoteUrlSet("http://downloads.vendor.example/release/list/v6/standard/list.war");
		cfg5.remoteFtpSet("/release/list/v6/standard/");
		cfg5.orderSet("2");
		pluginCfgData cfg6 = new pluginCfgData();
		cfg6.listFilenameSet(utilProductPaths.getCustomCategoriesDirectory());
		cfg6.pluginSet(new customCategoryPlugin());
		// The class name is read from the plugin instance just set, so it always matches the
		// object that gets registered.
		cfg6.pluginClassNameSet(cfg6.pluginGet().getClass().getName());
		cfg6.orderSet("0");
		cfg6.addListFileToClasspathSet("false");
		cfg6.useOnlyPositiveSet("false");
		cfg6.downloadTimeSet("0");
		cfg6.disabledSet("false");
		cfg6.useListCacheSet("false");
		// Clearing first means only these two configs remain registered.
		PluginManager.getInstance().clearPlugins();
		PluginManager.getInstance().registerPlugin(cfg5);
		PluginManager.getInstance().registerPlugin(cfg6);
	}
}
