/*
 * Fallback that prints an unmatched message's type and bytes; its empty type array means it is
 * never registered for any type.
 */
package com.brilaren.client;

import java.util.Arrays;

/**
 * 默认的数据处理器
 */
public class DefaultMessageHandler implements IMessageHandler {
    @Override
    public boolean process(Message msg) {
    	System.out.println(
    		String.format(
    			"unrecognized message type=%d content=%s", 
    			msg.getType(), 
    			Arrays.toString(msg.getContent())));
    	return true;
    }

    @Override
    public int[] getType() {
    	return new int[] {};
    }
}
