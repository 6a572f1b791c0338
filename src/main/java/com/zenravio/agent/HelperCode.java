package com.zenravio.agent;

/**
 * Values for the state argument of HelperCallback.callback.
 */
public class HelperCode{
	public static int FAIL = 0;
	public static  int SUCCESS = 1;
	public static int OTHER= 3;
}
