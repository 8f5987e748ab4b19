package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import wc.utils.news.newsViewedData;

/**
 * Collects every parsed object that is a newsViewedData into a list, in the order the parser
 * finishes them. getViewedData hands back that same list instance, not a copy.
 */
public final class NewsViewedDataReader extends XmlObjectReader
{
    private static final String NEWS_READER_NAME = "newsViewedDataXmlReader";

    private final ArrayList<newsViewedData> viewedItems = new ArrayList<newsViewedData>();

    public NewsViewedDataReader(String filename) {
	super(filename);
    }

    public NewsViewedDataReader(InputStream is) {
	super(is);
    }
    
    @Override
    public void finishObject(Object o) {

	// Objects of any other type are dropped silently.
	if(o instanceof newsViewedData) {
	    this.viewedItems.add((newsViewedData)o);
	}
    }

    public final ArrayList<newsViewedData> getViewedData() {
	return this.viewedItems;
    }
}
