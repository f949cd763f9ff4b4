/*
 * Mutable bean of plain strings with a getter and setter per field and no checks, so any value,
 * null included, is stored as given. Unlike model.classes.User, it is not Serializable and keeps
 * role and token as strings alongside the form values.
 */
package com.evtenia.wutong.model;

/**
 * The form of a registration.
 */
public class User {
	private String username;
	private String nickname;
	private String password;
	private String email;
	private String phone;
	private String role;
	private String token;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
