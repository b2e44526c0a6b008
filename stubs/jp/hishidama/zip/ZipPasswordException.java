/*
 * 菱田氏のzipライブラリ(jp.hishidama.zip)の代替。処理はzip4jに渡す。
 * パスワードが違うときに投げる。
 */
package jp.hishidama.zip;

public class ZipPasswordException extends java.util.zip.ZipException {
	public ZipPasswordException(String message) {
		super(message);
	}
}
