package com.ellavio.nemt_a_one_transit.WebserviceManger;

/**
 * loopj's form parameters under the project's name.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
