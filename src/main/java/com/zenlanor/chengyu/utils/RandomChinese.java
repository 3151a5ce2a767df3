package com.zenlanor.chengyu.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Picks single characters at random, either from the "chinese.txt" asset or from two random GBK
 * bytes.
 */
public class RandomChinese {

	protected static int length = 3999;
	
	/**
	 * read one random word from resource file
	 * 
	 * @param context
	 * @return one random chinese word
	 * @throws Exception
	 */
	public static String createChineseFromResources(Context context)
			throws Exception {
		InputStream in = context.getAssets().open("chinese.txt"); // load from
																	// assets
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				"UTF-8"));
		int seek = 1;
		Random random = new Random();
		while (true) {
			// seek is 1..3998 and is redrawn until even; seek 10 skips 9 characters and returns
			// the tenth.
			seek = random.nextInt(length);
			if (seek > 0 && seek % 2 == 0) {   //确保是双数
				break; 
			}
		}
		char[] cbuf = new char[1];
		reader.skip(seek - 1);
		reader.read(cbuf, 0, 1);
		reader.close();
		// cbuf starts as '\0' and stays so if nothing could be read; then another position is
		// drawn.
		if (cbuf[0] == '\0') {
			return createChineseFromResources(context);
		} else {
			return String.valueOf(cbuf);
		}
	}
	
	/**
	 * check whether the character lies in the CJK ideograph range
	 * @param cha
	 */
	public static boolean isChinese(char cha){
		int c = cha;
		if(c >= 19968 && c <= 40869 )
	         return true;
	    return false;
	}

	/**
	 * read size of word
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static String[] createChineseFromResources(Context context, int size)
			throws Exception {
		if (size <= 0) {
			throw new Exception("The params size must be larger than zero");
		}
		String[] ret = new String[size];
		// Each character reopens the asset; size must be at least 1.
		for (int i = 0; i < size; i++) {
			String character = createChineseFromResources(context);
			ret[i] = character;
		}
		return ret;
	}
	
	/**
	 * generate one Chinese word from GBK bytes
	 * @throws Exception
	 */
	public static String createChineseFromUnicode() throws Exception {
		Random random = new Random();
		// The high byte falls in 176..214 and the low byte in 161..253, decoded as GBK.
		int hightPos = (176 + Math.abs(random.nextInt(39)));
		int lowPos = (161 + Math.abs(random.nextInt(93)));
		byte[] bytes = new byte[2];
		bytes[0] = Integer.valueOf(hightPos).byteValue();
		bytes[1] = Integer.valueOf(lowPos).byteValue();
		String chinese = new String(bytes, "GBK");
		return chinese;
	}

	/**
	 * 随机生成汉字 Generate size of words from GBK bytes
	 * 
	 * @param size
	 * @throws Exception
	 */
	public static String[] createChineseFromUnicode(int size) throws Exception {
		if (size <= 0) {
			throw new Exception("The params size must be larger than zero");
		}
		String[] ret = new String[size];
		for (int i = 0; i < size; i++) {
			String character = createChineseFromUnicode();
			ret[i] = character;
		}
		return ret;
	}
}
