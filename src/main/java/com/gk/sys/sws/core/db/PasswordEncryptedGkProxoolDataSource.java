/*
 * Data source whose configured password is AES-encrypted in Base64; getPassword decrypts it on
 * first use and keeps the plain text for later calls.
 */
package com.gk.sys.sws.core.db;

import com.gk.sys.sws.core.exception.SwsException;
import com.sys.core.util.coder.AESUtils;
import com.sys.core.util.exception.AESErrorException;

public class PasswordEncryptedGkProxoolDataSource extends GkProxoolDataSource {
	private String declassifiedPassword;

	@Override
	public String getPassword() {
		if (declassifiedPassword == null) {
			try {
				declassifiedPassword = AESUtils.decryptWithBase64(super.getPassword(), "<AES_KEY>", "<AES_IV>");
			} catch (AESErrorException e) {
				// Nothing is cached on failure, so the next call tries to decrypt again.
				throw new SwsException("decrypt datasource password error." + e.getMessage(), e);
			}
		}
		return declassifiedPassword;
	}
}
