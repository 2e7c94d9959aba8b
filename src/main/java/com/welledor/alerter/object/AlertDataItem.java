package com.welledor.alerter.object;

public class AlertDataItem {
	/*
	 * {"Id":"7","Level":2,"Domain":1,"BatchTime":1386000000000,"Position":7,
	 * "Url":"http://...","Text":"...","Author":{"DisplayName":"..."}}
	 */
	public String Id;
	public String Url;
	public long BatchTime;
	public int Position;
	public int Domain;
	public Person Author;
	int Level;
	String Text;

	public static class Person {
		public String DisplayName;
	}

	public int getLevel() {
		return Level;
	}

	public String getText() {
		return Text;
	}

}
