package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Action {

	public short version = 0;			// 版本号  
	/**
	 * Base damage of the action's attack frames, added to the attacker's strength.
	 */
	public short baseDamage = 0;

	/**
	 * 所有帧
	 */
	public FrameData[] frames;

	/**
	 * 加载二进制文件
	 * @param dis
	 */
	public Action(DataInputStream dis ) {
		load( dis );
	}

	/**
	 * 加载二进制文件
	 * @param dis
	 */
	private void load(DataInputStream dis) {

		// Reads a version short, a base damage short, a frame count short, then that many frames in
		// order. An IOException leaves frames null or with trailing null entries.
		try {			// 读取版本
			version = dis.readShort();
			baseDamage = dis.readShort();
			// 读取帧总数
			short frameCount = dis.readShort();
			// 创建帧列表
			frames = new FrameData[frameCount];

			for ( int i = 0; i < frameCount; ++i )
				frames[i] = new FrameData(  dis );

		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 获取指定行为帧
	 * @param frameIndex 帧位置索引
	 * @return 帧对象
	 */
	public final FrameData getFrame( int frameIndex ) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to frames.length - 1.
		return frames[frameIndex];
	}

	/**
	 * 获取指定帧的帧顺序
	 * @param frameIndex    帧序列位置
	 * @return    帧顺序
	 */
	public final Vector getFrameList( short frameIndex) {
		return frames[frameIndex].frameList;
	}
}
