package com.cyrono.gommix.editors.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * CheapSoundFile on small MP3 and WAV files made here: louder frames get larger gains, and a
 * format it cannot read gives null.
 */
public class CheapSoundFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final CheapSoundFile.ProgressListener PROGRESS = fraction -> true;

    // MPEG 1 Layer III, 128 kbit/s, 44100 Hz, no padding: 144 * 128000 / 44100 = 417 bytes.
    private static final int FRAME_LENGTH = 417;

    @Test
    public void mp3LouderFramesGetLargerGains() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeId3Tag(out);
        out.write(xingFrame());
        out.write(mp3Frame(100, 120));   // quiet
        out.write(mp3Frame(100, 121));   // quiet
        out.write(new byte[]{0x12, 0x34, 0x56});   // junk between frames
        out.write(mp3Frame(300, 200));   // loud
        out.write(mp3Frame(300, 210));   // loud
        out.write(mp3Frame(0, 180));     // no coded data: silent
        out.write(mp3Frame(100, 120));   // quiet again
        File file = write("song.mp3", out.toByteArray());

        CheapSoundFile sound = CheapSoundFile.create(file.getAbsolutePath(), PROGRESS);

        assertNotNull(sound);
        // the ID3 tag, the Xing frame and the junk bytes are no frames
        assertEquals(6, sound.getNumFrames());
        int[] gains = sound.getFrameGains();
        assertEquals(6, gains.length);
        assertTrue(gains[2] > gains[0] && gains[2] > gains[1]);
        assertTrue(gains[3] > gains[0] && gains[3] > gains[5]);
        assertEquals(0, gains[4]);
        assertEquals(gains[0], gains[5]);
    }

    @Test
    public void wavLouderFramesGetLargerGains() throws IOException {
        // 16 bit mono: one block of 1024 samples per gain value
        short[] samples = new short[1024 * 3];
        for (int i = 0; i < samples.length; i++) {
            double amplitude = i < 1024 ? 0.05 : (i < 2048 ? 0.8 : 0.0);
            samples[i] = (short) Math.round(amplitude * 32767 * Math.sin(i * 2 * Math.PI / 64));
        }
        File file = write("voice.wav", wav16(samples, 1, 44100));

        CheapSoundFile sound = CheapSoundFile.create(file.getAbsolutePath(), PROGRESS);

        assertNotNull(sound);
        assertEquals(3, sound.getNumFrames());
        int[] gains = sound.getFrameGains();
        assertTrue(gains[1] > gains[0]);
        assertTrue(gains[0] > gains[2]);
        assertEquals(0, gains[2]);
        // RMS of a sine is amplitude / sqrt(2)
        assertEquals(0.8 / Math.sqrt(2) * 32767, gains[1], 100);
    }

    @Test
    public void unreadableFormatGivesNull() throws IOException {
        File ogg = write("song.ogg", ("OggS" + "\0\0\0\0\0\0\0\0 some ogg pages").getBytes(StandardCharsets.US_ASCII));
        assertNull(CheapSoundFile.create(ogg.getAbsolutePath(), PROGRESS));

        File text = write("notes.mp3", "this is no sound file at all".getBytes(StandardCharsets.US_ASCII));
        assertNull(CheapSoundFile.create(text.getAbsolutePath(), PROGRESS));

        assertNull(CheapSoundFile.create(new File(tmp.getRoot(), "missing.mp3").getAbsolutePath(), PROGRESS));
    }

    private File write(String name, byte[] data) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * An ID3v2.3 tag with a 20-byte body.
     */
    private static void writeId3Tag(ByteArrayOutputStream out) throws IOException {
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        out.write(new byte[20]);
    }

    /**
     * A mono MPEG 1 Layer III frame whose side info gives both granules the given
     * part2_3_length and global_gain; the main data is zeros.
     */
    private static byte[] mp3Frame(int part23Length, int globalGain) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;          // MPEG 1, Layer III, no CRC
        frame[2] = (byte) 0x90;          // 128 kbit/s, 44100 Hz, no padding
        frame[3] = (byte) 0xC0;          // mono
        BitWriter side = new BitWriter(frame, 4);
        side.write(0, 9);                // main_data_begin
        side.write(0, 5);                // private_bits
        side.write(0, 4);                // scfsi
        for (int gr = 0; gr < 2; gr++) {
            side.write(part23Length, 12);
            side.write(part23Length / 4, 9);   // big_values
            side.write(globalGain, 8);
            side.write(0, 4 + 1 + 22 + 3);
        }
        return frame;
    }

    /**
     * A LAME-style "Info" tag frame: side info all zero, then the tag name.
     */
    private static byte[] xingFrame() {
        byte[] frame = mp3Frame(0, 0);
        byte[] tag = "Info".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tag, 0, frame, 4 + 17, tag.length);
        return frame;
    }

    private static byte[] wav16(short[] samples, int channels, int sampleRate) {
        int dataSize = samples.length * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeIntLE(out, 36 + dataSize);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeIntLE(out, 16);
        writeShortLE(out, 1);                            // PCM
        writeShortLE(out, channels);
        writeIntLE(out, sampleRate);
        writeIntLE(out, sampleRate * channels * 2);      // byte rate
        writeShortLE(out, channels * 2);                 // block align
        writeShortLE(out, 16);
        writeAscii(out, "data");
        writeIntLE(out, dataSize);
        for (short s : samples) {
            writeShortLE(out, s);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeIntLE(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShortLE(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    private static class BitWriter {
        private final byte[] data;
        private int bit;

        BitWriter(byte[] data, int byteOffset) {
            this.data = data;
            this.bit = byteOffset * 8;
        }

        void write(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                if (((value >> i) & 1) != 0) {
                    data[bit >> 3] |= (byte) (0x80 >> (bit & 7));
                }
                bit++;
            }
        }
    }
}
