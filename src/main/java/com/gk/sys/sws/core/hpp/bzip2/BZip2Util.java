/*
 * Compresses and decompresses whole byte arrays in memory with commons-compress bzip2 streams. Any
 * IOException is turned into HppException with BAD_MESSAGE.
 */
package com.gk.sys.sws.core.hpp.bzip2;

import com.gk.sys.sws.core.hpp.exception.HppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.io.IOUtils;

/**
 * BZip2压缩工具, 压缩后为完整的"BZh"数据流;
 */
public class BZip2Util {

	/**
	 * bzip2压缩
	 * @param data 原始数据
	 * @return 压缩后的数据
	 */
	public static byte[] bzip2(byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			BZip2CompressorOutputStream bzip2 = new BZip2CompressorOutputStream(bos);
			bzip2.write(data);
			// Closing writes the last block and the stream trailer into bos, so it must happen
			// before toByteArray or the output is cut short.
			bzip2.close();
		} catch (IOException e) {
			throw new HppException(HppException.BAD_MESSAGE, e);
		}
		return bos.toByteArray();
	}

	/**
	 * bzip2解压
	 * @param data 压缩的数据
	 * @return 解压后的数据
	 */
	public static byte[] unBzip2(byte[] data) {
		try {
			// Corrupt or non-bzip2 input makes the stream throw IOException here or while reading,
			// which ends up as BAD_MESSAGE.
			BZip2CompressorInputStream bzip2 = new BZip2CompressorInputStream(new ByteArrayInputStream(data));
			try {
				return IOUtils.toByteArray(bzip2);
			} finally {
				bzip2.close();
			}
		} catch (IOException e) {
			throw new HppException(HppException.BAD_MESSAGE, e);
		}
	}
}
