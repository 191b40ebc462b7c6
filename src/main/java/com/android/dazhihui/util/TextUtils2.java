package com.android.dazhihui.util;

import java.util.regex.Pattern;

/**
 * 文字处理类
 *
 */
public class TextUtils2 {
	private static String[] htmlEntities={"&quot;", "&amp;", "&lt;", "&gt;",
												"&nbsp;", "&ldquo;", "&rdquo;"};
	/**
	 * Each entry replaces the entity at the same index in htmlEntities, so both arrays must stay
	 * the same length and order; "&nbsp;" maps to an empty string.
	 */
	private static String[] htmlChars={"\"", "&", "<", ">", "","“","”"};
	
	/**
	 * 输入一个URL地址，返回此URL中目录所在的URL.
	 * 例如：  http://mail.support.163.com/locate/sohu/index.htm
	 * 返回：http://mail.support.163.com/locate/sohu/
	 * Url可以带参数
		* @param url:传入url地址
	 */
	public static String getUrlDirectory(String url)
	{
		String result="";
		if(url==null) return result;
		int pos;
		String urlCopy=url;
		if(url.startsWith("http://")||url.startsWith("https://"))	//加上http://前缀
			result=url;
		else
			result="http://"+url;
		//去掉？后面的字符
		pos=result.indexOf("?");
		if(pos>0)
			result=result.substring(0, pos);
		//去掉url中最后一个目录后面的字符
		for(pos=result.length()-1;pos>=0;pos--)
		{
			// Both '/' and '\\' count as directory separators.
			if(result.charAt(pos)=='/'||result.charAt(pos)=='\\')
				break;
		}
		pos=pos+1;
		result=result.substring(0, pos);
		if(result.equals("http://"))
			result=urlCopy+"/";
		return result;
	}
	
	/**
	 * 判断字符串是否全为数字
	 * @param str
	 * @return
	 */
	public static boolean isDigits(String str){
		// "*" also matches the empty string, so "" counts as all digits; a null str throws.
		Pattern pattern =Pattern.compile("[0-9]*");	// 生成一个模式
		if (!pattern.matcher(str).matches()) {		// 判断字符串是否符合模式
		    return false;
		}
		return true;
	}
	
	/**
	 * 判断字符串是否含有字母字符
	 * @param str
	 * @return
	 */
	public static boolean containsLetter(String str){
		return Pattern.compile(".*[a-zA-Z]+.*").matcher(str).matches();
	}

	/**
	 * 将html字符串转变为用户实际看到的字符，并返回字符长度
	 * @param input
	 * @return
	 */
	public static int getHtmlTextLength(String input) {//input是你要处理的字符串
		java.util.regex.Pattern p;
		java.util.regex.Matcher m;
		String str1, str2, str3, str4;

		// 定义script的正则表达式{或<script[^>]*?>[//s//S]*?<///script>
		p = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
		m = p.matcher(input);
		str1 = m.replaceAll(""); // 过滤script标签

		// 定义style的正则表达式{或<style[^>]*?>[//s//S]*?<///style>
		p = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
		m = p.matcher(str1);
		str2 = m.replaceAll(""); // 过滤style标签

		p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
		m = p.matcher(str2);
		str3 = m.replaceAll(""); // 过滤html标签

		// "\\s*" can match empty, so this pattern removes every whitespace run, not only tabs and
		// line breaks.
		p = Pattern.compile("\\s*|\t|\r|\n", Pattern.CASE_INSENSITIVE);
		m = p.matcher(str3);
		str4 = m.replaceAll(""); // 过滤空格回车标签

		// Entities are decoded after tags are stripped, so a decoded "&lt;" is never mistaken for
		// a tag.
		str4 = unescapeHtml(str4);

		return str4.trim().length();
	}

	/**
	 * 反转义html中的转义字符
	 * @param htmlStr
	 * @return
	 */
	private static String unescapeHtml(String htmlStr){
		for(int i = 0; i < htmlEntities.length; ++i){
			// replaceAll treats the entity as a regex; none of these entities contain regex
			// metacharacters.
			htmlStr = htmlStr.replaceAll(htmlEntities[i], htmlChars[i]);
		}

		return htmlStr;
	}
	
	/**
	 * 删除指定位置元素
	 * @param arr: 要处理的数组
	 * @param index: 要删除元素的位置
	 */
	public static String[] deleteElement(String[] arr, int index) {
		try {
			// An out-of-range index or a null array returns the input array itself, not a copy.
			if (arr != null && index >= 0 && index <= arr.length - 1) {
				String[] newArray = new String[arr.length - 1];
				int iCurElement = 0;
				for (int i = 0; i < arr.length; i++) {
					if (i != index) {
						newArray[iCurElement++] = arr[i];
					}
				}
				return newArray;
			}
		} catch (Exception e) {
			Functions.log("StringUtils", "deleteIndex - 删除指定位置元素出错:"
					+ e.toString());
		}
		return arr;
	}
	
	public static int[] deleteElement(int[] arr, int index) {
		try {
			// Same rules as the String[] version: a bad index or null returns arr unchanged.
			if (arr != null && index >= 0 && index <= arr.length - 1) {
				int[] newArray = new int[arr.length - 1];
				int iCurElement = 0;
				for (int i = 0; i < arr.length; i++) {
					if (i != index) {
						newArray[iCurElement++] = arr[i];
					}
				}
				return newArray;
			}
		} catch (Exception e) {
			Functions.log("StringUtils", "deleteIndex - 删除指定位置元素出错:"
					+ e.toString());
		}
		return arr;
	}
}
