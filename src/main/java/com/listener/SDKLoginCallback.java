/*
 * An empty marker type for the SDK's sign-in result, with no methods.
 */
package com.listener;

public interface SDKLoginCallback {
}
