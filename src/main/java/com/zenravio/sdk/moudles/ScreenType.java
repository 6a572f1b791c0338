package com.zenravio.sdk.moudles;

public class ScreenType {
	public static final int SCREEN_LAND = 0;
	public static final int SCREEN_PORT = 1;
}
