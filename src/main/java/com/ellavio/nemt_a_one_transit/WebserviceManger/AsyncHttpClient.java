package com.ellavio.nemt_a_one_transit.WebserviceManger;

/**
 * loopj's asynchronous HTTP client under the project's name.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
