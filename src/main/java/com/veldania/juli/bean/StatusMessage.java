/*
 * Gson target for the status and message of a report answer; Gson fills the private fields by
 * reflection.
 */
package com.veldania.juli.bean;

/**
 * The server's answer to a report.
 */
public class StatusMessage {

	private int status;
	private String message;
}
