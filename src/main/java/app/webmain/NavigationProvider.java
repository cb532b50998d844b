package app.webmain;

import androidx.lifecycle.w_2;

public interface NavigationProvider {
    int INITIAL_STATE = 0;

    w_2 getLiveData();
}
