/*
 * Resolves the output directory for a target project and package, creating it along with missing
 * parents when it does not exist yet.
 */
package com.fennovik.frame.generator.internal;

import java.io.File;
import java.io.IOException;

/**
 * 生成文件的目录（生成的文件总是覆盖已有文件，调用者给 overwrite 为 true）
 */
public class DefaultShellCallback {

	public DefaultShellCallback(boolean overwrite) {
	}

	/** targetProject 下 targetPackage 对应的目录，不存在时建立 */
	public File getDirectory(String targetProject, String targetPackage) throws IOException {
		File directory = new File(targetProject, targetPackage.replace('.', File.separatorChar));
		// An existing directory skips creation. When mkdirs fails and no directory is there, an
		// IOException is thrown.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("无法建立目录：" + directory);
		}
		return directory;
	}
}
