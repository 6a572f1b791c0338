package com.zenravio.agent;

/**
 * Receives Platform's results: NpcSdkHelper implements it and Platform holds it as npcMsgHandler.
 */
public interface NpcMsgHandler {
	void handle(int type, Object data);
}
