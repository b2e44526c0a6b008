/*
 * 菱田氏のzipライブラリ(jp.hishidama.zip)の代替。処理はzip4jに渡す。
 * STTOutZipDialogが呼ぶメンバーだけを持つ。
 */
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {
	String name;
	/** 読み込んだzipのエントリの場合のzip4jのヘッダ */
	FileHeader header;

	public ZipEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
