package sa.fragmentlisteners;

/** Told when a page finished loading while offline. */
public interface INoNetworkListener {
	void onNoNetworkError();
}
