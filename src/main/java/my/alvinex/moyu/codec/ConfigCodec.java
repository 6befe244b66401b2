package my.alvinex.moyu.codec;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 更新服务器文件（版本文件、md5表）的解码：Base64 内容解码为 UTF-8 文本，其余原样返回
 */
public class ConfigCodec {
    private static Pattern base64Pattern;

    public static void initCodec() {
        if (base64Pattern == null) {
            base64Pattern = Pattern.compile("^[A-Za-z0-9+/\\s]+={0,2}\\s*$");
        }
    }

    public static String decode(String content) {
        if (content == null) {
            return null;
        }
        initCodec();
        if (!base64Pattern.matcher(content).matches()) {
            return content;
        }
        try {
            return new String(Base64.decode(content, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return content;
        }
    }
}
