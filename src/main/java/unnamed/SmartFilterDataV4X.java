/*
 * Fills the inherited entries vector with a fixed list of 32 site URLs each time it is
 * constructed. The list matches the one in SmartFilterDataV3X except for its first URL.
 */
package unnamed;

import java.util.Vector;

public class SmartFilterDataV4X extends SmartFilterData
{
    /**
     * Name constant for this data set, separate from masterName in the base class.
     */
    public static final String v4xName = "smartFilterDataV4X";
    
    public SmartFilterDataV4X() {
        super();

        // A new Vector is made on each construction, replacing the null from the base class, so
        // instances never share a list.
        entries = new Vector();
        
        // Entries are stored as raw Vector elements, all of them strings, in the order added here.
        entries.addElement("http://www.V4X.com/");
        entries.addElement("http://www.NOT_CATEGORIZED.com/");
        entries.addElement("http://www.hustler.com/");
        entries.addElement("http://www.erowid.org/");
        entries.addElement("http://www.whitepride.com/");
        entries.addElement("http://www.lockpick.com/");
        entries.addElement("http://www.playboy.com/");
        entries.addElement("http://www.1800sendsilk.com/");
        entries.addElement("http://www.virtualvegas.com/");
        entries.addElement("http://www.geek-boy.com/");
        entries.addElement("http://www.monster.com/");
        entries.addElement("http://www.areagolf.com/");
        entries.addElement("http://www.games.com/");
        entries.addElement("http://www.dilbert.com/");
        entries.addElement("http://www.mp3.com/");
        entries.addElement("http://www.nbc.com/");
        entries.addElement("http://www.datalounge.com/");
        entries.addElement("http://www.atwa.com/");
        entries.addElement("http://www.chat.com/");
        entries.addElement("http://www.cnnfn.com/");
        entries.addElement("http://www.nytimes.com/");
        entries.addElement("http://www.focusonthefamily.org/");
        entries.addElement("http://www.togetherdating.com/");
        entries.addElement("http://www.artwell.com/");
        entries.addElement("http://www.satanic.org/");
        entries.addElement("http://www.dejanews.com/");
        entries.addElement("http://www.onlinesexaddict.com/");
        entries.addElement("http://www.expedia.com/");
        entries.addElement("http://www.weeklybikinis.com/");
        entries.addElement("http://mail.yahoo.com/");
        entries.addElement("http://www.about.com/");
        entries.addElement("http://www.anonymizer.com/");
                
    }
}
