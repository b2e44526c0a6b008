/*
 * 菱田氏のzipライブラリ(jp.hishidama.zip)の代替。処理はzip4jに渡す。
 * 開いた時にエントリの一覧を読み、entries()とgetEntriesIterator()は同じエントリを返す。
 */
package jp.hishidama.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.Zip4jConfig;

public class ZipFile {
	net.lingala.zip4j.ZipFile zf;
	List<ZipEntry> entryList = new ArrayList<ZipEntry>();

	public ZipFile(File file) throws IOException {
		zf = new net.lingala.zip4j.ZipFile(file);
		zf.setUseUtf8CharsetForPasswords(false);
		for (FileHeader fh : zf.getFileHeaders()) {
			ZipEntry ze = new ZipEntry(fh.getFileName());
			ze.header = fh;
			entryList.add(ze);
		}
	}

	public void setPassword(byte[] password) {
		zf.setPassword(toChars(password));
	}

	/** zip4jは読み込み時に常にCRCを検査する */
	public void setCheckCrc(boolean check) {
	}

	public Enumeration<? extends ZipEntry> entries() {
		return Collections.enumeration(entryList);
	}

	public Iterator<ZipEntry> getEntriesIterator() {
		return entryList.iterator();
	}

	/** エントリを最後まで読み、CRCとパスワードを確かめてから返す */
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		try (InputStream is = zf.getInputStream(entry.header)) {
			return new ByteArrayInputStream(is.readAllBytes());
		} catch (ZipException e) {
			if (e.getType() == ZipException.Type.WRONG_PASSWORD) throw new ZipPasswordException(e.getMessage());
			throw new java.util.zip.ZipException(e.getMessage());
		}
	}

	public void close() throws IOException {
		zf.close();
	}

	/** パスワードのバイト列をそのままzip4jに渡すための変換 */
	static char[] toChars(byte[] password) {
		return new String(password, StandardCharsets.ISO_8859_1).toCharArray();
	}

	static Zip4jConfig config() {
		return new Zip4jConfig(StandardCharsets.UTF_8, 4096, false);
	}
}
