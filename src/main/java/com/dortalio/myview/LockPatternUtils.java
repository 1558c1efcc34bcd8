package com.dortalio.myview;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码的保存、校验与清除。图案只以SHA-1摘要保存在应用私有目录的gesture.key文件中
 */
public class LockPatternUtils {

	private static final String LOCK_PATTERN_FILE = "gesture.key";

	private File patternFile;

	public LockPatternUtils(Context context) {
		patternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
	}

	/**
	 * 是否已设置手势密码
	 */
	public boolean savedPatternExists() {
		return patternFile.exists() && patternFile.length() > 0;
	}

	/**
	 * 清除手势密码
	 */
	public void clearLock() {
		patternFile.delete();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		try {
			FileOutputStream out = new FileOutputStream(patternFile);
			out.write(patternToHash(pattern));
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 图案与已保存的手势密码一致时返回true
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		try {
			FileInputStream in = new FileInputStream(patternFile);
			byte[] stored = new byte[(int) patternFile.length()];
			int read = in.read(stored);
			in.close();
			return read == stored.length && Arrays.equals(stored, patternToHash(pattern));
		} catch (Exception e) {
			return false;
		}
	}

	// 每个点记为row*3+column一个字节，再取SHA-1
	private static byte[] patternToHash(List<LockPatternView.Cell> pattern) throws Exception {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			bytes[i] = (byte) (cell.row * 3 + cell.column);
		}
		return MessageDigest.getInstance("SHA-1").digest(bytes);
	}
}
