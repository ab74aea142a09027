/*
 * Converts full-width characters to half-width by subtracting 0xFEE0, so U+FF21 becomes 'A'
 * (U+0041); a null src throws.
 */
package com.rallaren.wealthmall.util;

/**
 * 全角字符转半角字符
 */
public class BCConvert {
	/**
	 * 全角转半角：！到～（U+FF01-U+FF5E）转为!到~，全角空格转为空格
	 */
	public String qj2bj(String src) {
		StringBuilder buf = new StringBuilder(src.length());
		for (char c : src.toCharArray()) {
			if (c >= '\uFF01' && c <= '\uFF5E') {
				buf.append((char) (c - 0xFEE0));
			} else if (c == '\u3000') {
				buf.append(' ');
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
