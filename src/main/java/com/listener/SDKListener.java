package com.listener;

/**
 * The host's SDK (sign-in and payment); the desktop program has none.
 */
public interface SDKListener {
}
