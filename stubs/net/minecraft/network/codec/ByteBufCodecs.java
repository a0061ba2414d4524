// Stand-in for Minecraft's ByteBufCodecs: keeps VAR_INT, VAR_LONG (7 bits a byte, high bit = more) and STRING_UTF8 (VarInt byte length + UTF-8) on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int i = 0; i < 5; i++) {
                byte b = buf.readByte();
                value |= (b & 0x7F) << (7 * i);
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalStateException("VarInt too big");
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buf) {
            long value = 0L;
            for (int i = 0; i < 10; i++) {
                byte b = buf.readByte();
                value |= (long) (b & 0x7F) << (7 * i);
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalStateException("VarLong too big");
        }

        @Override
        public void encode(ByteBuf buf, Long value) {
            long v = value;
            while ((v & ~0x7FL) != 0L) {
                buf.writeByte((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte((int) v);
        }
    };

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            int bytes = VAR_INT.decode(buf);
            if (bytes < 0 || bytes > MAX_STRING_LENGTH * 3) {
                // Throws IllegalStateException here and below, where the game throws netty's
                // DecoderException.
                throw new IllegalStateException("String byte length " + bytes + " out of range");
            }
            if (bytes > buf.readableBytes()) {
                throw new IllegalStateException("String byte length " + bytes + " exceeds readable " + buf.readableBytes());
            }
            String s = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
            buf.skipBytes(bytes);
            if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long: " + s.length());
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            // Throws IllegalArgumentException, where the game throws netty's EncoderException.
            if (value.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String too long: " + value.length());
            byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, utf8.length);
            buf.writeBytes(utf8);
        }
    };
}
