package unnamed;

/**
 * Exception class for any possible pdf conversion failures.
 */
public class PdfConversionException extends Exception {

	/**
	 * Wraps IO and interrupt failures from the conversion.
	 */
	public PdfConversionException(final Throwable cause) {
		super(cause);
	}

	public PdfConversionException(final String message) {
		super(message);
	}
}
