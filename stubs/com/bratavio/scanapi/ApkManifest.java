/*
 * Part of the stand-in for the outside scan engine (com.bratavio.scanapi): reads the package name
 * from an APK's binary AndroidManifest.xml (Android's binary XML: a string pool, then elements; the
 * "package" attribute of the first <manifest> element). A plain-text manifest is read too.
 */
package com.bratavio.scanapi;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApkManifest {

    private ApkManifest() {
    }

    static String readPackageName(byte[] data) {
        if (data == null || data.length < 8)
            return null;
        if (u16(data, 0) != 0x0003)
            return readTextManifest(data);
        String[] strings = null;
        int offset = u16(data, 2);
        while (offset + 8 <= data.length) {
            int type = u16(data, offset);
            int headerSize = u16(data, offset + 2);
            int size = u32(data, offset + 4);
            if (size <= 0 || offset + size > data.length)
                break;
            if (type == 0x0001) {
                strings = readStringPool(data, offset);
            } else if (type == 0x0102 && strings != null) {
                int name = u32(data, offset + 20);
                if (name >= 0 && name < strings.length && "manifest".equals(strings[name])) {
                    int attrStart = offset + headerSize + u16(data, offset + 24);
                    int attrSize = u16(data, offset + 26);
                    int attrCount = u16(data, offset + 28);
                    for (int i = 0; i < attrCount; i++) {
                        int a = attrStart + i * attrSize;
                        int attrName = u32(data, a + 4);
                        if (attrName >= 0 && attrName < strings.length && "package".equals(strings[attrName])) {
                            int raw = u32(data, a + 8);
                            int dataType = data[a + 15] & 0xff;
                            int value = u32(data, a + 16);
                            if (raw >= 0 && raw < strings.length)
                                return strings[raw];
                            if (dataType == 3 && value >= 0 && value < strings.length)
                                return strings[value];
                            return null;
                        }
                    }
                    return null;
                }
            }
            offset += size;
        }
        return null;
    }

    private static String[] readStringPool(byte[] data, int chunk) {
        int count = u32(data, chunk + 8);
        int flags = u32(data, chunk + 16);
        int stringsStart = u32(data, chunk + 20);
        boolean utf8 = (flags & 0x100) != 0;
        int headerSize = u16(data, chunk + 2);
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            int pos = chunk + stringsStart + u32(data, chunk + headerSize + i * 4);
            if (pos < 0 || pos >= data.length)
                continue;
            if (utf8) {
                int len = data[pos] & 0xff;
                pos += (len & 0x80) != 0 ? 2 : 1;
                int byteLen = data[pos] & 0xff;
                if ((byteLen & 0x80) != 0) {
                    byteLen = ((byteLen & 0x7f) << 8) | (data[pos + 1] & 0xff);
                    pos += 2;
                } else {
                    pos += 1;
                }
                if (pos + byteLen <= data.length)
                    strings[i] = new String(data, pos, byteLen, Charset.forName("UTF-8"));
            } else {
                int len = u16(data, pos);
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | u16(data, pos + 2);
                    pos += 4;
                } else {
                    pos += 2;
                }
                if (pos + len * 2 <= data.length)
                    strings[i] = new String(data, pos, len * 2, Charset.forName("UTF-16LE"));
            }
        }
        return strings;
    }

    private static String readTextManifest(byte[] data) {
        String text = new String(data, Charset.forName("UTF-8"));
        Matcher m = Pattern.compile("<manifest[^>]*\\spackage\\s*=\\s*\"([^\"]+)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int u16(byte[] d, int o) {
        if (o < 0 || o + 2 > d.length)
            return -1;
        return (d[o] & 0xff) | ((d[o + 1] & 0xff) << 8);
    }

    private static int u32(byte[] d, int o) {
        if (o < 0 || o + 4 > d.length)
            return -1;
        return (d[o] & 0xff) | ((d[o + 1] & 0xff) << 8) | ((d[o + 2] & 0xff) << 16) | ((d[o + 3] & 0xff) << 24);
    }
}
