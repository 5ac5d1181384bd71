package com.cyrono.gommix.editors.timeline;

import com.cyrono.gommix.utils.LOG;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * One loudness value per audio frame of a sound file, for the waveform of the sound editor. It
 * reads the file itself, without a decoder, so it also works where no codec is available.
 *
 * - MP3 (MPEG 1/2/2.5 Layer III): one value per MPEG frame. It is the largest global_gain of the
 *   frame's granules and channels, read from the Layer III side info. global_gain is the
 *   quantizer step size the encoder picked (0..255, 1.5 dB per step): louder frames need a larger
 *   step. A granule that codes no spectral data (part2_3_length 0) is silent and counts 0. A
 *   Xing/Info tag frame at the start holds no audio and is skipped.
 * - WAV (PCM 8/16/24/32 bit, 32 bit float): one value per 1024 sample frames. It is the RMS of
 *   all samples of all channels in that block, relative to full scale, times 32767.
 * - Anything else (Ogg, MP4/M4A, MP3 Layer I/II, unreadable data) gives null.
 */
public class CheapSoundFile {

    private static final String TAG = "CheapSoundFile";

    /**
     * Sample frames per WAV gain value.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    /**
     * How far from the start (after ID3 tags) the first MP3 frame must be found.
     */
    private static final int MP3_MAX_SYNC_SEARCH = 64 * 1024;

    /**
     * Largest Layer III frame: 144 * 320000 / 32000 + 1 padding byte.
     */
    private static final int MP3_MAX_FRAME = 1441;

    private static final int[] BITRATES_V1_L3 = {
            0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_V2_L3 = {
            0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    public interface ProgressListener {
        /**
         * @return false to stop reading; create then gives null.
         */
        boolean reportProgress(double fractionComplete);
    }

    private final int[] mFrameGains;

    private CheapSoundFile(int[] frameGains) {
        mFrameGains = frameGains;
    }

    public int getNumFrames() {
        return mFrameGains.length;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    /**
     * Reads the file at path. The format is told by the content, not the extension.
     *
     * @return the frame gains, or null for a missing file, a format it cannot read, a file without
     * any audio frame, or when the listener stops the reading.
     * @throws IOException when reading the file fails.
     */
    public static CheapSoundFile create(String path, ProgressListener progressListener) throws IOException {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            LOG.e(TAG, "create: no file " + path);
            return null;
        }

        byte[] head = new byte[12];
        int headLength;
        try (InputStream in = new FileInputStream(file)) {
            headLength = readFully(in, head, 0, head.length);
        }

        int[] gains;
        if (headLength >= 12 && startsWith(head, 0, "RIFF") && startsWith(head, 8, "WAVE")) {
            gains = readWav(file, progressListener);
        } else if (headLength >= 4 && (startsWith(head, 0, "OggS") || startsWith(head, 0, "fLaC")
                || startsWith(head, 0, "RIFF"))) {
            gains = null;
        } else if (headLength >= 8 && startsWith(head, 4, "ftyp")) {
            // MP4 / M4A container
            gains = null;
        } else {
            gains = readMp3(file, progressListener);
        }

        if (gains == null || gains.length == 0) {
            LOG.i(TAG, "create: not readable " + path);
            return null;
        }
        return new CheapSoundFile(gains);
    }

    // ---------------------------------------------------------------------------------------
    // MP3

    /**
     * The fields of a Layer III frame header that the reader needs.
     */
    private static class Mp3Header {
        int version;        // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
        int sampleRate;
        int frameLength;
        int channels;
        boolean crc;

        boolean sameStream(Mp3Header other) {
            return version == other.version && sampleRate == other.sampleRate;
        }
    }

    /**
     * Parses the 4 header bytes at offset; null when they are no valid Layer III header.
     */
    private static Mp3Header parseMp3Header(byte[] b, int offset) {
        int b0 = b[offset] & 0xFF;
        int b1 = b[offset + 1] & 0xFF;
        int b2 = b[offset + 2] & 0xFF;
        int b3 = b[offset + 3] & 0xFF;
        if (b0 != 0xFF || (b1 & 0xE0) != 0xE0) {
            return null;
        }
        int version = (b1 >> 3) & 0x03;
        int layer = (b1 >> 1) & 0x03;
        if (version == 1 || layer != 1) {
            // reserved version, or not Layer III
            return null;
        }
        int bitrateIndex = (b2 >> 4) & 0x0F;
        int sampleRateIndex = (b2 >> 2) & 0x03;
        if (bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3 || (b3 & 0x03) == 2) {
            // free format, bad bitrate, reserved sample rate or reserved emphasis
            return null;
        }
        int padding = (b2 >> 1) & 0x01;

        Mp3Header header = new Mp3Header();
        header.version = version;
        header.crc = (b1 & 0x01) == 0;
        header.channels = ((b3 >> 6) & 0x03) == 3 ? 1 : 2;
        int sampleRate = SAMPLE_RATES_V1[sampleRateIndex];
        if (version == 3) {
            header.sampleRate = sampleRate;
            header.frameLength = 144 * BITRATES_V1_L3[bitrateIndex] * 1000 / sampleRate + padding;
        } else {
            header.sampleRate = version == 2 ? sampleRate / 2 : sampleRate / 4;
            header.frameLength = 72 * BITRATES_V2_L3[bitrateIndex] * 1000 / header.sampleRate + padding;
        }
        return header;
    }

    private static int[] readMp3(File file, ProgressListener listener) throws IOException {
        long fileSize = file.length();
        IntList gains = new IntList();
        byte[] frame = new byte[MP3_MAX_FRAME + 4];

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
            long position = skipId3v2(in);
            long syncStart = position;
            Mp3Header stream = null;
            long nextReport = 0;

            while (true) {
                if (position >= nextReport) {
                    nextReport = position + 64 * 1024;
                    if (listener != null && fileSize > 0 && !listener.reportProgress((double) position / fileSize)) {
                        return null;
                    }
                }

                in.mark(frame.length + 8);
                if (readFully(in, frame, 0, 4) < 4) {
                    break;
                }
                Mp3Header header = parseMp3Header(frame, 0);
                boolean ok = header != null && (stream == null || stream.sameStream(header));
                int bodyLength = ok ? header.frameLength - 4 : 0;
                if (ok && readFully(in, frame, 4, bodyLength) < bodyLength) {
                    // the last frame is cut off
                    break;
                }
                if (ok && stream == null) {
                    // The first frame is only trusted when the next header follows it (or the
                    // file ends there).
                    byte[] next = new byte[4];
                    int n = readFully(in, next, 0, 4);
                    Mp3Header nextHeader = n == 4 ? parseMp3Header(next, 0) : null;
                    ok = n < 4 || (nextHeader != null && header.sameStream(nextHeader));
                    if (ok) {
                        in.reset();
                        skipFully(in, header.frameLength);
                        stream = header;
                        if (isXingFrame(frame, header)) {
                            position += header.frameLength;
                            continue;
                        }
                    }
                }
                if (!ok) {
                    // not a frame here: move on by one byte
                    in.reset();
                    if (in.read() < 0) {
                        break;
                    }
                    position++;
                    if (stream == null && position - syncStart > MP3_MAX_SYNC_SEARCH) {
                        return null;
                    }
                    continue;
                }

                gains.add(mp3FrameGain(frame, header));
                position += header.frameLength;
            }
        }
        if (listener != null) {
            listener.reportProgress(1.0);
        }
        return gains.toArray();
    }

    /**
     * Largest global_gain over the granules and channels of one Layer III frame; a granule whose
     * part2_3_length is 0 codes nothing and counts 0.
     */
    private static int mp3FrameGain(byte[] frame, Mp3Header header) {
        BitReader bits = new BitReader(frame, header.crc ? 6 : 4);
        boolean mpeg1 = header.version == 3;
        int channels = header.channels;
        int granules = mpeg1 ? 2 : 1;
        if (mpeg1) {
            bits.skip(9);                               // main_data_begin
            bits.skip(channels == 1 ? 5 : 3);           // private_bits
            bits.skip(4 * channels);                    // scfsi
        } else {
            bits.skip(8);                               // main_data_begin
            bits.skip(channels == 1 ? 1 : 2);           // private_bits
        }
        int max = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < channels; ch++) {
                int part23Length = bits.read(12);
                bits.skip(9);                           // big_values
                int globalGain = bits.read(8);
                bits.skip(mpeg1 ? 4 : 9);               // scalefac_compress
                bits.skip(1 + 22);                      // window_switching_flag + block info
                bits.skip(mpeg1 ? 3 : 2);               // (preflag,) scalefac_scale, count1table_select
                int level = part23Length == 0 ? 0 : globalGain;
                if (level > max) {
                    max = level;
                }
            }
        }
        return max;
    }

    /**
     * True for the LAME/Xing "Xing" or "Info" tag frame, which carries no audio.
     */
    private static boolean isXingFrame(byte[] frame, Mp3Header header) {
        int sideInfo;
        if (header.version == 3) {
            sideInfo = header.channels == 1 ? 17 : 32;
        } else {
            sideInfo = header.channels == 1 ? 9 : 17;
        }
        int offset = 4 + (header.crc ? 2 : 0) + sideInfo;
        return offset + 4 <= header.frameLength
                && (startsWith(frame, offset, "Xing") || startsWith(frame, offset, "Info"));
    }

    /**
     * Skips ID3v2 tags at the start of the stream; returns the number of bytes skipped.
     */
    private static long skipId3v2(BufferedInputStream in) throws IOException {
        long skipped = 0;
        byte[] tag = new byte[10];
        while (true) {
            in.mark(10);
            if (readFully(in, tag, 0, 10) < 10 || !startsWith(tag, 0, "ID3")) {
                in.reset();
                return skipped;
            }
            long size = ((tag[6] & 0x7F) << 21) | ((tag[7] & 0x7F) << 14) | ((tag[8] & 0x7F) << 7) | (tag[9] & 0x7F);
            if ((tag[5] & 0x10) != 0) {
                // footer present
                size += 10;
            }
            skipFully(in, size);
            skipped += 10 + size;
        }
    }

    // ---------------------------------------------------------------------------------------
    // WAV

    private static int[] readWav(File file, ProgressListener listener) throws IOException {
        long fileSize = file.length();
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
            skipFully(in, 12);
            long position = 12;
            int format = -1;
            int channels = 0;
            int bitsPerSample = 0;
            byte[] chunkHeader = new byte[8];

            while (readFully(in, chunkHeader, 0, 8) == 8) {
                position += 8;
                long chunkSize = readIntLE(chunkHeader, 4) & 0xFFFFFFFFL;
                if (startsWith(chunkHeader, 0, "fmt ")) {
                    if (chunkSize < 16) {
                        return null;
                    }
                    byte[] fmt = new byte[(int) Math.min(chunkSize, 64)];
                    if (readFully(in, fmt, 0, fmt.length) < fmt.length) {
                        return null;
                    }
                    skipFully(in, chunkSize - fmt.length + (chunkSize & 1));
                    format = readShortLE(fmt, 0);
                    channels = readShortLE(fmt, 2);
                    bitsPerSample = readShortLE(fmt, 14);
                    if (format == 0xFFFE && fmt.length >= 26) {
                        // WAVE_FORMAT_EXTENSIBLE: the real format code opens the sub-format GUID
                        format = readShortLE(fmt, 24);
                    }
                } else if (startsWith(chunkHeader, 0, "data")) {
                    if (channels <= 0 || !((format == 1 && (bitsPerSample == 8 || bitsPerSample == 16
                            || bitsPerSample == 24 || bitsPerSample == 32))
                            || (format == 3 && bitsPerSample == 32))) {
                        return null;
                    }
                    // A size of 0 or 0xFFFFFFFF (streamed file) means: up to the end of the file.
                    long dataSize = (chunkSize == 0 || chunkSize == 0xFFFFFFFFL) ? Long.MAX_VALUE : chunkSize;
                    return wavGains(in, dataSize, format, channels, bitsPerSample, position, fileSize, listener);
                } else {
                    skipFully(in, chunkSize + (chunkSize & 1));
                }
                position += chunkSize + (chunkSize & 1);
            }
        }
        return null;
    }

    /**
     * RMS per block of WAV_SAMPLES_PER_FRAME sample frames, over every channel, times 32767.
     */
    private static int[] wavGains(InputStream in, long dataSize, int format, int channels, int bitsPerSample,
                                  long position, long fileSize, ProgressListener listener) throws IOException {
        int bytesPerSample = bitsPerSample / 8;
        int blockBytes = WAV_SAMPLES_PER_FRAME * channels * bytesPerSample;
        byte[] block = new byte[blockBytes];
        IntList gains = new IntList();
        long remaining = dataSize;
        long nextReport = 0;

        while (remaining > 0) {
            if (position >= nextReport) {
                nextReport = position + 64 * 1024;
                if (listener != null && fileSize > 0 && !listener.reportProgress((double) position / fileSize)) {
                    return null;
                }
            }
            int want = (int) Math.min(blockBytes, remaining);
            int n = readFully(in, block, 0, want);
            int samples = n / bytesPerSample;
            if (samples == 0) {
                break;
            }
            double sum = 0;
            for (int i = 0; i < samples; i++) {
                double v = wavSample(block, i * bytesPerSample, format, bitsPerSample);
                sum += v * v;
            }
            double rms = Math.sqrt(sum / samples);
            gains.add((int) Math.round(Math.min(rms, 1.0) * 32767));
            remaining -= n;
            position += n;
            if (n < want) {
                break;
            }
        }
        if (listener != null) {
            listener.reportProgress(1.0);
        }
        return gains.toArray();
    }

    /**
     * One little-endian sample as a value in -1..1.
     */
    private static double wavSample(byte[] b, int offset, int format, int bitsPerSample) {
        switch (bitsPerSample) {
            case 8:
                // unsigned, 128 = zero
                return ((b[offset] & 0xFF) - 128) / 128.0;
            case 16:
                return (short) readShortLE(b, offset) / 32768.0;
            case 24:
                int v = (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | (b[offset + 2] << 16);
                return v / 8388608.0;
            default:
                if (format == 3) {
                    float f = Float.intBitsToFloat(readIntLE(b, offset));
                    return Float.isNaN(f) ? 0 : Math.max(-1.0, Math.min(1.0, f));
                }
                return readIntLE(b, offset) / 2147483648.0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private static boolean startsWith(byte[] b, int offset, String ascii) {
        if (offset + ascii.length() > b.length) {
            return false;
        }
        for (int i = 0; i < ascii.length(); i++) {
            if (b[offset + i] != (byte) ascii.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int readShortLE(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8);
    }

    private static int readIntLE(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8)
                | ((b[offset + 2] & 0xFF) << 16) | ((b[offset + 3] & 0xFF) << 24);
    }

    /**
     * Reads up to length bytes; returns how many were read (less only at the end of the stream).
     */
    private static int readFully(InputStream in, byte[] b, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = in.read(b, offset + total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    return;
                }
                n = 1;
            }
            count -= n;
        }
    }

    /**
     * Reads bits from a byte array, most significant bit first.
     */
    private static class BitReader {
        private final byte[] mData;
        private int mBitPosition;

        BitReader(byte[] data, int byteOffset) {
            mData = data;
            mBitPosition = byteOffset * 8;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                int bit = (mData[mBitPosition >> 3] >> (7 - (mBitPosition & 7))) & 1;
                value = (value << 1) | bit;
                mBitPosition++;
            }
            return value;
        }

        void skip(int count) {
            mBitPosition += count;
        }
    }

    /**
     * A growing list of ints.
     */
    private static class IntList {
        private int[] mValues = new int[1024];
        private int mSize;

        void add(int value) {
            if (mSize == mValues.length) {
                mValues = Arrays.copyOf(mValues, mSize * 2);
            }
            mValues[mSize++] = value;
        }

        int[] toArray() {
            return Arrays.copyOf(mValues, mSize);
        }
    }
}
