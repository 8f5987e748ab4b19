package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import wc.utils.logging.logging;

/**
 * This class is based on the BaseContentHandler class. This class reads the XML file to find the start and end date time of the XML file
 * contents.
 */

public class TimeframeContentHandler extends BaseContentHandler {

    private static final String CLASSNAME = "contentHandlerTimeframe";
    /**
     * The count starts at -1 so that the root element, which also reaches handleElement, is not
     * counted.
     */
    private int elementCount = -1;
    private String firstValue = null;
    private String lastValue = null;

    public TimeframeContentHandler(String fileName, QueryMaster qm) {
        super(fileName, qm, null);
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CLASSNAME, "constructor", "MORGAN: Created new instance for (" + fileName + "). (" + qm + ")");
        }
    }

    @Override
    public void handleElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.elementCount++;
        // Every element carrying the date attribute is considered. The first and last values are
        // taken in document order, not as the earliest and latest times. Both stay null when no
        // element has the attribute.
        String value = attributes.getValue(super.request.fileLocator.parseConfig.getDateKeyword());

        if (this.firstValue == null) {
            if (value != null) {
                this.firstValue = value;
            }
        }
        if (value != null) {
            this.lastValue = value;
        }
    }

    @Override
    public void applyRecordFlags() {
        // Nothing to do while reading the time frame.
    }

    @Override
    public void logProgress(long i, String methodName) {
        // Nothing to do while reading the time frame.
    }

    public int getElementCount() {
        return this.elementCount;
    }

    public String getFirstValue() {
        return this.firstValue;
    }

    public String getLastValue() {
        return this.lastValue;
    }
}
