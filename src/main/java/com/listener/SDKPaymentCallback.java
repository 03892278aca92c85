/*
 * An empty marker type for the SDK's payment result, with no methods.
 */
package com.listener;

public interface SDKPaymentCallback {
}
