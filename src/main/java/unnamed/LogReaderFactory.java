/*
 * Builds a log parser for a file source. It picks MultiLineParser when the configuration marks
 * records as multi-line and LogfileTextParser otherwise. The wrapped variants put a
 * StartStopDateFinder or a LogHeaderReader around the chosen parser. Only the date-finder path
 * passes true as the third LogfileTextParser argument.
 */
package unnamed;

import wc.reporter.parser.LogfileConfiguration;

public class LogReaderFactory {
	public static AbstractLogParser createReader(LogfileConfiguration config, Labelled location) {
		if (location instanceof FileSource){
			return createLineReader(config, (FileSource)location);
		}
		else {
			// Any location that is not a FileSource fails here with an unchecked exception that
			// carries no message.
			throw new RuntimeException();
		}
	}
	
	public static LogfileTextParser createLineReader(LogfileConfiguration config, FileSource source) {
		if (!config.multiLineConfigGet().isMultiLine()) {
			return new LogfileTextParser(config, source);
		}else{
			return new MultiLineParser(config, source);
		}
	}
	
	/** wrapped */
	public static StartStopDateFinder createWrappedReader(LogfileConfiguration config, FileSource source) {
		return new StartStopDateFinder(createSingleLineReader(config, source));
	}
	
	/** wrapped */
	public static LogHeaderReader createWrappedLineReader(LogfileConfiguration config, FileSource source) {
		return new LogHeaderReader(createLineReader(config, source));
	}
	
	private static LogfileTextParser createSingleLineReader(LogfileConfiguration config, FileSource source) {
		if (!config.multiLineConfigGet().isMultiLine()) {
			return new LogfileTextParser(config, source, true);
		}else{
			return new MultiLineParser(config, source);
		}
	}
}
