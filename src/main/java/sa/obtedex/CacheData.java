package sa.obtedex;

/**
 * The Class CacheData.
 */
public class CacheData {
	/**
	 * lastUpdateInSec is an age stamp in whole seconds, held as an int.
	 */
	public final String key;
	public final String value;
	public final int lastUpdateInSec;

	/**
	 * Instantiates a new cache data.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @param lastUpdateInSec
	 *            the last update in sec
	 */
	public CacheData(String key, String value, int lastUpdateInSec) {

		this.key = key;
		this.value = value;
		this.lastUpdateInSec = lastUpdateInSec;
	}

	/**
	 * Checks if is empty.
	 *
	 * @return the boolean
	 */
	public Boolean isEmpty() {
		// An empty string still counts as present; only a null value is empty.
		return value == null;
	}

}
