/*
 * Splits a flat key, value, key, value array into a map and a string array, then lifts the
 * username, authtoken and data entries into fields.
 */
package com.zenravio.sdk.domain;

import java.util.HashMap;
import java.util.Map;

public class LogincallBack {
    private String user_id;
    private String user_token;
    private String data;
    private Map<String,String> argsMap;
    private String[] argsArr;
    public LogincallBack(){

    }
    /**
     * Fewer than two elements leave every field null, and each element is cast to String.
     */
    public LogincallBack(Object[] args){
        if(args.length>=2){
            if(argsMap==null)
                argsMap=new HashMap<String, String>();
            int len=0;
            // An odd trailing key is dropped: five elements give len 4, which stores pairs (0,1)
            // and (2,3).
            if(args.length %2 ==0){
                len=args.length;
            }else{
                len=args.length-1;
            }
            argsArr=new String[len];
            for(int i=0;i<len;i+=2){
                argsMap.put((String) args[i], (String) args[i+1]);
                argsArr[i]=(String) args[i];
                argsArr[i+1]=(String) args[i+1];
            }
            // A repeated key keeps its last value in the map, while argsArr keeps every pair.
            user_id=argsMap.get("username");
            user_token=argsMap.get("authtoken");
            data=argsMap.get("data");
        }
    }
    public String getValue(String key){
        return argsMap.get(key);
    }
    public String getUserToken() {
        return user_token;
    }
    public String getUserId() {
        return user_id;
    }

    public String getData() {
        return data;
    }

    public String[] getArgsArr() {
        return argsArr;
    }
}
