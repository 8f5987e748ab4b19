package unnamed;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import wc.reporter.parser.LogfileConfiguration;
import wc.utils.logging.logging;

/**
 * Base class for log parsers.
 * <ol>
 * <li> <b>Read the records.</b> Records are read via {@link #readRecord()} and each
 * one is passed to the listeners via {@link #dispatchRecord(ParsedLogRecord)}. Listeners
 * register via {@link #addListener(RecordListener)}.</li>
 * 
 * <li> <b>Errors.</b> Non-fatal parse errors skip the record. Parsing stops if too
 * many consecutive errors occur at the start or later in the file, or on a fatal
 * error.</li>
 * 
 * <li> <b>Stop requests.</b> Before each record the parser checks whether a stop
 * was requested via {@link #requestStop()}.</li>
 * 
 * <li> <b>Closing records.</b> Regardless of how we finish parsing records -
 * due to a stop request, end of file, or an exception, the source is closed
 * via {@link #closeSource()}.</li>
 * </ol>
 */
public abstract class AbstractLogParser extends ObserverList implements Runnable{
    private final static String LOG_TAG = "LogfileParser";

    // listeners that receive log records.
    public List<RecordListener> listeners = new CopyOnWriteArrayList<RecordListener>();
    private int observationInterval = 20;
    private int maxErrorsAtStart=10;
    private int maxConsecutiveErrors=20;
    private Date startDate;
    private ParserState state = new ParserState();

    public abstract boolean accepts(LogfileConfiguration config);
    public abstract void configure(LogfileConfiguration config);
    
    public abstract ParsedLogRecord readRecord() throws LogParseException;
    public abstract void closeSource();
    public abstract void reportProgress(ProgressEvent event);
    
    /** Add a listener for receiving log records.
     */
    public final boolean addListener(RecordListener listener){
        return listeners.add(listener);
    }
    
    public final boolean removeListener(RecordListener listener){
        return listeners.remove(listener);
    }
    
    public final void dispatchRecord(ParsedLogRecord rec){
        for(RecordListener listener : listeners){
            listener.onRecord(rec);
        }
    }
    
    /** This method is the Runnable implementation which is responsible for
     * starting the parsing process.
     */
    @Override
    public final void run(){
        try{
            // Parse failures are swallowed here; observers learn the outcome through finish.
            parse();
        }catch(LogParseException ex){}
    }
    
    /**
     * Return the number of log records parsed in between successive observation
     * of status from the listeners, including progress and error observers.
     * <p/>
     * Default is 20 records per observation.
     */
    public int getObservationInterval() {
        return observationInterval;
    }

    /**
     * Set the maximum number of log records parsed in between successive observation
     * of status from the listeners, including progress and error observers.
     * Must not be less than 0. Set to 1 if you want updates for each observation.
     */
    public void setObservationInterval(int observationInterval) {
        // A value of 0 is accepted here and turns off checkpoint notifications in parse.
        if (observationInterval < 0) {
            throw new IllegalArgumentException("Invalid observation interval, must be positive: " + observationInterval);
        }
        this.observationInterval = observationInterval;
    }
    
    /** Set a cutoff date for this parser: parsing stops at the first record
     * with a later timestamp.
     */
    public void setStartDate(Date startDate){
        // Copied so that later changes to the caller's Date do not move the cutoff; a null start
        // date throws.
        this.startDate = new Date(startDate.getTime());   // clone
    }

    /**
     * Attempt to transition the state to STOP. This succeeds only if the state
     * has not been transitioned before. If successful then parsing
     * halts before the next record is read.
     * @return Returns true if the stop request was successful, false otherwise.
     */
    public boolean requestStop() {
        // Fails if any transition happened before, including one to a status other than STOP.
        return state.tryTransition(ParserState.ParserStatus.STOP);
    }
    
    /** Returns the current state. 
     */
    public ParserState getState(){
        return state;
    }
    
    /**
     * Start the log file parsing. Stop parsing if a timestamp later than the
     * start date is found. If no start date is set, read until no records
     * are encountered.
     */
    public final void parse()throws LogParseException{
        int successful = 0;
        int failed = 0;
        int consecutiveFailed = 0;

        while(true){

        	// If we've been requested to stop, then stop.
        	if (state.status.equals(ParserState.ParserStatus.STOP)) {
        		// Finish off resources and don't return an error.				
        		finish(false, ParseCallback.ParseStatus.STOPPED_EARLY, successful, failed);
    			return;
    		}

    		// Non-fatal parse errors just increment the failure count
    		// and we try again until too many consecutive failures.
    		try{
    			ParsedLogRecord r = readRecord();
    			// A null record is turned into a non-fatal parse error and counted as a failure.
    			if(null==r){
    				// Must throw exception if parser returns null rec
    				throw new LogParseException("Null record.");
    			}
    			// Records without a timestamp cause a NullPointerException here, which the general
    			// handler treats as fatal.
    			if(null!=startDate &&
    				r.getTimestamp().after(startDate)){
    				// then we are past the dates user wants to see.
    				finish(true, ParseCallback.ParseStatus.SUCCESS, successful, failed);
    				return;
    			}
    			// in any other case reset the consecutively failed records counter
    			consecutiveFailed=0;
    			successful++;
    			dispatchRecord(r);
    			// Notify observer of parse checkpoint if necessary. (as per observation interval)
    			if (getObservationInterval() > 0 && successful % getObservationInterval() == 0){
    				reportCheckpoint(successful, failed);
    			}
    		}catch(EndOfLogException e){
    			// then we must have been at the end of the file already.
    			// this is considered successful completion
    			finish(true, ParseCallback.ParseStatus.SUCCESS, successful, failed);
    			break;
    		}catch(LogParseException lpe){
    			failed++;
    			consecutiveFailed++;
    			if(logging.getInstance().perrReady()){
    				logging.getInstance().perrStackTrace(LOG_TAG, "parse", lpe);
    			}

    			// Keep trying while we can. 
    			// But, throw fatal exception if encountered
    			if (lpe.isFatal()) {
    				finish(false, ParseCallback.ParseStatus.FATAL_EXCEPTION, successful, failed);
    				throw lpe;
    			}

    			// quit if any file errors at the start
    			if(successful==0 && consecutiveFailed>=maxErrorsAtStart){
    				finish(false, ParseCallback.ParseStatus.TOO_MANY_ERRORS_START, successful, failed);
    				throw new LogParseException(ParseCallback.ParseStatus.TOO_MANY_ERRORS_START.getMessage());
    			}else if(successful>0 && consecutiveFailed>=maxConsecutiveErrors){
    				finish(false, ParseCallback.ParseStatus.TOO_MANY_ERRORS_CONSECUTIVE, successful, failed);
    				throw new LogParseException(ParseCallback.ParseStatus.TOO_MANY_ERRORS_CONSECUTIVE.getMessage());
    			}
    			// else keep parsing this file
    		}catch(Exception ex){
    			if(logging.getInstance().perrReady()){
    				logging.getInstance().perrStackTrace(LOG_TAG, "parse", ex);
    			}
    			// this could be any type of exception like runtimes and errors and stuff
    			finish(false, ParseCallback.ParseStatus.FATAL_EXCEPTION, successful, failed);
    			LogParseException lpe = new LogParseException(ex);
    			// we can't recover from exceptions that arent in the parse exception hierarchy
    			lpe.setFatal(true);
    			throw lpe;
    		}
        }
    }

    /**
     * If the parser encounters this many parse fails at the very
     * start of parsing, then just quit the parse.
     */
    public void setMaxErrorsAtStart(int maxFailures){
        this.maxErrorsAtStart = maxFailures;
    }

    /**
     * If the parser encounters this many consecutive failures in the middle of
     * file parsing, then just stop parsing further at that point.
     */
    public void setMaxConsecutiveErrors(int maxErrors){
    	this.maxConsecutiveErrors=maxErrors;
    }
    
    /**
     * This method is called when parsing finishes, whether normally, on a stop
     * request or on an error.
     */
    private void finish(boolean success, ParseCallback.ParseStatus status, int successful, int failed){
    	// close the file
    	closeSource();

    	// notify observers of this status
    	ProgressEvent event = new ProgressEvent();
    	// The percent field carries the count of successful records, not a percentage.
    	event.setPercent(successful);
    	event.setRetries(failed);
    	this.reportProgress(event);
    	this.notifyPhase(success, status, event);
    }

    /**
     * Notify any registered observers for intermediary progress updates.
     */
    private void reportCheckpoint(int successful, int failed) {
    	ProgressEvent pevent = new ProgressEvent();
    	pevent.setPercent(successful);
    	pevent.setRetries(failed);
    	// Stub method for subclass to collect more info
    	this.reportProgress(pevent);
    	// Notify all audience of progress checkpoint
    	this.notifyProgress(pevent);
    }
    
    /** Represents the state of the parser. Initial state is NONE.
     * The state can be transitioned only once.
     */
    public static class ParserState{
        public enum ParserStatus{
            /** Initial status is NONE */
            NONE(),
            /** Parsing will halt */
            STOP(),
            START(),
            PAUSE();
        }
        
        // we know this is thread-safe since it is an immutable enum
        private volatile ParserStatus status = ParserStatus.NONE;

        // used to guarantee the status is transitioned only once.
        private volatile boolean transitioned = false;

        /**
         * Try to transition to the given status. The transition is performed
         * only if no transition has happened before; otherwise this method
         * returns false.
         * 
         * @return Returns true if successful transition, false otherwise.
         */
        public synchronized boolean tryTransition(ParserStatus targetStatus) {
            // Synchronized so that two racing callers cannot both transition; the volatile fields
            // let the parse thread see the change without locking.
            if (!transitioned) {
                status = targetStatus;
                transitioned = true;
                return true;
            }
            return false;
        }

        /** Return the status of this parser state.
         */
        public ParserStatus getStatus(){
            return status;
        }
    }
}
