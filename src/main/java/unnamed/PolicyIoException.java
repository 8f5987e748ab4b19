/*
 * An exception for policy load and save failures that carries the affected file path alongside its
 * message.
 */
package unnamed;

/**
* Handle Policy load/save errors
*/
public class PolicyIoException extends Exception {

	private String path;

	public PolicyIoException(String path, String message) {
		super(message);
		this.path = path;
	}

	public PolicyIoException(String path, String message, Throwable cause) {
		super(message, cause);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
