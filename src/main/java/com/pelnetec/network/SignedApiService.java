package com.pelnetec.network;

/**
 * The signed backend's calls; ApiClientHolder creates it over the client that signs each request.
 */
public interface SignedApiService {
}
