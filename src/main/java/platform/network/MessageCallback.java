package platform.network;

/**
 * 服务器消息回调：type 为消息类型，state 为结果码（200 成功），msg 为返回内容
 */
public interface MessageCallback {
	void operate(int type, int state, Object msg);
}
