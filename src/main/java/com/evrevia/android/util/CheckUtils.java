package com.evrevia.android.util;

public class CheckUtils {
	

	private CheckUtils() {
	}

	
	 /**
	 * xx@xx.xx --true xx@xx.xx.xx --true xx@.com --false - 验证Email是否正确
	 * 
	 * @param if_email
	 *            传入Email地址
	 * @return boolean
	 */
	public static boolean isValidEmail(String if_email) {

		// Throws NullPointerException for a null argument.
		int length = if_email.length();
		int first_ad_index = if_email.indexOf('@');
		int last_ad_index = if_email.lastIndexOf('@');
		int first_dot_index = if_email.indexOf('.', last_ad_index + 1);
		int last_dot_index = if_email.lastIndexOf('.');

		return first_ad_index > 0   //@符号不在第一位
				&& first_ad_index == last_ad_index  //只能有一个@符号
				&& last_ad_index + 1 < first_dot_index  //邮件的格式
				&& first_dot_index <= last_dot_index  
				&& last_dot_index < length - 1;
	}
}
