package com.belberio.permission;

/**
 * Part of the runtime-permission library stand-in (a copy of a library that is not served): the
 * callback for a request's outcome.
 */
public interface Action<T> {
    void onAction(T data);
}
