/*
 * Shows a remembered-account login panel inside LoginActivity. On creation it reads the activity's
 * saved account records, builds UserInfo entries in the stored sort order and shows the first one
 * as the selected account. Tapping the account text opens a popup list for switching or deleting
 * records; deletions update recordSort and persist through saveUserInfo. The login button picks
 * one of three login routines from the record type; each sends a MessageManager request from the
 * activity's system thread and handles the reply there. userList, curUserinfo, recordMap and
 * recordSort are shared by all of these paths, so a change in one shows up in the others.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Callback;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ResourceUtil;
import com.zenravio.sdk.utils.ScreenUtils;
import com.zenravio.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import platform.network.GlobalConfig;
import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * The view registers itself as the click listener for its five controls, and onClick tells them
 * apart by view id.
 */
public class NpcPassportLoginView extends FrameLayout implements View.OnClickListener{
	private TextView textView_ohter;
	private ImageView imageView_icon,imageView_back,imageView_close;
	private TextView textView_acdount;
	private Button button_enter;
	
	private ViewManager manager;
	private LoginActivity loginActivity;
	
	/**
	 * Icons line up by position with loginTypes, and types.indexOf(type) picks one; for example
	 * "mobile" is at index 3, which gives R.mipmap.phone. A record type missing from loginTypes
	 * gives index -1, which is out of range here.
	 */
	private int[] mips = {
			R.mipmap.icon_small_qq,R.mipmap.icon_small_wx,R.mipmap.icon_small_wb,R.mipmap.phone
			,R.mipmap.icon_lg_oldacc,R.mipmap.icon_lg_oldacc,R.mipmap.icon_lg_oldacc};
	private String[] loginTypes = {"QQ","wx","wb","mobile","normal","isGuest","third"};
	/**
	 * Filled from loginTypes in initUserList; if it were filled twice, indexOf would still return
	 * the first match, so icon lookup would not change.
	 */
	private ArrayList<String> types = new ArrayList<String>(){};
	
	private PopupWindow popup;
	
	/**
	 * Holds one String[] per record, [type, nick, uid, password, ...], plus the "sort" key, which
	 * lists record keys in display order. removeRecord matches those keys against data[2].
	 */
	Map<String,String[]> recordMap;
	String[] recordSort;
	
	private List<UserInfo> userList;
	private UserInfoAdapter userAdapter;
	/**
	 * Null means no account is selected; do_login then only shows a toast.
	 */
	private UserInfo curUserinfo = null;
	
	public final static String TAG = "SdkInvoker";
	public NpcPassportLoginView(Context context)
	{
		super(context);
		init();
	}
	
	public NpcPassportLoginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public NpcPassportLoginView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void init()
	{
		// The cast requires the view to be created with a LoginActivity context.
		loginActivity = (LoginActivity) getContext();
		manager = ViewManager.getInstance(loginActivity);
		
		// Inflating with this as the root attaches the layout directly to the frame, so the
		// findViewById calls below search it.
		LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_passport, this);
		
		textView_ohter = (TextView) findViewById(R.id.text_passport_otheracc);
		imageView_back = (ImageView) findViewById(R.id.image_passport_back);
		imageView_close = (ImageView) findViewById(R.id.image_passport_close);
		textView_acdount = (TextView) findViewById(R.id.text_vlogin_account);
		button_enter = (Button) findViewById(R.id.button_vlogin_login);
		imageView_icon = (ImageView)findViewById(R.id.image_passport_accicon);
		
		button_enter.setOnClickListener(this);
		textView_acdount.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		imageView_close.setOnClickListener(this);
		textView_ohter.setOnClickListener(this);
		
		// Must come after the views are looked up, because it sets the icon and account text.
		initUserList();
	}
	
	/**
	 * Builds userList in the order given by the "sort" key. Each listed key must map to an array
	 * with at least four fields, since index 3 is read.
	 */
	public void initUserList()
	{
		for(int i=0;i<loginTypes.length;i++)
		{
			types.add(loginTypes[i]);
		}
		userList = new ArrayList<>();
		
		Map<String,String[]> map = loginActivity.getPassportAccount();
		
		recordMap = map;
		
		String[] arr = recordMap.get("sort");
		recordSort = arr;
		
		String agentNick = CAConstants.getString(loginActivity, "sdk_name", "string");
		
		for(int i=0;i<arr.length;i++)
		{
			String[] tmparr = map.get(arr[i]);
			String nick = tmparr[1];
			// A "third" record is shown only when its nick equals GlobalConfig.natvieAgent. Its
			// display name becomes the sdk_name string plus the last six characters of the uid;
			// for example, uid "12345678" gives "345678", and a shorter uid is used whole.
			if(tmparr[0].equalsIgnoreCase("third"))
			{
				if(!tmparr[1].equalsIgnoreCase(GlobalConfig.natvieAgent))
				{
					continue;
				}
				else
				{
					String uid = tmparr[2];
					if(uid!=null)
					{
						if(uid.length()>=6)
						{
							uid = uid.substring(uid.length()-6);
						}
						
						nick = agentNick+uid;
					}
				}
			}
			// Copying only the first three fields keeps the password field out of the log; copyOf
			// pads with nulls if the array is shorter.
			LogUtil.info(TAG, "-----------:"+Arrays.toString(Arrays.copyOf(tmparr, 3)));
			userList.add(new UserInfo(tmparr[0],nick,tmparr[3],tmparr));
		}
		if(userList.size()>0)
		{
			curUserinfo = userList.get(0);
			imageView_icon.setImageResource(mips[types.indexOf(curUserinfo.type)]);
			textView_acdount.setText(curUserinfo.username);
		}
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		
		// Close and back both clear the view manager and finish the activity.
		if(v.getId() == textView_ohter.getId())
		{
			manager.showView(loginActivity.getQuickLoginView());
			loginActivity.setDataTrackingPoint("passport_other");
		}
		else if(v.getId() == textView_acdount.getId())
		{
			showUserList(textView_acdount,ScreenUtils.dip2px(loginActivity, 260));
		}
		else if(v.getId() == imageView_close.getId())
		{
			manager.clear();
			loginActivity.finish();
		}
		else if(v.getId() == imageView_back.getId())
		{
			manager.clear();
			loginActivity.finish();
		}
		else if(v.getId() == button_enter.getId())
		{
			do_login(v);
		}
	}
	
	/**
	 * Maps the record type to a branch. QQ, wx, wb and third use passport login (message 2015),
	 * mobile and normal use normal login (2014), and isGuest uses guest login (2010). Any other
	 * type does nothing. These index numbers only choose the branch and do not match the positions
	 * in loginTypes.
	 */
	public void do_login(View v)
	{
		if(curUserinfo==null)
		{
			loginActivity.toast("请使用其他账号登录");
			return;
		}
		
		loginActivity.setDataTrackingPoint("passport");
		String[] data = curUserinfo.data;
		// min() guards against records with fewer than three fields.
		LogUtil.info(TAG,"do_login:"+Arrays.toString(Arrays.copyOf(data, Math.min(data.length, 3))));
		
		int index = -1;
		switch(data[0])
		{
			case "QQ":
				index = 0;
				break;
			case "wx":
				index = 1;
				break;
			case "wb":
				index = 2;
				break;
			case "third":
				index = 3;
				break;
			case "mobile":
				index = 4;
				break;
			case "normal":
				index = 5;
				break;
			case "isGuest":
				index = 6;
				break;
		}
		switch(index)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			do_passportLogin(v, data, null);
			break;
		case 4:
		case 5:
			do_normalLogin(v, data, null);
			break;
		case 6:
			do_guestLogin(v, data, null);
			break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.debug(TAG, "onDetachedFromWindow:");
	}
	
	/**
	 * Acts as a toggle: a second tap while the popup is showing dismisses it. The adapter and
	 * popup are built once and reused, and later showings only refresh the adapter.
	 */
	private void showUserList(final View anchor, int width) {
		if(popup!=null && popup.isShowing())
		{
			popup.dismiss();
		}
		else
		{
			if(userList==null||userList.isEmpty()) return;
			
			if(userAdapter==null)
			{
				userAdapter = new UserInfoAdapter();
			}
			
			if(popup==null)
			{
				View localView = LayoutInflater.from(loginActivity).inflate(ResourceUtil.getIdentifierByPath(loginActivity,"R.layout.npc_sdk_pop_record_passport"), null);
				ListView listview_passport = (ListView) localView.findViewById(ResourceUtil.getIdentifierByPath(loginActivity,"R.id.listview_passport_pw"));
				listview_passport.setCacheColorHint(Color.TRANSPARENT);
				listview_passport.setVerticalScrollBarEnabled(false);
				listview_passport.setAdapter(userAdapter);
				
				// Measures one row with unspecified size specs (0) to get its natural height. The
				// list height is then that height plus the divider, times at most four rows; for
				// example, a 120px row, a 2px divider and six accounts give 122*4 = 488px.
				View listItem = userAdapter.getView(0, null, listview_passport);
				listItem.measure(0, 0); 
				
				// show at most four rows
				int len;
				if(userList.size()<4)
				{
					len = userList.size();
				}
				else
				{
					len = 4;
				}
				
				int totalHei = (listItem.getMeasuredHeight()+listview_passport.getDividerHeight())*len;
				Log.d(TAG, "showUserList: totalHei:"+totalHei+","+listview_passport.getLayoutParams().height);
				// The height is fixed when the popup is first built, so later changes to the list
				// size do not resize it.
				listview_passport.getLayoutParams().height = totalHei;
				listview_passport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popup.dismiss();
						// The clicked position indexes userList directly, which works because the
						// adapter reads that same list.
						curUserinfo = userList.get(position);
						setCurUserText();
					}
				});
				
				// The popup is focusable, and the transparent background drawable lets touches
				// outside it close it.
				popup = new PopupWindow(localView, width,LayoutParams.WRAP_CONTENT,true);
				popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popup.setContentView(localView);
			}
			else
			{
				userAdapter.notifyDataSetChanged();
			}
			
			int yoff = ScreenUtils.dip2px(loginActivity, 8);
			// The same 8dp offset is used for both x and y.
			popup.showAsDropDown(anchor,yoff,yoff);
		}
	}
	
	/**
	 * Goes through loginActivity.runInThread because it is also called from the login reply
	 * callbacks. With no selection, the text is cleared but the icon is left as it was.
	 */
	public void setCurUserText()
	{
		loginActivity.runInThread(new Runnable() {
			public void run() {
				if (curUserinfo != null) {
			    	imageView_icon.setImageResource(mips[types.indexOf(curUserinfo.type)]);
			    	textView_acdount.setText(curUserinfo.username);
				}
				else
				{
					textView_acdount.setText("");
				}
			}
		});
	}
	
	/**
	 * Reads userList live, so every change to the list must be followed by notifyDataSetChanged.
	 */
	private class UserInfoAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int idx) {
			return userList.get(idx);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int idx, View view, ViewGroup viewGroup) {
			if(view==null)
			{
				view = LayoutInflater.from(loginActivity).inflate(ResourceUtil.getIdentifierByPath(loginActivity,"R.layout.npc_sdk_pop_record_passport_list_item"), null);
			}
			
			View nicknameView = view.findViewById(ResourceUtil.getIdentifierByPath(loginActivity,"R.id.passport_sdk_nickname"));
			ImageView immge_delete = (ImageView)view.findViewById(ResourceUtil.getIdentifierByPath(loginActivity,"R.id.pop_passport_delete"));
			ImageView immge_logo = (ImageView)view.findViewById(ResourceUtil.getIdentifierByPath(loginActivity,"R.id.pop_passport_icon"));
			
			String type = userList.get(idx).type;
			
			immge_logo.setImageResource(mips[types.indexOf(type)]);
			
			// idx is captured when the row is bound; notifyDataSetChanged rebinds the rows so
			// later deletes use fresh positions. If the deleted entry was selected, the first
			// remaining entry becomes selected. Unlike removePopListRecord, emptying the list here
			// does not switch to the quick-login view.
			immge_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo removeUserInfo = userList.remove(idx);
					if (curUserinfo == removeUserInfo) {
						if (userList.size() > 0) {
							curUserinfo = userList.get(0);
							setCurUserText();
						} else {
							curUserinfo = null;
							setCurUserText();
						}
					}
					removeAccountRecord(removeUserInfo);
					if(userList.isEmpty()){
						popup.dismiss();
					}
					userAdapter.notifyDataSetChanged();
				}
			});
			
			TextView t = (TextView)nicknameView;
			
			t.setText(userList.get(idx).username);
			
			return view;
		}
	}
	
	/**
	 * Used after failed logins. It always reselects the first remaining entry, and once the list
	 * is empty it closes the popup and shows the quick-login view.
	 */
	public void removePopListRecord(UserInfo userInfo)
	{
		userList.remove(userInfo);
		if(userList.size()>0)
		{
			curUserinfo = userList.get(0);
			setCurUserText();
		}
		else
		{
			curUserinfo  = null;
			setCurUserText();
		}
		if(userAdapter!=null)
		{
			userAdapter.notifyDataSetChanged();
		}
		
		removeAccountRecord(userInfo);
		
		if(userList.isEmpty())
		{
			if(popup!=null)
			{
				popup.dismiss();
			}
			if(userList.size() == 0)
			{
				manager.showView(loginActivity.getQuickLoginView());
			}
		}
	}
	
	/**
	 * First drops the uid from the sort order, then does type-specific cleanup, and finally
	 * rewrites the stored records. For normal records the activity removes its saved normal
	 * account by username.
	 */
	public void removeAccountRecord(UserInfo userInfo)
	{
		removeRecord(userInfo.data);
		String accType = userInfo.type;
		
		if("normal".equalsIgnoreCase(accType))
		{
			loginActivity.removeNormalAccount(userInfo.username);
		}
		else if("mobile".equalsIgnoreCase(accType))
		{
			// The stored verify-login record is comma separated; if its third field equals this
			// record's nick, that stored account and verifyRcode are cleared.
			String localMobile = NPCSdkManager.getInstance().findFileRecord("sql_sdk_verifyloginaccount");
			String arr[] = localMobile.split(",");
			if(arr.length>=3)
			{
				if(userInfo.data[1].equalsIgnoreCase(arr[2]))
				{
					NPCSdkManager.getInstance().clearVerifyAccount();
					loginActivity.verifyRcode = new String[]{};
				}
			}
		}
		
		saveUserInfo();
	}
	
	/**
	 * data must hold at least four fields: type, nick, account and password. A null view skips the
	 * popup. Http_CA.initparams merges the base args with the credentials, and the runnable reads
	 * them back to build message 2015.
	 */
	public void do_passportLogin(View view,final String[] data, final Callback callback)
	{
		LogUtil.debug(TAG, "do_passportLogin");
		final String accType = data[0];
		final String nick = data[1];
		/** 第三方账号*/
		final String account = data[2];
		/** 第三方账号密码*/
		final String pwd = data[3];
		
		if (view != null) {
			loginActivity.show_popwindow(view);
		}

		String[] caParams = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
		Http_CA.initparams(caParams,"username",account,"password",pwd);

		loginActivity.runInSysThread(new Runnable() {
			@Override
			public void run() {
				String appid = Http_CA.params.get("appid");
				String agent = Http_CA.params.get("agent");
				String channel = Http_CA.params.get("channel");
				String unionid = Http_CA.params.get("username");
				String password = Http_CA.params.get("password");
				String[] args = new String[] {appid, agent, channel, unionid, password};
				MessageManager.getInstance().waitMessage(2015,
						args, new MessageCallback() {
							@Override
							public void operate(int type, int state, Object msg) {
								loginActivity.close_popwindow();
								// On 200 the records are saved with the current account first, and
								// success is reported with the record type.
								if (state == 200) {
									LogUtil.debug(TAG,"登录成功");
									saveUserInfo();
									Object[] args = new Object[4];
									args[0] = true;
									args[1] = null;
									args[2] = null;
									args[3] = accType;
									loginActivity.loginSuccessSocket(args,(String)msg);
								} else {
									// Codes -20 and -10 restart the socket. Any other failure that
									// has a message removes the current record, and one without a
									// message restarts the socket. dealError and the "1" callback
									// run in every failure case.
									if(state == -20||state == -10)
									{
										MessageManager.getInstance().restatSocket();
									}
									else
									{
										if(msg!=null)
										{
											removePopListRecord(curUserinfo);
										}
										else
										{
											MessageManager.getInstance().restatSocket();
										}
									}
									loginActivity.dealError(type, state, (String)msg);
									loginActivity.runInThread(new Runnable() {
										public void run() {
											if(callback!=null)
											{
												callback.operate("1", null);
											}
										}
									});
								}
							}
				});
			}
		});
	}
	
	
	/**
	 * Same flow as do_passportLogin but with message 2014. On success a mobile record reports a
	 * five-element array tagged "isVerifyLogin" and carrying the nick, and any other record
	 * reports a four-element array tagged "normal".
	 */
	public void do_normalLogin(View view,final String[] data, final Callback callback)
	{
		LogUtil.debug(TAG, "do_normalLogin");
		final String accType = data[0];
		/** 普通账号昵称*/
		final String nick = data[1];
		/** 普通账号*/
		final String account = data[2];
		/** 普通账号密码*/
		final String pwd = data[3];
		
		LogUtil.debug(TAG, account);
		
		if (view != null) {
			loginActivity.show_popwindow(view);
		}

		String[] caParams = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
		Http_CA.initparams(caParams, "username",account,"password",pwd);

		loginActivity.runInSysThread(new Runnable() {
			@Override
			public void run() {
				String appid = Http_CA.params.get("appid");
				String agent = Http_CA.params.get("agent");
				String channel = Http_CA.params.get("channel");
				String username = Http_CA.params.get("username");
				String password = Http_CA.params.get("password");

				String[] args = new String[] { appid, agent, channel, username, password };
				MessageManager.getInstance().waitMessage(2014,
						args, new MessageCallback() {
							@Override
							public void operate(int type, int state, Object msg) {
								loginActivity.close_popwindow();
								if (state == 200) {
									LogUtil.debug(TAG,"登录成功");
									saveUserInfo();
									Object[] args;
									if("mobile".equalsIgnoreCase(accType))
									{
										args = new Object[5];
										args[0] = false;
										args[1] = username;
										args[2] = password;
										args[3] = "isVerifyLogin";
										args[4] = nick;
									}
									else
									{
										args = new Object[4];
										args[0] = false;
										args[1] = username;
										args[2] = password;
										args[3] = "normal";
									}
									loginActivity.loginSuccessSocket(args,(String)msg);
									
								} else {
									// The callback is posted before the error handling, unlike the
									// passport path.
									loginActivity.runInThread(new Runnable() {
										public void run() {
											if(callback!=null)
											{
												callback.operate("1", null);
											}
										}
									});
									if(state == -20 || state == -10)
									{
										MessageManager.getInstance().restatSocket();
									}
									else
									{
										String errorInfo;
										if(msg!=null)
										{
											try
											{
												// Any error message that parses as JSON removes the
												// current record, and a wrong-password or
												// missing-account message also shows a toast. A
												// JSONException leaves the record in place.
												errorInfo = new JSONObject((String)msg).getString("msg");
												if(errorInfo.contains("pw error"))
												{
													loginActivity.toast("密码错误");
												}
												else if(errorInfo.contains("The account does not exist"))
												{
													loginActivity.toast("账号不存在");
												}
												removePopListRecord(curUserinfo);
											}
											catch (JSONException e)
											{
												e.printStackTrace();
											}
										}
										else
										{
											MessageManager.getInstance().restatSocket();
										}
									}
									loginActivity.dealError(type, state,  (String)msg);
								}
							}
				});
			}
		});
	}
	
	/**
	 * Unlike the other login routines, this sets up Http_CA params with no extra pairs on the
	 * system thread and sends the device id from data[2] with message 2010. The view is passed to
	 * show_popwindow without a null check.
	 */
	public void do_guestLogin(View view,final String[] data, final Callback callback)
	{
		Log.i(TAG,"do_guestLogin");
		
		loginActivity.show_popwindow(view); 

		loginActivity.runInSysThread(new Runnable() {
			@Override
			public void run() {
				String[] caParams = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
				Http_CA.initparams(caParams);

				String appid = Http_CA.params.get("appid");
				String agent = Http_CA.params.get("agent");
				String channel = Http_CA.params.get("channel");
				String deviceId = data[2];
				Object[] args = new Object[] { appid, agent, channel, deviceId };
				MessageManager.getInstance().waitMessage(2010,
						args, new MessageCallback() {
							@Override
							public void operate(int type, int state, Object msg) {
								loginActivity.close_popwindow();
								String errorInfo = null;
								if (state == 200) {
									saveUserInfo();
									// Marks the entry point as a passport guest login before
									// success is reported.
									GlobalConfig.SDK_ENTRY = "passport_guest";
									loginActivity.loginSuccessSocket(new Object[]{
											true,deviceId,null,"isGuest"
									},(String)msg);
								} else {
									loginActivity.runInThread(new Runnable() {
										public void run() {
											if(callback!=null)
											{
												callback.operate("1", null);
											}
										}
									});
									// A timeout shows a toast and restarts the socket but skips
									// dealError. Any other failure removes the current record and
									// calls dealError.
									if(state == -20||state == -10)
									{
										errorInfo = "请求超时，请稍后再试";
										MessageManager.getInstance().restatSocket();
									}
									else
									{
										removePopListRecord(curUserinfo);
										loginActivity.dealError(type, state, (String)msg);
									}
									if(errorInfo!=null)
									{
										final String str = errorInfo;
										loginActivity.runInThread(new Runnable() {
											public void run() {
												ToastUtil.show(loginActivity, ""+str, Toast.LENGTH_SHORT);
											}
										});
									}
								}
							}
				});
			}
		});
	}
	
	/**
	 * Writes every record as a flat comma-separated list of four fields each. The current account
	 * goes first unless invalud is set, followed by the sorted records except the one whose uid
	 * matches it. For example, current uid B with sort [A,B,C] writes B, A, C. The comma after the
	 * current entry serves as the separator before the next one.
	 */
	public void saveUserInfo()
	{
		StringBuffer buf = new StringBuffer();
		
		String curUid = null;
		
		// the current account is written first
		if(curUserinfo!=null)
		{
			String[] curData = curUserinfo.data;
			
			if(!curUserinfo.invalud)
			{
				curUid = curData[2];
				buf.append(curData[0]+","+curData[1]+","+curData[2]+","+curData[3]+",");
			}
		}
		
		boolean flag = false;
		for(int i=0;i<recordSort.length;i++)
		{
			String[] data = recordMap.get(recordSort[i]);
			
			if(data==null) continue;
			
			if(curUid==null||!curUid.equalsIgnoreCase(data[2]))
			{
				if(flag)
				{
					buf.append(",");
				}
				buf.append(data[0]+","+data[1]+","+data[2]+","+data[3]);
				flag = true;
			}
		}
		
		NPCSdkManager.getInstance().saveFileRecord("sql_sdk_passport",buf.toString());
	}
	
	/**
	 * Rebuilds the sort order without the given uid. "third" records are left in it, so
	 * saveUserInfo writes them back. When every key is removed, split yields a single empty key,
	 * which saveUserInfo skips if the map has no entry for it.
	 */
	public void removeRecord(String[] data)
	{
		String type = data[0];
		String nick = data[1];
		String uid = data[2];
		
		if(!type.equalsIgnoreCase("third"))
		{
			boolean hadAppend = false;
			StringBuffer buf = new StringBuffer();
			
			for(int i=0;i<recordSort.length;i++)
			{
				String key = recordSort[i];
				if(!key.equalsIgnoreCase(uid))
				{
					if(hadAppend)
					{
						buf.append(",");
					}
					buf.append(key);
					hadAppend  = true;
				}
			}
			recordSort = buf.toString().split(",");
			recordMap.put("sort", recordSort);
		}
	}
	
	/**
	 * invalud set to true keeps saveUserInfo from writing this entry first. Guest names are
	 * shortened to the guest prefix plus their last six characters; for example, "abcdef123456"
	 * shows as the prefix plus "123456".
	 */
	public class UserInfo
	{
		public String type,username,password;
		public boolean invalud = false;
		public String[] data;
		public UserInfo(String type,String name,String pwd,String[] data)
		{
			this.type = type;
			this.username = name;
			this.password = pwd;
			this.data = data;
			
			if(this.type.equalsIgnoreCase("isGuest") && name.length()>=6)
			{
				username = "游客"+name.substring(name.length()-6);
			}
		}
	}
}
