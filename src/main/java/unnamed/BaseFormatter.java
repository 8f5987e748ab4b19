package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;

/***********************************************************************************************
 * 
 * @see java.util.logging.Formatter
 **********************************************************************************************/
public abstract class BaseFormatter extends Formatter
{
   private static final String FORMATTER_NAME = "baseFormatter";

   /** prefix string */
   public String prefix;
   /** determines if this will return a header or not */
   public boolean headerEnabled;
   /** Header text */
   public String header;

   /**
    * Constructor.
    */
   public BaseFormatter(boolean headerEnabled, String prefix, String header)
   {
      this.headerEnabled = headerEnabled;
      this.prefix = prefix;
      this.header = header;
   }

   @Override
   public final String getHead(Handler h)
   {
      // When the header is off, the empty string is written, never null. FileRotationHandler turns
      // the header on only for new files.
      return headerEnabled ? header : "";
   }

   /***********************************************************************************************
    * @return {@link #prefix}
    */
   public String getPrefix()
   {
      return prefix;
   }

   /***********************************************************************************************
    * @return {@link #headerEnabled}
    * @see BaseFormatter#getHead(Handler)
    */
   public boolean isHeaderEnabled()
   {
      return headerEnabled;
   }

   /***********************************************************************************************
    * @return {@link #header}
    * @see BaseFormatter#getHead(Handler)
    */
   public String getHeader()
   {
      return header;
   }

   /***********************************************************************************************
    * @param prefix
    *           the prefix to set
    */
   public void setPrefix(String prefix)
   {
      this.prefix = prefix;
   }

   /***********************************************************************************************
    * @param headerEnabled
    *           the headerEnabled to set
    */
   public void setHeaderEnabled(boolean headerEnabled)
   {
      this.headerEnabled = headerEnabled;
   }

   /***********************************************************************************************
    * @param header
    *           the header to set
    */
   public void setHeader(String header)
   {
      this.header = header;
   }

}
