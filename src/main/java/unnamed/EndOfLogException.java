package unnamed;

/**
 * Indicates that the parser has reached the end of the 
 * parseable log.
 */
public class EndOfLogException extends LogParseException{ }
