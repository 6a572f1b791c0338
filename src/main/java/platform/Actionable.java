/*
 * Single callback interface: an implementer receives each pushed command as one Object array of
 * arguments.
 */
package platform;

/**
 * 游戏侧接收平台推送的指令（全局变量、重启游戏等）
 */
public interface Actionable {
	void putAction(Object[] args);
}
