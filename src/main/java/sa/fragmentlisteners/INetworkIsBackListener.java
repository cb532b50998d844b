package sa.fragmentlisteners;

/** Told when the connection comes back. */
public interface INetworkIsBackListener {
	void onNetworkIsBack();
}
