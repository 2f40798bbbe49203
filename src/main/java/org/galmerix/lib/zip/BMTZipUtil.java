/*
 * Extracts the entries of a zip file into a target directory, creating folders as needed and
 * streaming each file in 4 KB chunks. An entry whose canonical path falls outside the target is
 * skipped. If the archive cannot be opened, the method returns silently. A read or write error
 * stops extraction and leaves the files already written.
 */
package org.galmerix.lib.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BMTZipUtil {
	public static void unZip(String zipFile, String targetDir) {
		int BUFFER = 4096; // 这里缓冲区我们使用4KB，
		String strEntry; // 保存每个zip的条目名称

		// The trailing slash lets entry names be appended directly; for example, "out" and
		// "a/b.txt" give "out/a/b.txt".
		if (!targetDir.endsWith("/")) {
			targetDir = targetDir + "/";
		}

		ZipInputStream zis;
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(fis));
		} catch (IOException cwj) {
			return;
		}

		try {
			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {
				try {
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					File entryFile = new File(targetDir + strEntry);

					// skip entries that would be written outside the target directory
					String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
					if (!entryFile.getCanonicalPath().startsWith(targetPath)) {
						zis.closeEntry();
						continue;
					}

					if (entry.isDirectory()) {
						entryFile.mkdirs();
						zis.closeEntry();
						continue;
					}

					File entryDir = entryFile.getParentFile();
					// This covers files whose folder entry comes later or is not in the archive.
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					try {
						while ((count = zis.read(data)) > 0) {
							fos.write(data, 0, count);
						}
					} finally {
						fos.close();
					}
					zis.closeEntry();
				} catch (IOException ex) {
					ex.printStackTrace();
					// break stops at the first failed entry instead of trying the rest.
					break;
				}
			}
		} catch (IOException cwj) {
			cwj.printStackTrace();
		}

		try {
			zis.close();
		} catch (IOException ex) {
			// nothing left to do if closing fails
		}
	}
}
