/*
 * Looks up resources by name at runtime in the calling package, and lists through reflection the
 * method names a class declares itself, with a small logged self-test.
 */
package platform;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class CommonTool {
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	public static String getString(Context context, final String key){
		Resources localResources = context.getResources();
		String pkgName = context.getPackageName();
		int id = localResources.getIdentifier(key, "string", pkgName);
		return localResources.getString(id);
	}
	
	/**
	 * Returns 0 when no resource of that name and type exists.
	 */
	public static int getID(Context context, final String key, final String type){
		return context.getResources().getIdentifier(key, type, context.getPackageName());
	}
	
	/**
	 * getDeclaredMethods lists only methods declared in clazz itself, of any visibility, not
	 * inherited ones; the set merges overloads into one name.
	 */
	static public Set<String> getNamesOfMethodImplementedBy(Class<?> clazz) {
		Set<String> names = new HashSet<String>();
		Method[] methods = clazz.getDeclaredMethods();
		for (Method method : methods) {
			names.add(method.getName());
		}
		return names;
	}
	
	static abstract class SuperTestClass {
		abstract void method1();
		
		void method0() {
		}
	}
	
	static class SubTestClass extends SuperTestClass {

		public SubTestClass() {
		}

		@Override
		void method1() {

		}

		void method2() {
		}
	}
	
	/**
	 * For SubTestClass the logged set holds method1 and method2 but not method0, which is only
	 * inherited.
	 */
	static public void testGetNamesOfMethod() {
		Log.i("SdkInvoker", "testGetNamesOfMethod");
		SubTestClass subTestClass = new SubTestClass();
		Log.i("SdkInvoker", "" + getNamesOfMethodImplementedBy(subTestClass.getClass()).toString());
	}
	

}
