package com.sdk.internal.model;

/**
 * The base of the requests that the bridge keeps by id.
 */
public class BaseRequest {
}
