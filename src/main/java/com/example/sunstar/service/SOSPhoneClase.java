/*
 * Plain holder of one contact: both getters return "" until set, and the setters store whatever
 * they get, null included.
 */
package com.example.sunstar.service;

/**
 * One SOS contact: a name and a phone number, both "" when the slot is empty.
 */
public class SOSPhoneClase {
	private String phone = "";
	private String phonename = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhonename() {
		return phonename;
	}

	public void setPhonename(String phonename) {
		this.phonename = phonename;
	}
}
