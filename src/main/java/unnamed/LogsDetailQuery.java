package unnamed;

/**
 * Base of the raw logfile queries of the detail reports (legal liability detail, site audit
 * detail), which decide per record whether its URL is written (isUrlNeeded).
 */
public class LogsDetailQuery extends RecordSink
{
}
