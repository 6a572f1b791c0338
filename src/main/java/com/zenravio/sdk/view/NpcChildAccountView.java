/*
 * Shows a list of child accounts parsed from a JSON array string, and logs in as whichever one the
 * user picks. initAccountList fills dataList, and DataAdapter and the row click listener both read
 * that list directly. Each row's button is labelled with the account's alias name, or its uid when
 * the alias is empty. Tapping either the row or its button wraps that account's JSON object in a
 * one-element JSON array string and passes it to the hosting ChildAccountActivity's
 * loginSuccessFromChildAccount. init casts the context, so the view must be created inside a
 * ChildAccountActivity.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenravio.caui.R;
import com.zenravio.sdk.ui.ChildAccountActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NpcChildAccountView extends FrameLayout implements View.OnClickListener{
	public static final String TAG = "SdkInvoker";
	/**
	 * List positions index straight into this list, for both the adapter and the row click
	 * listener.
	 */
	private List<AccoutInfo> dataList = new ArrayList<AccoutInfo>();
	private ChildAccountActivity childAccountActivity;
	private ListView listView = null;
	public NpcChildAccountView(@NonNull Context context) {
		super(context);
		init();
	}

	public NpcChildAccountView(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NpcChildAccountView(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/*需要加载的数据*/
	public void initAccountList(String tokens){
		// Entries are appended, so calling this twice lists the same accounts twice. If the string
		// is not a JSON array, nothing is added. If a later element is not an object, the entries
		// added before it remain.
		try
        {
            JSONArray jsonArray = new JSONArray(tokens);
            for(int i = 0; i < jsonArray.length(); i++)
            {
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
                dataList.add(new AccoutInfo(jsonObject));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}

	private void init() {
		// The cast throws ClassCastException during construction if the view is inflated with any
		// other context.
		childAccountActivity = (ChildAccountActivity) getContext();
		LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_childaccount, this);
		listView = (ListView) findViewById(R.id.listview_child_account);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(new DataAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id){
                // The position maps directly onto dataList because getItemId returns the position
                // itself.
                AccoutInfo accinfo = dataList.get(position);
                // For example, a token {"uid":"42"} is sent as the string [{"uid":"42"}].
                JSONArray jsonArray = new JSONArray();
    			jsonArray.put(accinfo.token);
    			accinfo.toArray();
    			childAccountActivity.loginSuccessFromChildAccount(jsonArray.toString());
            }});
	}
	
	class DataAdapter extends BaseAdapter{
		@Override
		public int getCount(){
			return dataList.size();
		}

		@Override
		public Object getItem(int position){
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(final int idx, View view, ViewGroup parent){
			if (view == null){
				// A recycled row is reused as is, so it must be fully rebound below.
				view = LayoutInflater.from(childAccountActivity).inflate(R.layout.npc_sdk_child_account_list_item, null);
			}

			// The button id is resolved by its resource path string through ResourceUtil, not
			// through the R class.
			Button button_uid = (Button) view.findViewById(ResourceUtil.getIdentifierByPath(childAccountActivity,"R.id.btn_child_account_uid"));
			final AccoutInfo accountInfo = dataList.get(idx);
			// The listener is set again on every bind, so a recycled button logs in the account
			// now at idx and not the one it showed before.
			button_uid.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LogUtil.info(TAG, "click item btn:");
					JSONArray jsonArray = new JSONArray();
	    			jsonArray.put(accountInfo.token);
	    			accountInfo.toArray();
	    			childAccountActivity.loginSuccessFromChildAccount(jsonArray.toString());
				}
			});
			// Concatenating with "" turns a missing key into "null". The uid fallback therefore
			// applies only when aliasName exists but is empty: aliasName "" and uid 1001 shows
			// "1001".
			String uid = ""+accountInfo.getValue("aliasName");
			if("".equalsIgnoreCase(uid)){
				uid = ""+accountInfo.getValue("uid");
			}
			button_uid.setText(uid);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Holds the raw account JSONObject, which is what gets sent on login, plus string copies of
	 * its fields.
	 */
	class AccoutInfo{
		JSONObject token ;
		Map<String,String> map;
		List<String> list; 
		public AccoutInfo(JSONObject token){
			this.token = token;
			map = new HashMap<String, String>();
			list = new ArrayList<String>();
			// Every value is turned into text with "" +, so a JSON null becomes "null" and a
			// nested object becomes its JSON text.
			Iterator it = token.keys();
			while(it.hasNext()){
				 String tmpkey = ""+it.next();
				 // If get throws, the null default is still stored under the key.
				 String tmpvalue = null;
				try {
					tmpvalue = ""+token.get(tmpkey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 map.put(tmpkey, tmpvalue);
				 // Keys and values are flattened into one list in iteration order, e.g.
				 // ["uid","42","aliasName","bob"].
				 list.add(tmpkey);
				 list.add(tmpvalue);
			}
		}
		
		public String getValue(String key){
			return map.get(key);
		}
		
		public String[] toArray(){
			// Returns a new array, so changes to it do not touch list.
			String [] arr = new String[list.size()];
			list.toArray(arr);
			return arr;
		}
		
	}
}
