/*
 * Writes a set of named input streams into one ZIP archive held in a ByteArrayOutputStream, with
 * optional password protection. One shared instance is created in the static block, and the
 * private constructor keeps it the only one.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import kd.bos.zip.io.outputstream.ZipOutputStream;
import kd.bos.zip.model.ZipParameters;

/**
 * @Description 带密码的压缩文件工具类
 */
public class ZipFileWithPwdHelper {

    public static final ZipFileWithPwdHelper INSTANCE;

    private ZipFileWithPwdHelper() {
    }

    /**
     * 组装ZIP文件
     *
     * @param byteArrayOutputStream zip输出流
     * @param nameAndStreamMap      文件名称和输入流map
     * @param zipParameters         zipParameters
     * @param password              password
     * @param isEncrypt             isEncrypt
     * @throws IOException
     */
    public void getZipOutputStream(ByteArrayOutputStream byteArrayOutputStream, Map<String, InputStream> nameAndStreamMap, ZipParameters zipParameters, char[] password, boolean isEncrypt)
            throws IOException {
        // Each stream is copied in 4096-byte chunks until read returns -1. The streams are read to
        // the end but not closed here.
        byte[] buff = new byte[4096];
        int readLen;
        // Closing the ZipOutputStream when the try block ends finishes the archive, after which
        // the caller reads the bytes from byteArrayOutputStream. An empty map gives an archive
        // with no entries.
        try (ZipOutputStream zos = initializeZipOutputStream(byteArrayOutputStream, isEncrypt, password)) {
            for (Map.Entry<String, InputStream> entry : nameAndStreamMap.entrySet()) {
                // The same ZipParameters object is reused for every entry with only its file name
                // changed, so the caller's object keeps the last entry's name afterwards. Entries
                // follow the map's iteration order.
                updateZipParameters(zipParameters, entry.getKey());
                zos.putNextEntry(zipParameters);
                while ((readLen = entry.getValue().read(buff)) != -1) {
                    zos.write(buff, 0, readLen);
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * 更新zipParameters
     *
     * @param zipParameters zipParameters
     * @param fileName      导出压缩包的文件名称
     */
    private void updateZipParameters(ZipParameters zipParameters, String fileName) {
        zipParameters.setFileNameInZip(fileName);
    }

    /**
     * 生成压缩文件输出流
     *
     * @param byteArrayOutputStream  zip输出流
     * @param isEncrypt              isEncrypt
     * @param password               password
     * @return ZipOutputStream       ZipOutputStream
     * @throws IOException           IOException
     */
    private ZipOutputStream initializeZipOutputStream(ByteArrayOutputStream byteArrayOutputStream, boolean isEncrypt, char[] password) throws IOException {
        // The password is passed on only when isEncrypt is true and is ignored otherwise.
        if (isEncrypt) {
            return new ZipOutputStream(byteArrayOutputStream, password);
        }
        return new ZipOutputStream(byteArrayOutputStream);
    }

    static {
        INSTANCE = new ZipFileWithPwdHelper();
    }
}
