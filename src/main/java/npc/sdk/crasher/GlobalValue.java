/*
 * Holds the crash reporter's process-wide settings and state: switches for native, ANR and Java
 * crash capture, app key, channel, user info, network and app info records, and CPU counters.
 * getInstance lazily builds one shared object under a lock. monitCpu starts a background thread
 * that reads /proc/stat and this process's stat line once, sums the jiffy fields, and stores them
 * in total_cpu and self_cpu.
 */
package npc.sdk.crasher;

import android.app.Application;
import android.content.Context;

import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import npc.sdk.crasher.proto.AppInfo;
import npc.sdk.crasher.proto.NetInfo;

public class GlobalValue extends Application {
	public static GlobalValue value_ = null;
	public Context context;
	public static BreadList breadList = new BreadList();
	public static long lastTotalCpu = 0;
	public static long lastSelfCpu = 0;
	public Set<Long> threads = new HashSet<Long>();
	public boolean reportPending = false;
	public boolean nativeCrashEnabled = true;
	public boolean anrEnabled = true;
	public boolean javaCrashEnabled = true;
	public String appkey = "";
	public String channel = "";
	public String userinfo = ""; // 用户附加上报信息
	private NetInfo net_info = null;
	private AppInfo app_info = null;
	/**
	 * Stays null until the monitCpu thread has finished a successful read, so readers must handle
	 * null.
	 */
	public Long total_cpu = null;
	public Long self_cpu = null;
	public String[] appArgs = null;

	public String[] getAppArgs() {
		return appArgs;
	}

	public void setAppArgs(String[] appArgs) {
		this.appArgs = appArgs;
	}

	public NetInfo getNetInfo() {
		return net_info;
	}

	public void setNetInfo(NetInfo info) {
		this.net_info = info;
	}

	public void setAppInfo(AppInfo info) {
		this.app_info = info;
	}

	public AppInfo getAppInfo() {
		return this.app_info;
	}

	/**
	 * The lock means two threads making the first call at the same time still share one object.
	 */
	public static synchronized GlobalValue getInstance() {
		if (value_ == null) {
			value_ = new GlobalValue();
		}
		return value_;
	}

	public void monitCpu() {
		new Thread() {
			public void run() {
				try {
					RandomAccessFile ttl_stat = new RandomAccessFile(
							"/proc/stat", "r");
					RandomAccessFile thrd_stat = new RandomAccessFile("/proc/"
							+ android.os.Process.myPid() + "/stat", "r");

					String str1 = ttl_stat.readLine();
					String str2 = thrd_stat.readLine();
					ttl_stat.close();
					thrd_stat.close();
					// The "cpu" line has two spaces after its label, so array1[1] is empty and the
					// counters start at index 2.
					String[] array1 = str1.split(" ");
					String[] array2 = str2.split(" ");
					// total jiffies of all cpu states from the "cpu" line
					long cpu_ = Long.parseLong(array1[2])
							+ Long.parseLong(array1[3])
							+ Long.parseLong(array1[4])
							+ Long.parseLong(array1[5])
							+ Long.parseLong(array1[6])
							+ Long.parseLong(array1[7])
							+ Long.parseLong(array1[8]);

					// utime + stime + cutime + cstime of this process
					long self_cpu_ = Long.parseLong(array2[13])
							+ Long.parseLong(array2[14])
							+ Long.parseLong(array2[15])
							+ Long.parseLong(array2[16]);

					total_cpu = cpu_;
					self_cpu = self_cpu_;

				} catch (Exception e) {
					// A missing file, short line or parse failure leaves total_cpu and self_cpu
					// with their previous values.
					CrashExceptionHandler.reportException(e);
				}
				super.run();
			}
		}.start();
	}
}
