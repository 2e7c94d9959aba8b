package com.welledor.alerter.object;

import java.util.List;

public class AlertDataPack {
	/*
	 * {"status":0,"AlertList":[...]}
	 */
	List<AlertDataItem> AlertList;

	public List<AlertDataItem> getAlertList() {
		return AlertList;
	}

}
