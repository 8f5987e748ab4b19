/*
 * Sets up the version 4 list plugin the same way as the version 3 one. The shared version and
 * properties path are pointed at the v4 files, a table from category index to slot is filled, and
 * the smartFilterV4X master is built last and loads its libraries. This constructor does not set
 * the warning or expiry ages, and the class adds a public version identifier constant. getTestUrls
 * returns the same sample addresses as version 3 except for the first.
 */
package wc.utils.list;

import java.util.ArrayList;
import java.util.TreeMap;

import unnamed.SmartFilterListPlugin;

import wc.utils.smartFilter.smartFilterV4X;

/**
 * SmartFilter V4X list plugin.
 */
public class smartfilterPluginV4 extends SmartFilterListPlugin
{
	private static final String CURRENT_CLASS_NAME = "smartfilterPluginV4";

	/** identifier of the version 4 SmartFilter library */
	public static final String SMARTFILTER_VERSION4_IDENTITFIER = "4VFS";

	public smartfilterPluginV4()
	{
		// the version and the properties path select the right property file
		SmartFilterListPlugin.pluginVersion = "v4";

		// These are static, so they replace for all instances whatever an earlier version 3 plugin
		// set.
		SmartFilterListPlugin.propsPath = "/wc/utils/list/SMARTFILTER/V4/props/";

		// ----------------------------------------------------------------------------
		// Map indexing
		// ----------------------------------------------------------------------------

		indexMap = new TreeMap<>();

		// Holds 35 entries mapping to slots 67 through 101, with values rising by one in key
		// order. Every key also appears in the version 3 map, which has the extra keys 2, 3, 4,
		// 11, 17, 20, 21, 27, 29, 31 and 37. For example index 1 maps to 67 and index 36 maps to
		// 76.
		indexMap.put( new Integer(  1 ) , new Integer( 67 ) );
		indexMap.put( new Integer(  6 ) , new Integer( 68 ) );
		indexMap.put( new Integer(  8 ) , new Integer( 69 ) );
		indexMap.put( new Integer(  9 ) , new Integer( 70 ) );
		indexMap.put( new Integer( 15 ) , new Integer( 71 ) );
		indexMap.put( new Integer( 24 ) , new Integer( 72 ) );
		indexMap.put( new Integer( 25 ) , new Integer( 73 ) );
		indexMap.put( new Integer( 26 ) , new Integer( 74 ) );
		indexMap.put( new Integer( 28 ) , new Integer( 75 ) );
		indexMap.put( new Integer( 36 ) , new Integer( 76 ) );
		indexMap.put( new Integer( 39 ) , new Integer( 77 ) );
		indexMap.put( new Integer( 41 ) , new Integer( 78 ) );
		indexMap.put( new Integer( 46 ) , new Integer( 79 ) );
		indexMap.put( new Integer( 47 ) , new Integer( 80 ) );
		indexMap.put( new Integer( 49 ) , new Integer( 81 ) );
		indexMap.put( new Integer( 51 ) , new Integer( 82 ) );
		indexMap.put( new Integer( 52 ) , new Integer( 83 ) );
		indexMap.put( new Integer( 53 ) , new Integer( 84 ) );
		// From key 55 up to 71 every key is present, so in this range the slot is the key plus 30,
		// e.g. 60 maps to 90.
		indexMap.put( new Integer( 55 ) , new Integer( 85 ) );
		indexMap.put( new Integer( 56 ) , new Integer( 86 ) );
		indexMap.put( new Integer( 57 ) , new Integer( 87 ) );
		indexMap.put( new Integer( 58 ) , new Integer( 88 ) );
		indexMap.put( new Integer( 59 ) , new Integer( 89 ) );
		indexMap.put( new Integer( 60 ) , new Integer( 90 ) );
		indexMap.put( new Integer( 61 ) , new Integer( 91 ) );
		indexMap.put( new Integer( 62 ) , new Integer( 92 ) );
		indexMap.put( new Integer( 63 ) , new Integer( 93 ) );
		indexMap.put( new Integer( 64 ) , new Integer( 94 ) );
		indexMap.put( new Integer( 65 ) , new Integer( 95 ) );
		indexMap.put( new Integer( 66 ) , new Integer( 96 ) );
		indexMap.put( new Integer( 67 ) , new Integer( 97 ) );
		indexMap.put( new Integer( 68 ) , new Integer( 98 ) );
		indexMap.put( new Integer( 69 ) , new Integer( 99 ) );
		indexMap.put( new Integer( 70 ) , new Integer(100 ) );
		indexMap.put( new Integer( 71 ) , new Integer(101 ) );

		// ----------------------------------------------------------------------------
		//  last: create the master and load its libraries
		// ----------------------------------------------------------------------------

		master = new smartFilterV4X();
		// Built only after the static paths and the map are set; each construction calls
		// loadLibraries again.
		master.loadLibraries();
	}

	/** urls used for testing the categories */
	@Override
	public ArrayList<String> getTestUrls()
	{
		// A fresh list on each call; its 32 addresses match the version 3 list except the first,
		// which names this version.
		ArrayList<String> testUrls = new ArrayList<>();
		testUrls.add( "http://www.V4X.com/" );
		testUrls.add( "http://www.NOT_CATEGORIZED.com/" );
		testUrls.add( "http://www.hustler.com/" );
		testUrls.add( "http://www.erowid.org/" );
		testUrls.add( "http://www.whitepride.com/" );
		testUrls.add( "http://www.lockpick.com/" );
		testUrls.add( "http://www.playboy.com/" );
		testUrls.add( "http://www.1800sendsilk.com/" );
		testUrls.add( "http://www.virtualvegas.com/" );
		testUrls.add( "http://www.geek-boy.com/" );
		testUrls.add( "http://www.monster.com/" );
		testUrls.add( "http://www.areagolf.com/" );
		testUrls.add( "http://www.games.com/" );
		testUrls.add( "http://www.dilbert.com/" );
		testUrls.add( "http://www.mp3.com/" );
		testUrls.add( "http://www.nbc.com/" );
		testUrls.add( "http://www.datalounge.com/" );
		testUrls.add( "http://www.atwa.com/" );
		testUrls.add( "http://www.chat.com/" );
		testUrls.add( "http://www.cnnfn.com/" );
		testUrls.add( "http://www.nytimes.com/" );
		testUrls.add( "http://www.focusonthefamily.org/" );
		testUrls.add( "http://www.togetherdating.com/" );
		testUrls.add( "http://www.artwell.com/" );
		testUrls.add( "http://www.satanic.org/" );
		testUrls.add( "http://www.dejanews.com/" );
		testUrls.add( "http://www.onlinesexaddict.com/" );
		testUrls.add( "http://www.expedia.com/" );
		testUrls.add( "http://www.weeklybikinis.com/" );
		testUrls.add( "http://mail.yahoo.com/" );
		testUrls.add( "http://www.about.com/" );
		testUrls.add( "http://www.anonymizer.com/" );

		return testUrls;
	}

}
