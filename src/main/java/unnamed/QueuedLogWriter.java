package unnamed;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

public abstract class QueuedLogWriter extends WriterThread
{
    private static final String loggerName = "writerMaster";
    /**
     * Used when batch size is invalid
     */
    private static final int DEFAULT_BATCH_SIZE = 100;
    /**
     * Queue size above which callers wait until the queue has been drained
     */
    private static final int MAX_QUEUE_SIZE = 1000;

    /**
     * Pattern of file to write to, suitable for utilProperties.format()
     */
    public String pattern;
    /**
     * Count of records needed before writing to file
     */
    public int batchSize;
    
    /**
     * Set by requestFlush2() and requestStop(); the worker stops after its next processing cycle
     */
    private boolean drainOnStop;
    
    /**
     * Constructor with specified pattern and default batch size
     * @param pattern pattern, suitable for utilProperties.format(), of file
     */
    public QueuedLogWriter(String pattern)
    {
        this(pattern, -1);
    }
    
    /**
     * Constructor with specified pattern and batch size. If batch size <= 0 then
     * DEFAULT_BATCH_SIZE is set
     * @param pattern pattern, suitable for utilProperties.format(), of file
     * @param batchSize maximum in-memory records before writing
     */
    public QueuedLogWriter(String pattern, int batchSize)
    {
        this.pattern = pattern;
        if (batchSize <= 0)
        {
            this.batchSize = DEFAULT_BATCH_SIZE;
        }
        else
        {
            this.batchSize = batchSize;
        }
        drainOnStop = false;
    }
    
    /**
     * If running is set the record is written immediately.
     * Otherwise it is queued and the worker thread writes the queue in blocks
     */
    @Override
    public void write(WriterData record)
    {
        if (running)
        {
            //
            //write the single record directly
            //
            writeRecord(record, utilProperties.format(pattern, new Object[] {DateUtil.formatDayStamp(record.getTimestamp())}));
        }
        else
        {
            //
            //add data to queue and call start if it hasn't already been called
            //
            pending.add(record);
            // Once the queue exceeds 1000 records the caller blocks, polling every 500 ms, until
            // the worker has emptied the queue completely, not just brought it back under the
            // limit. A caller on the worker's own thread would never return, because nothing else
            // drains the queue.
            if (pending.size() > MAX_QUEUE_SIZE)
            {
                if (logging.getInstance().pdebugReady())
                {
                    logging.getInstance().pdebug(loggerName, "addData", "queue.size("+pending.size()+") is > " + MAX_QUEUE_SIZE + ". wait until queue is flushed.");
                }
                
                //
                //too much queued, wait until queue is down
                //
                while (pending.size() != 0)
                {
                    flushRequested = true;
                    SystemUtils.sleep(500);
                }
            }
            //
            //worker must be set and started
            //
            if (worker == null)
            {
                worker = this;
                worker.start();
            }
            //
            //notify thread that data has been appended to the queue
            //
            synchronized(this)
            {
                this.notify();
            }
        }
    }

    @Override
    public final void run()
    {
        while (!stopRequested)
        {
            //
            //test condition every 500 milliseconds
            //
            if ((pending.size() >= batchSize) || flushRequested)
            {
                String pkey = null;
                BlockWriterData fdata = null;
                //
                //build block of records
                //process all pending events from first event.
                //
                while (pending.size() > 0)
                {
                    WriterData record = pending.remove(0);

                    //
                    //start or continue processing block list of records
                    //
                    if (pkey == null)
                    {
                        //start processing new block of records
                        pkey = utilProperties.format(pattern, new Object[] {DateUtil.formatDayStamp(record.getTimestamp())});
                        fdata = new BlockWriterData((record.getContent() + "\n"));
                    }
                    else
                    {
                        //continue processing block of records. key is unchanged
                        if (pkey.equals(utilProperties.format(pattern, new Object[] {DateUtil.formatDayStamp(record.getTimestamp())})))
                        {
                            fdata.append((record.getContent() + "\n"));
                        }
                        else
                        {
                            //key has changed so write records and start with new block
                            writeRecord(fdata, pkey);

                            pkey = utilProperties.format(pattern, new Object[] {DateUtil.formatDayStamp(record.getTimestamp())});
                            fdata = new BlockWriterData((record.getContent() + "\n"));
                        }
                    }

                    //
                    //write the block once it holds more than 4000 characters
                    //
                    if (fdata.getContent().length() > 4000)
                    {
                        writeRecord(fdata, pkey);
                        //
                        //new block must be processed
                        //
                        pkey = null;
                        fdata = null;
                    }
                }
                //
                //write remaining records
                //
                if ((pkey != null) && (fdata != null))
                {
                    writeRecord(fdata, pkey);
                }
                // The flag is cleared only after the whole queue has been drained. The next line
                // then ends the loop if requestFlush2() or requestStop() set drainOnStop.
                flushRequested = false;
                stopRequested = drainOnStop;
            }
            else
            {
                try 
                {
                    // Records queued after the loop exits are written one at a time, each to its
                    // own computed file, before exit().
                    synchronized(this)
                    {
                        this.wait(500);
                    }
                }
                catch (InterruptedException e) 
                {
                    // check the condition again
                }
            }
        }
        
        //
        //outside thread was trying to drain queue, drain any remaining data
        //
        while (pending.size() > 0)
        {
            WriterData record = pending.remove(0);
            writeRecord(record, utilProperties.format(pattern, new Object[] {DateUtil.formatDayStamp(record.getTimestamp())}));
        }
        exit();
    }
    
    /**
     * Signals to this thread to start processing messages immediately and to stop afterwards
     */
    public void requestFlush2()
    {
        // This flush also stops the worker after the cycle it triggers, because drainOnStop
        // becomes stopRequested.
        flushRequested = true;
        drainOnStop = true;
        synchronized(this)
        {
            this.notify();
        }
    }
    
    /**
     * Signals to this thread to exit after all queued messages are written
     */
    @Override
    public void requestStop()
    {
        stopRequested = true;
        drainOnStop = true;
        synchronized(this)
        {
            this.notify();
        }
    }
    
    /**
     * Implementation specific trigger that calls to write queued messages
     * @param data data to write
     * @param key key formatted
     */
    abstract public void writeRecord(WriterData data, String key);
    
    public String getPattern()
    {
        return pattern;
    }
    
    public int getBatchSize()
    {
        return batchSize;
    }
    
    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }
    
    /**
     * Nothing checks this value, unlike the constructor. A value of zero or less makes every cycle
     * of run() process the queue, even when it is empty.
     */
    public void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }
}
