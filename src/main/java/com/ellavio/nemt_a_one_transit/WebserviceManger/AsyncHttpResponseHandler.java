package com.ellavio.nemt_a_one_transit.WebserviceManger;

/**
 * loopj's response handler under the project's name; its callbacks run on the looper that made it.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
