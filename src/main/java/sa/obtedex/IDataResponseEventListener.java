/*
 * Callback pair: an untyped result list, or an error without details.
 */
package sa.obtedex;

import java.util.ArrayList;

public interface IDataResponseEventListener {

    void onResponse(ArrayList<?> data);

    void onError();
}
