/*
 * Holds a reference certificate, which setCer decodes once from a stream, and a peer certificate,
 * which setX509 decodes from bytes. setX509 accepts the peer only if it verifies against the
 * reference certificate's public key and its subject common name starts with AppConfig.getQsFlag()
 * plus a fixed suffix, so setCer must run first.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 证书
 */
public class X509cer {
	/**
	 * 服务器交互过程中得到的证书
	 */
	public static X509Certificate x509cer;
	/**
	 * 由输入流解码得到的证书，只解码一次
	 */
	public static X509Certificate cer;

	/**
	 * 解码输入流中的证书，并关闭该流
	 * 
	 * @param stream
	 */
	public static void setCer(InputStream stream) {

		// A null stream is ignored and nothing is closed.
		if (stream == null) {
			return;
		}
		// Later calls skip decoding but still close the stream they are given.
		if (cer == null) {
			try {
				cer = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(stream);
			} catch (CertificateException e) {
				Functions.logException(e);
			}
		}
		try {
			stream.close();
		} catch (IOException e) {
			Functions.logException(e);
		}
	}

	// 06 03 55 04 03：DER 编码的 commonName OID (2.5.4.3)
	private static final byte[] oidPrefix = { 0x06, 0x03, 0x55, 0x04, 0x03 };

	/**
	 * 解码服务器交互过程中证书，校验其由 cer 签发，并检查其 CN 是否以券商委托服务器证书名称开头
	 * 
	 * @param bytes
	 * @return
	 */
	public static boolean setX509(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		InputStream stream = new ByteArrayInputStream(bytes);
		try {
			x509cer = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(stream);
		} catch (CertificateException e) {
			Functions.logException(e);
			return false;
		}
		try {
			stream.close();
		} catch (IOException e) {
			Functions.logException(e);
		}

		if (cer == null) {
			return false;
		}
		try {
			// Any signature or key failure means rejection, though x509cer still keeps the decoded
			// peer.
			x509cer.verify(cer.getPublicKey());
		} catch (GeneralSecurityException e) {
			Functions.logException(e);
			return false;
		}

		// Scans the DER-encoded subject for the first commonName OID; the first match is the one
		// used.
		byte[] dd = x509cer.getSubjectX500Principal().getEncoded();
		if (dd == null || dd.length == 0) {
			return false;
		}
		int index = 0;
		for (int i = 0; i < dd.length; i++) {
			if (dd[i] == oidPrefix[0]) {
				if (dd[i + 1] == oidPrefix[1] && dd[i + 2] == oidPrefix[2]
						&& dd[i + 3] == oidPrefix[3]
						&& dd[i + 4] == oidPrefix[4]) {
					// 跳过 OID 与字符串类型标记，指向长度字节
					index = i + 6;
					break;
				}
			}
		}
		// index stays 0 when no commonName OID is found, which means rejection.
		if (index <= 0) {
			return false;
		}

		// The single length byte covers short-form lengths; for example, a 10-character name gives
		// length 20 and copies 20 bytes.
		byte[] buffer = new byte[dd[index]];
		System.arraycopy(dd, index + 1, buffer, 0, buffer.length);
		try {
			String name = new String(buffer, "UTF-16BE");
			// The expected name must sit at position 0, so a match later in the name fails.
			return name.indexOf(AppConfig.getQsFlag() + "委托服务器证书") == 0;
		} catch (UnsupportedEncodingException e) {
			Functions.logException(e);
		}
		return false;
	}

}
