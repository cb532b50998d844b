/*
 * A data-response listener that also receives the response code naming which request answered.
 */
package sa.garlelio;

import java.util.ArrayList;

import sa.obtedex.IDataResponseEventListener;

public interface IMultiDataResponseEventListener extends IDataResponseEventListener {

	
	public abstract void onResponse(int responseCode, ArrayList<?> values);

}
