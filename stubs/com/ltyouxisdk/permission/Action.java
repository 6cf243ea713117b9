/* Stand-in for the platform SDK's permission callback. */
package com.ltyouxisdk.permission;

public interface Action<T> {
    void onAction(T data);
}
