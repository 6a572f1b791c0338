package com.zenravio.sdk.utils;

/**
 * The same resource look-ups as platform.CommonTool (getID, getString), inherited from it.
 */
public class CommonTool extends platform.CommonTool {
}
