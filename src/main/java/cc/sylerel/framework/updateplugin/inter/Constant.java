package cc.sylerel.framework.updateplugin.inter;

import java.io.File;

/**
 * 更新模块的常量与运行时状态
 */
public class Constant implements StringConstant {
	/** 记录断点位置的临时文件 */
	public static File TEMP_FILE;
}
