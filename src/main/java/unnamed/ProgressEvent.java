package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ProgressEvent {

	private int percent;
	private int status;
	private double speed;
	private int retries;
	/**
	 * Listeners read "bytesRead" and "bytesTotal" from this map as Long; other value types fail
	 * their cast.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	
	public ProgressEvent() {
		
	}
	
	/**
	 * @return the percent
	 */
	public int getPercent() {
		return percent;
	}
	/**
	 * @param percent the percent to set
	 */
	public void setPercent(int percent) {
		this.percent = percent;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the speed
	 */
	public double getSpeed() {
		return speed;
	}
	/**
	 * @param speed the speed to set
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	
	/**
	 * @return map of attributes
	 */
	public Map<String, Object> getAttributes(){
		// Returns the live map, so callers fill the event by putting into it directly.
		return this.attributes;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}
}
