package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import wc.utils.news.newsHeader;

/**
 * NewsHeaderXmlReader - a class to parse data from news header file.
 */
public final class NewsHeaderXmlReader extends XmlObjectReader {

    private static final String LOG_TAG = "newsXmlReader";

    /** stores the headers found while parsing */
    private ArrayList<newsHeader> headers_ = new ArrayList<>();

    /**
     * NewsHeaderXmlReader - default constructor.
     * @param inStream - Input stream to be parsed.
     */
    public NewsHeaderXmlReader(InputStream inStream) {
        super(inStream);
    }

    /**
     * finishObject() - called by the parser when an object has been read.
     * Stores the object if it is a newsHeader.
     * @param obj - newsHeader object.
     */
    @Override
    public void finishObject(Object obj) {
        if (obj instanceof newsHeader) {
            headers_.add((newsHeader) obj);
        }
    }

    /**
     * getHeaders() - returns the headers parsed from the input stream.
     * @return list of newsHeader objects.
     */
    public List<newsHeader> getHeaders() {
        return headers_;
    }
}
