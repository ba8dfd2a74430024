package com.zenrivo.pushapi;

/**
 * Receives a RegisterThread reply: its body and HTTP status code (-1 when the request failed).
 */
public interface DataListener {
	void handleData(String data, int code);
}
