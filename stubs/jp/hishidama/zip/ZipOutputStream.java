/*
 * 菱田氏のzipライブラリ(jp.hishidama.zip)の代替。処理はzip4jに渡す。
 * パスワードを設定すると、各エントリを標準のzip暗号で書き込む。
 */
package jp.hishidama.zip;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipOutputStream extends OutputStream {
	OutputStream out;
	char[] password;
	net.lingala.zip4j.io.outputstream.ZipOutputStream zos;

	public ZipOutputStream(OutputStream out) {
		this.out = out;
	}

	public void setPassword(byte[] password) {
		this.password = ZipFile.toChars(password);
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		if (zos == null) {	//パスワードが決まってから作る
			zos = new net.lingala.zip4j.io.outputstream.ZipOutputStream(out, password, ZipFile.config(), new net.lingala.zip4j.model.ZipModel());
		}
		ZipParameters param = new ZipParameters();
		param.setFileNameInZip(entry.getName());
		if (password != null) {
			param.setEncryptFiles(true);
			param.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		}
		zos.putNextEntry(param);
	}

	@Override
	public void write(int b) throws IOException {
		zos.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		zos.write(b);
	}

	public void closeEntry() throws IOException {
		zos.closeEntry();
	}

	@Override
	public void close() throws IOException {
		if (zos != null) zos.close();
		else out.close();
	}
}
