/*
 * Standalone entry point that builds a User with role "1" and calls ClassManager.create with its
 * email, password and a class name, then ClassManager.ownerFlag with the same credentials.
 */
package com.evtenia.wutong.http;

import com.evtenia.wutong.model.User;

public class Test {
	public static void main(String[] args) throws Exception {
		String username = "testuser@mail.example";
		String password = "PASSWORD_PLACEHOLDER";
		String className = "五年级121";
		User user1 = new User();
		user1.setEmail(username);
		user1.setUsername("测试");
		user1.setPassword(password);
		user1.setRole("1");
		
		ClassManager.create(user1.getEmail(), user1.getPassword(), className);
		String url = RequestUrls.HW_NEWLIST;
		ClassManager.ownerFlag(user1.getEmail(), user1.getPassword());
	}
}
