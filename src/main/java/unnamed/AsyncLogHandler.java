package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/***********************************************************************************************
 * An AsyncLogHandler queues records and lets a worker thread publish them to all of<br>
 * the other Handler's. The worker stops once the queue stays empty for 3 seconds<br>
 * and is started again by the next publish.<br>
 * Be careful not to construct a situation where the AsyncLogHandler logs into itself!
 */
public final class AsyncLogHandler extends Handler implements Runnable
{
   /** List defined so we can manage our handlers */
   private final List<Handler> handlers;
   /** Queue of records waiting to be published */
   private BlockingDeque<LogRecord> queue;
   /** The internal run thread */
   private Thread worker;

   /***********************************************************************************************
    * A handlerless version of AsyncLogHandler
    */
   public AsyncLogHandler()
   {
      this.handlers = Collections.synchronizedList(new ArrayList<Handler>());
      this.queue = new LinkedBlockingDeque<LogRecord>();
      // The thread is made here but not started; the first publish starts it.
      this.worker = new Thread(this);
   }

   /***********************************************************************************************
    * Closes the streams on the handlers set here.
    * @see java.util.logging.Handler#close()
    */
   @Override
   public void close()
   {
      synchronized (handlers)
      {
         for (Handler h : handlers)
            h.close();
      }
   }

   /***********************************************************************************************
    * Flushes the streams on the handlers set here.
    * @see java.util.logging.Handler#flush()
    */
   @Override
   public void flush()
   {
      synchronized (handlers)
      {
         for (Handler h : handlers)
            h.flush();
      }
   }

   /***********************************************************************************************
    * Queues the record and starts the worker if it is not running.
    */
   @Override
   public synchronized void publish(LogRecord evt)
   {
	   
      // run() sets worker to null when it ends, so a new thread is made, since a finished Thread
      // cannot be started again.
      if (worker == null)
      {
         worker = new Thread(this);
      }
      
      // This check and start run under the handler's lock, so only one publishing thread starts it.
      if (worker.isAlive() == false)
      {
         worker.start();
      }
      // The record is queued after the start, which is fine because the worker waits up to 3
      // seconds for the first record.
      queue.addLast(evt);
   }

   /***********************************************************************************************
    * Publishes queued records until no record arrives within 3 seconds.
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run()
   {
      LogRecord logRecord = null;
      boolean isDone = false;
      while (!isDone)
      {
         try
         {
        	 
            // Stops after 3 seconds without a record. A record queued just as it stops may wait
            // until the next publish.
            while ((logRecord = queue.pollFirst(3, TimeUnit.SECONDS)) != null)
            {
               // Holding the list lock keeps add and remove from changing the list while a record
               // is sent.
               synchronized (handlers)
               {
                  for (Handler hand : handlers)
                  {
                     hand.publish(logRecord);
                  }
               }
            }
            isDone = true;
         } catch (java.lang.InterruptedException ie)
         {
        	 // An interrupt does not stop the worker; it goes back to waiting on the queue.
        	 continue;
         }
      }
      synchronized (this)
      {
         worker = null;
      }
   }

   /***********************************************************************************************
    * Adds a handler. Don't be setting any formatters or levels for these
    * handlers.
    * @param h
    *           The handler to add to the batch.
    * @see AsyncLogHandler#handlers
    */
   public void addHandler(Handler h)
   {
      handlers.add(h);
   }

   /***********************************************************************************************
    * Removes a handler.
    * @param h
    *           The handler to remove from the batch.
    * @see AsyncLogHandler#handlers
    */
   public void removeHandler(Handler h)
   {
      handlers.remove(h);
   }

   /***********************************************************************************************
    * Removes all handlers. You probably want to use {@link Handler#close()}
    */
   public void clearHandlers()
   {
      handlers.clear();
   }

   /** @return the worker thread, null once it has stopped */
   public Thread getWorker()
   {
      return worker;
   }

}
