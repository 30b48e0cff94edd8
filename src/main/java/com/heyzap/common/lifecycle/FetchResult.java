/*
 * Its single value completes the future that start() returns.
 */
package com.heyzap.common.lifecycle;

public enum FetchResult {
    SUCCESS
}
