/*
 * Exposes a one-element filter array to attach to an input field; each edit is measured in GBK
 * bytes and then accepted, rejected or trimmed.
 */
package com.evtenia.wutong.edittext.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 * 限制注册名称的长度，按GBK字节数计算最多12个字符，汉字占2个字符，数字、字母、符号均占1个字符
 * 
 */
public class UserNameOfInputFilter {
	public static InputFilter[] inputFilter = { new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				int dlength = dest.toString().getBytes("GBK").length;
				int slength = source.toString().getBytes("GBK").length;
				// Text entered all at once into an empty field passes even past 12 bytes.
				if ((slength > 12) && (dlength == 0)) {
					return source;
				}
				else if(dlength - dest.subSequence(dstart, dend).toString().getBytes("GBK").length + slength > 12){ //如果当前字符的字节数与加上需要输入的字符字节数大于12时，则返回空白字符
					return "";
				}
				else {
					if (source.length() < 1) {
						if (dend - dstart >= 1) {
							return dest.subSequence(dstart, dend - 1);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If GBK is unsupported, the edit is accepted unchanged.
			return source;
		}
	} };
}
