package com.sdk.base.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机联系人（需要 READ_CONTACTS 权限）
 */
public class ContactUtil {
	private Context context;

	private ContactUtil(Context context) {
		this.context = context;
	}

	public static ContactUtil getThis(Context context) {
		return new ContactUtil(context);
	}

	/** 联系人电话列表，每项为 "姓名:号码" */
	public List<String> getPeopleInPhone() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0) + ":" + cursor.getString(1));
			}
			cursor.close();
		}
		return list;
	}
}
