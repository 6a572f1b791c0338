/*
 * Runs the delegate's doTask on a fresh thread and hands its string result to doReplay through a
 * Handler on the main looper, so doReplay may touch the UI.
 */
package panda0.natalia.crasher.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务：doTask 在新线程中执行，其结果交给主线程上的 doReplay
 */
public class ReqTask {
	private Delegate delegate;

	public ReqTask(Delegate delegate) {
		this.delegate = delegate;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If doTask throws, the thread ends here and doReplay is never called.
				final String result = delegate.doTask();
				handler.post(new Runnable() {
					@Override
					public void run() {
						delegate.doReplay(result);
					}
				});
			}
		}).start();
	}

	public interface Delegate {
		String doTask();

		void doReplay(String result);
	}
}
