/*
 * Text requests: GET a URL or POST data, returning the response or throwing.
 */
package com.dorronor.dominate.Interfaces;

public interface INetworkRequest {
    String get(String url) throws Exception;
    String post(String url, String data) throws Exception;
}
