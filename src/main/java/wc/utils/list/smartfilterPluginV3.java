/*
 * Sets up the version 3 list plugin on its superclass. It points the shared version and properties
 * path at the v3 property files, sets the warning and expiry ages, and fills a table from category
 * index to slot. It then builds the smartFilterV3X master and loads its libraries. getTestUrls
 * supplies a fixed set of sample addresses for checking categories.
 */
package wc.utils.list;

import java.util.ArrayList;
import java.util.TreeMap;

import unnamed.SmartFilterListPlugin;

import wc.utils.smartFilter.smartFilterV3X;

/**
 * SmartFilter V3X list plugin. Maps the category indexes onto the plugin's
 * category slots.
 */
public class smartfilterPluginV3 extends SmartFilterListPlugin
{
	private static final String CURRENT_CLASS_NAME = "smartfilterPluginV3";
	
	public smartfilterPluginV3()
	{
		// the version and the properties path select the right property file
		SmartFilterListPlugin.pluginVersion = "v3";
		
		// Both are static fields of SmartFilterListPlugin, so constructing a plugin of another
		// version later replaces them for every instance.
		SmartFilterListPlugin.propsPath = "/wc/utils/list/SMARTFILTER/V3/props/";
		
		// These fields come from the superclass; the warning age is set one below the expiry age.
		warningAge	= 99998;
		expiryAge	= 99999;    
		
		// ----------------------------------------------------------------------------		
		// Map indexing
		// ----------------------------------------------------------------------------		
		indexMap = new TreeMap<>();
		
		// Holds 46 entries mapping category indexes to slots 31 through 76, with values rising by
		// one in key order and no gaps. Keys skip numbers such as 5, 7 and 10, which get no entry
		// here; for example index 6 maps to 35 and index 71 maps to 76.
		indexMap.put( new Integer(   1 ) , new Integer(  31 ) );
		indexMap.put( new Integer(   2 ) , new Integer(  32 ) );
		indexMap.put( new Integer(   3 ) , new Integer(  33 ) );
		indexMap.put( new Integer(   4 ) , new Integer(  34 ) );
		indexMap.put( new Integer(   6 ) , new Integer(  35 ) );
		indexMap.put( new Integer(   8 ) , new Integer(  36 ) );
		indexMap.put( new Integer(   9 ) , new Integer(  37 ) );
		indexMap.put( new Integer(  11 ) , new Integer(  38 ) );
		indexMap.put( new Integer(  15 ) , new Integer(  39 ) );
		indexMap.put( new Integer(  17 ) , new Integer(  40 ) );
		indexMap.put( new Integer(  20 ) , new Integer(  41 ) );
		indexMap.put( new Integer(  21 ) , new Integer(  42 ) );
		indexMap.put( new Integer(  24 ) , new Integer(  43 ) );
		indexMap.put( new Integer(  25 ) , new Integer(  44 ) );
		indexMap.put( new Integer(  26 ) , new Integer(  45 ) );
		indexMap.put( new Integer(  27 ) , new Integer(  46 ) );
		indexMap.put( new Integer(  28 ) , new Integer(  47 ) );
		indexMap.put( new Integer(  29 ) , new Integer(  48 ) );
		indexMap.put( new Integer(  31 ) , new Integer(  49 ) ); 
		indexMap.put( new Integer(  36 ) , new Integer(  50 ) );
		indexMap.put( new Integer(  37 ) , new Integer(  51 ) );
		indexMap.put( new Integer(  39 ) , new Integer(  52 ) );
		indexMap.put( new Integer(  41 ) , new Integer(  53 ) );
		indexMap.put( new Integer(  46 ) , new Integer(  54 ) );
		indexMap.put( new Integer(  47 ) , new Integer(  55 ) );
		indexMap.put( new Integer(  49 ) , new Integer(  56 ) );
		indexMap.put( new Integer(  51 ) , new Integer(  57 ) );
		indexMap.put( new Integer(  52 ) , new Integer(  58 ) );
		indexMap.put( new Integer(  53 ) , new Integer(  59 ) );
		// From key 55 up to 71 every key is present, so in this range the slot is always the key
		// plus 5, e.g. 60 maps to 65.
		indexMap.put( new Integer(  55 ) , new Integer(  60 ) );
		indexMap.put( new Integer(  56 ) , new Integer(  61 ) );
		indexMap.put( new Integer(  57 ) , new Integer(  62 ) );
		indexMap.put( new Integer(  58 ) , new Integer(  63 ) );
		indexMap.put( new Integer(  59 ) , new Integer(  64 ) );
		indexMap.put( new Integer(  60 ) , new Integer(  65 ) );
		indexMap.put( new Integer(  61 ) , new Integer(  66 ) );
		indexMap.put( new Integer(  62 ) , new Integer(  67 ) );
		indexMap.put( new Integer(  63 ) , new Integer(  68 ) );
		indexMap.put( new Integer(  64 ) , new Integer(  69 ) );
		indexMap.put( new Integer(  65 ) , new Integer(  70 ) );
		indexMap.put( new Integer(  66 ) , new Integer(  71 ) );	
		indexMap.put( new Integer(  67 ) , new Integer(  72 ) );	
		indexMap.put( new Integer(  68 ) , new Integer(  73 ) );	
		indexMap.put( new Integer(  69 ) , new Integer(  74 ) );	
		indexMap.put( new Integer(  70 ) , new Integer(  75 ) );	
		indexMap.put( new Integer(  71 ) , new Integer(  76 ) );	


		// ----------------------------------------------------------------------------
		//  last: create the master and load its libraries
		// ----------------------------------------------------------------------------

		master = new smartFilterV3X();
		// The master is built last, once the static paths and the map are in place, and each
		// construction calls loadLibraries again.
		master.loadLibraries();
	}

	/** urls used for testing the categories */
	@Override
	public ArrayList<String> getTestUrls()
	{
		// A new list is built on each call, so callers may change it; it holds 32 addresses, and
		// only the first differs from the version 4 plugin's list.
		ArrayList<String> testUrls = new ArrayList<>();
		testUrls.add( "http://www.V3X.com/" );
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
