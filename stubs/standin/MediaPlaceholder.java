/*
 * Shared helper of the stand-ins in stubs/ (not a stand-in itself). The renderer, encoder, camera
 * and mixer stand-ins do not encode media; where the app expects a file at its output path they
 * leave the plainest valid ISO media file: an 'ftyp' box and a 'moov' box holding only the movie
 * header ('mvhd') with the duration. Nothing in the app parses the bytes under Robolectric:
 * MediaMetadataRetriever and MediaExtractor there answer from the shadow data a test sets up for
 * the path, and the app's own steps only check that the file exists, rename, scan or share it.
 */
package standin;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaPlaceholder {

    private MediaPlaceholder() {
    }

    /** Writes an .mp4 (brand isom) or, for audio, an .m4a (brand M4A ) of the given length. */
    public static void write(String path, long durationUs, boolean audioOnly) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // ftyp
            out.writeInt(24);
            out.writeBytes("ftyp");
            out.writeBytes(audioOnly ? "M4A " : "isom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeBytes(audioOnly ? "M4A " : "mp42");
            // moov { mvhd }
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                                    // version 0, flags
            out.writeInt(0);                                    // creation time
            out.writeInt(0);                                    // modification time
            out.writeInt(1000);                                 // timescale: ms
            out.writeInt((int) Math.max(0, durationUs / 1000)); // duration
            out.writeInt(0x00010000);                           // rate 1.0
            out.writeShort(0x0100);                             // volume 1.0
            out.write(new byte[10]);                            // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);                            // pre_defined
            out.writeInt(1);                                    // next track id
        }
    }
}
