package unnamed;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public abstract class RecordStreamHandler extends StreamHandler
{
   /**
    * Call the onRecord for subclasses to add code to process records, then call the inherited
    * publish, to actually write the record to the stream
    *
    * @see java.util.logging.Handler#publish(LogRecord)
    */
   @Override
   public final void publish(LogRecord logRec)
   {
      // onRecord runs first so a rotation happens before this record is written, making it the
      // first record in the new file.
      onRecord(logRec);
      super.publish(logRec);
   }

   public abstract void onRecord(LogRecord rec);
}
