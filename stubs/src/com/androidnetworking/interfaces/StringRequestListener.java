// Stand-in for Fast Android Networking's StringRequestListener: the reply body as text, or an error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
