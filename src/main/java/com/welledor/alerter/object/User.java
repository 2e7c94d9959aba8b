package com.welledor.alerter.object;

public class User {
	/*
	 * {"status":0,"uid":"1","token":"..."}
	 */
	int status;
	String uid;
	String token;

	public int getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

}
