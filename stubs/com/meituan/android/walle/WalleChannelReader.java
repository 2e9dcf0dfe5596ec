// Stand-in for Walle's channel reader (not served by the registry): reads the channel that a
// packaging step wrote into the installed APK's signing block (id 0x71777777, a JSON object with
// "channel"); null when the APK has none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long SIGNING_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long SIGNING_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null) {
                return null;
            }
            String json = readBlock(apk);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlock(String path) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // End of central directory: the last record, without a comment, is 22 bytes
            long eocd = file.length() - 22;
            ByteBuffer buffer = read(file, eocd, 22);
            // Only an end record without an archive comment is found here; Walle searches back
            // over a comment for it, so an APK with a comment reads as having no channel in this
            // stub.
            if (buffer.getInt(0) != 0x06054b50) {
                return null;
            }
            long centralDir = buffer.getInt(16) & 0xffffffffL;
            ByteBuffer footer = read(file, centralDir - 24, 24);
            if (footer.getLong(8) != SIGNING_BLOCK_MAGIC_LO || footer.getLong(16) != SIGNING_BLOCK_MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            ByteBuffer block = read(file, centralDir - blockSize - 8, (int) blockSize - 16);
            block.position(8);
            while (block.remaining() >= 12) {
                long length = block.getLong();
                int id = block.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                block.position(block.position() + (int) length - 4);
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
