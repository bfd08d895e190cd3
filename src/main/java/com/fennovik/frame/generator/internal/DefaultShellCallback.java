package com.fennovik.frame.generator.internal;

import java.io.File;
import java.io.IOException;

/**
 * 生成文件的目录与是否覆盖已有文件
 */
public class DefaultShellCallback {

	private final boolean overwrite;

	public DefaultShellCallback(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** targetProject 下 targetPackage 对应的目录，不存在时建立 */
	public File getDirectory(String targetProject, String targetPackage) throws IOException {
		File directory = new File(targetProject, targetPackage.replace('.', File.separatorChar));
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("无法建立目录：" + directory);
		}
		return directory;
	}

	public boolean isOverwriteEnabled() {
		return overwrite;
	}
}
