/*
 * Splits text into tokens with one regex: runs of ordinary characters, or the contents of
 * double-quoted, single-quoted or square-bracketed sections. tokenize stores up to maxMatches
 * tokens, and getMatch reads them back by 1-based position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTokenizer {

	private String delimiter = " ";
	private Pattern pattern;
	private List<String> matches;
	private Integer maxMatches;

	public RegexTokenizer() {

		// The pattern is built from the current delimiter, so a later setDelimiter only takes
		// effect once compilePattern runs again.
		compilePattern();
		
		this.matches = new ArrayList<String>();
		this.maxMatches = 20;

	}

	public boolean tokenize(String originalInput) {
		matches = new ArrayList<String>();
		Matcher matcher = pattern.matcher(originalInput);
		
		while (matcher.find() && matches.size() < maxMatches) {
			
			//ensure that the correct group is added
			if(matcher.groupCount() >= 1 && matcher.group(1) != null) {
				matches.add(matcher.group(1));
			} else if(matcher.groupCount() >= 2 && matcher.group(2) != null) {
				matches.add(matcher.group(2));
			} else if(matcher.groupCount() >= 3 && matcher.group(3) != null) {
				matches.add(matcher.group(3));
			} else {
				matches.add(matcher.group());
			}
		}
		
		return matches.size() > 0;
	}
	
	public String getMatch(Integer number) {
		String match = null;
		if(matches != null) {
			if(number <= matches.size() && number > 0) {
				match =  matches.get(number-1);
			}
		}
		return match;
	}
	
	public List<String> getMatches() { return matches; }
	public String getDelimiter() { return delimiter; }
	public Pattern getPattern() { return pattern; }
	public Integer getMaxMatches() { return maxMatches; }
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	public void compilePattern() {
		// Group 1 holds double-quoted text, group 2 single-quoted, group 3 bracketed; plain runs
		// exclude the delimiter, quotes, parentheses, brackets and the bar. E.g. a "b c" [d]
		// yields a, b c and d.
		this.pattern = Pattern.compile("[^" + delimiter + "\"\'(\\[|\\])]+|\"([^\"]*)\"|\'([^\']*)\'|\\[([^\\[]*)\\]");
	}

	public void setMaxMatches(Integer maxMatches) {
		this.maxMatches = maxMatches;
	}
}
