/*
 * Implements SDKPaymentCallback and keeps the WorldScreen given to its constructor; it declares no
 * methods.
 */
package unnamed;

import com.listener.SDKPaymentCallback;

class PaymentCallbackAdapter implements SDKPaymentCallback {
    private WorldScreen owner;
    
    PaymentCallbackAdapter(WorldScreen owner) {
        this.owner = owner;
    }
}
