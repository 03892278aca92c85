/*
 * Implements SDKLoginCallback and keeps the AppListener given to its constructor; it declares no
 * methods.
 */
package unnamed;

import com.listener.SDKLoginCallback;

import dnd.AppListener;

class LoginCallbackAdapter implements SDKLoginCallback {
    private AppListener listener;
    
    LoginCallbackAdapter(AppListener l) {
        this.listener = l;
    }
}
