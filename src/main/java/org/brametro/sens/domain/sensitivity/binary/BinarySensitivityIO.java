/*
 * Reads and writes BinarySensitivity in a binary layout. write stores the model's own byte
 * serialization. read_v2 parses that layout from any channel: a fixed 16-byte header with two
 * magics, short profile and group counts and the int byte length of the ids, then the profile ids
 * as UTF string pairs followed by one short length per profile, then big-endian doubles for the
 * energy bounds, all sensitivities and, for flavors with deltas, all deltas. read_v3 parses the
 * same layout from a file through a buffer sized from the file length. Lengths taken from the data
 * are checked before each allocation.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;

public class BinarySensitivityIO {

    private BinarySensitivityIO() {
    }
    
    public static void write(BinarySensitivity binary, File f) throws IOException {
        RandomAccessFile raf = null;
        try {
            // Mode rw opens the file for reading and writing and creates it when absent; the
            // finally block closes it even when writing throws.
            raf = new RandomAccessFile(f, "rw");
            // An existing longer file is cut, so that no stale bytes of its old content remain.
            raf.setLength(0);
            raf.write(binary.toByteArray());
        }
        finally {
            if (raf != null) {
                raf.close();
            }
        }
    }
    
    public static BinarySensitivity read(File f, boolean readDeltas) throws IOException {
        long fileSize = f.length();
        // Files beyond int range are refused up front because every buffer below is sized with an
        // int.
        if (fileSize > Integer.MAX_VALUE) {
            throw new IOException("Maximum supported size of binary sensitivity file is " + Integer.MAX_VALUE + " bytes");
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            // Reading through a FileChannel lets available() bound each claimed length by the
            // bytes actually left in the file.
            try (FileChannel fc = raf.getChannel()) {
                return read_v2(fc, readDeltas);
            }
        }
    }
    
    /**
     * A stream has no known size, so the length checks only reject negative values and values
     * beyond int range; an input that ends early fails in readFully. The stream is closed once
     * reading finishes or fails.
     */
    public static BinarySensitivity read(InputStream is, boolean readDeltas) throws IOException {
        try (ReadableByteChannel rbc = Channels.newChannel(is)) {
            return read_v2(rbc, readDeltas);
        }
    }
    
    // Number of bytes left to read, when the channel is able to tell it
    private static long available(ReadableByteChannel fc) throws IOException {
        // A FileChannel reports size minus position, never below 0, while any other channel gives
        // Long.MAX_VALUE, so only the int-range check applies to it.
        if (fc instanceof FileChannel) {
            FileChannel fileChannel = (FileChannel) fc;
            return Math.max(0L, fileChannel.size() - fileChannel.position());
        }
        return Long.MAX_VALUE;
    }
    
    /**
     * Guards a length read from the data before it sizes an allocation: it must be non-negative,
     * fit in an int and not exceed the bytes known to remain. For example, a claimed 500 bytes
     * with 120 left in the file throws before anything is allocated.
     */
    private static int checkedLength(String what, long value, long available) throws IOException {
        if (value < 0 || value > Integer.MAX_VALUE || value > available) {
            throw new IOException("Invalid " + what + " in binary sensitivity file : " + value);
        }
        return (int) value;
    }
    
    private static void checkHeader(int nbProfiles, int nbGroups, int lenProfilesIDs) throws IOException {
        // The counts come from signed shorts and an int, so a stored value with its top bit set
        // reads as negative and is refused here.
        if (nbProfiles < 0 || nbGroups < 0 || lenProfilesIDs < 0) {
            throw new IOException("Invalid binary sensitivity header : " + nbProfiles + " profiles, "
                    + nbGroups + " groups, " + lenProfilesIDs + " bytes of profile ids");
        }
    }
    
    private static long sumLengths(short[] profilesArraysLength) throws IOException {
        // Summed in a long, and any negative short length throws before it can shrink the total.
        long sum = 0;
        for (int i = 0; i < profilesArraysLength.length; i++) {
            if (profilesArraysLength[i] < 0) {
                throw new IOException("Invalid profile length in binary sensitivity file : " + profilesArraysLength[i]);
            }
            sum += profilesArraysLength[i];
        }
        return sum;
    }
    
    // A single read may return fewer bytes than requested (e.g. decompressing streams)
    private static void readFully(ReadableByteChannel fc, ByteBuffer buf) throws IOException {
        // Keeps reading until the buffer is full or read returns -1 at end of input; a read of 0
        // bytes just loops again.
        while (buf.hasRemaining() && fc.read(buf) >= 0) {
            /* empty */
        }
        if (buf.hasRemaining()) {
            throw new EOFException("Unexpected end of binary sensitivity data");
        }
    }
    
    static BinarySensitivity read_v2(ReadableByteChannel fc, boolean readDeltas) throws IOException {
        // Fixed header: two magics, then two short counts, then the int length of the id block.
        ByteBuffer bufHeader = ByteBuffer.allocate(16);
        
        readFully(fc, bufHeader);
        bufHeader.rewind();
        
        byte[] magic = new byte[BinarySensitivity.MAGICS_LENGTH];
        bufHeader.get(magic);
        
        if (!BinarySensitivity.isMagic(magic)) {
            throw new IOException("Magic not found");
        }
        
        byte[] flavorMagic = new byte[BinarySensitivity.MAGICS_LENGTH];
        bufHeader.get(flavorMagic);
        BinarySensitivity.Flavor flavorFile = BinarySensitivity.Flavor.fromMagic(flavorMagic);
        if (flavorFile == null) {
            throw new IOException("Unrecognized flavor magic [" + Arrays.toString(flavorMagic) + "]");
        }
        
        int nbProfiles = bufHeader.getShort();
        // Both counts are signed shorts widened to int, and the stored energy bounds number one
        // more than nbGroups.
        int nbGroups = bufHeader.getShort();
        
        int lenProfilesIDs = bufHeader.getInt();
        checkHeader(nbProfiles, nbGroups, lenProfilesIDs);
        
        int nbEValues = nbGroups + 1;
        
        // The second block holds the ids followed by 2 bytes per profile for the lengths. For
        // example, 2 profiles with 30 bytes of ids need 34 bytes.
        int lenHeader2 = checkedLength("profile header length", 2L * nbProfiles + lenProfilesIDs, available(fc));
        ByteBuffer bufHeader2 = ByteBuffer.allocate(lenHeader2);
        
        readFully(fc, bufHeader2);
        bufHeader2.rewind();
        
        BinarySensitivity.ProfileId[] profileIds = new BinarySensitivity.ProfileId[nbProfiles];
        // Only the first lenProfilesIDs bytes feed the DataInputStream, and each readUTF consumes
        // a two-byte length followed by modified UTF-8 bytes. intern() lets repeated isotope and
        // reaction names share one String instance.
        ByteArrayInputStream bais = new ByteArrayInputStream(bufHeader2.array(), 0, lenProfilesIDs);
        DataInputStream dis = new DataInputStream(bais);
        for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
            String isotopeIdStr = dis.readUTF().intern();
            String reactionIdStr = dis.readUTF().intern();
            profileIds[iPrf] = new BinarySensitivity.ProfileId(isotopeIdStr, reactionIdStr);
        }
        dis.close();
        
        // The per-profile lengths begin right after the ids, and asShortBuffer reads from this
        // position on.
        bufHeader2.position(lenProfilesIDs);
        short[] profilesArraysLength = new short[nbProfiles];
        bufHeader2.asShortBuffer().get(profilesArraysLength);
        
        long sumProfilesArraysLengths = sumLengths(profilesArraysLength);
        
        // Content size in bytes is the nbGroups + 1 energy bounds plus the summed profile lengths,
        // each a double, with the summed lengths added once more when deltas are read. For
        // example, 3 groups and lengths {2, 3} give 8*4 + 8*5 = 72 bytes, or 112 with deltas.
        long lenContentBytes = 8L * nbEValues + 8L * sumProfilesArraysLengths;
        if (readDeltas && flavorFile.hasDeltas()) {
            lenContentBytes += 8L * sumProfilesArraysLengths;
        }
        int lenContent = checkedLength("content length", lenContentBytes, available(fc));
        
        ByteBuffer bufContent = ByteBuffer.allocate(lenContent);
        
        readFully(fc, bufContent);
        bufContent.rewind();
        
        // The double view starts at the content's beginning: energy bounds first, then each
        // profile's sensitivities back to back in profile order, then the deltas in the same
        // order.
        DoubleBuffer dBuf = bufContent.asDoubleBuffer();
        
        double[] eValues = new double[nbEValues];
        dBuf.get(eValues);
        
        double[][] sens = new double[nbProfiles][];
        for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
            int len = profilesArraysLength[iPrf];
            sens[iPrf] = new double[len];
            dBuf.get(sens[iPrf], 0, len);
        }
        
        // When deltas are not read each entry stays null, and that null becomes the profile's
        // delta array.
        double[][] delt = new double[nbProfiles][];
        if (readDeltas && flavorFile.hasDeltas()) {
            for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
                int len = profilesArraysLength[iPrf];
                delt[iPrf] = new double[len];
                dBuf.get(delt[iPrf], 0, len);
            }
        }
        fc.close();
        
        BinarySensitivity.Profile[] profiles = new BinarySensitivity.Profile[nbProfiles];
        for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
            profiles[iPrf] = new BinarySensitivity.Profile(profileIds[iPrf], sens[iPrf], delt[iPrf]);
        }
        
        // When deltas were skipped, stripDeltas gives the flavor that matches the profiles'
        // missing deltas.
        BinarySensitivity.Flavor flavorRead = readDeltas ? flavorFile : flavorFile.stripDeltas();
        
        return new BinarySensitivity(flavorRead, eValues, profiles);
    }
    
    /**
     * Reads the same layout as read_v2 straight from a file. It starts with one read into a buffer
     * of half the file size plus 16 KiB. When the id block, or later the content, needs more than
     * the buffer still holds, it copies the unread bytes into a larger buffer and reads again.
     */
    static BinarySensitivity read_v3(File f, boolean readDeltas) throws IOException {
        long fileSize = f.length();
        if (fileSize > Integer.MAX_VALUE) {
            throw new IOException("Maximum supported size of binary sensitivity file is " + Integer.MAX_VALUE + " bytes");
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            try (FileChannel fc = raf.getChannel()) {
                ByteBuffer buf = ByteBuffer.allocate((int)(fileSize / 2 + 16 * 1024));

                fc.read(buf);
                buf.flip();
                
                byte[] magic = new byte[BinarySensitivity.MAGICS_LENGTH];
                buf.get(magic);
                
                if (!BinarySensitivity.isMagic(magic)) {
                    throw new IOException("Magic not found");
                }
                
                byte[] flavorMagic = new byte[BinarySensitivity.MAGICS_LENGTH];
                buf.get(flavorMagic);
                BinarySensitivity.Flavor flavorFile = BinarySensitivity.Flavor.fromMagic(flavorMagic);
                if (flavorFile == null) {
                    throw new IOException("Unrecognized flavor magic [" + Arrays.toString(flavorMagic) + "]");
                }
                
                int nbProfiles = buf.getShort();
                int nbGroups = buf.getShort();
                
                int lenProfilesIDs = buf.getInt();
                checkHeader(nbProfiles, nbGroups, lenProfilesIDs);
                
                int nbEValues = nbGroups + 1;
                
                // Bounded by the file size minus the 16 header bytes.
                int bytesNeeded1 = checkedLength("profile header length", (long) lenProfilesIDs + 2L * nbProfiles, fileSize - 16);
                if (bytesNeeded1 > buf.remaining()) {
                    ByteBuffer buf2 = ByteBuffer.allocate((int)(fileSize / 2 + 64 * 1024));
                    buf2.put(buf);
                    fc.read(buf2);
                    buf2.flip();
                    buf = buf2;
                }
                
                // pos marks where the ids begin, and the ByteArrayInputStream reads the backing
                // array from that offset.
                int pos = buf.position();
                
                BinarySensitivity.ProfileId[] profileIds = new BinarySensitivity.ProfileId[nbProfiles];
                ByteArrayInputStream bais = new ByteArrayInputStream(buf.array(), buf.position(), lenProfilesIDs);
                DataInputStream dis = new DataInputStream(bais);
                for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
                    String isotopeIdStr = dis.readUTF().intern();
                    String reactionIdStr = dis.readUTF().intern();
                    profileIds[iPrf] = new BinarySensitivity.ProfileId(isotopeIdStr, reactionIdStr);
                }
                dis.close();
                
                buf.position(pos + lenProfilesIDs);
                short[] profilesArraysLength = new short[nbProfiles];
                buf.asShortBuffer().get(profilesArraysLength);
                
                // Moves past the id block and the 2-byte profile lengths, so the double view below
                // begins at the energy bounds.
                buf.position(pos + lenProfilesIDs + 2 * nbProfiles);
                long sumProfilesfArraysLengths = sumLengths(profilesArraysLength);
                
                long contentBytes = 8L * nbEValues + 8L * sumProfilesfArraysLengths;
                if (readDeltas && flavorFile.hasDeltas()) {
                    contentBytes += 8L * sumProfilesfArraysLengths;
                }
                // The content must fit in what is left of the file after the header and the id
                // block.
                int bytesNeeded2 = checkedLength("content length", contentBytes, fileSize - 16 - bytesNeeded1);
                if (bytesNeeded2 > buf.remaining()) {
                    // Sized exactly for the content: put copies the bytes already buffered and the
                    // read appends the rest.
                    ByteBuffer buf2 = ByteBuffer.allocate(bytesNeeded2);
                    buf2.put(buf);
                    fc.read(buf2);
                    buf2.flip();
                    buf = buf2;
                }
                
                DoubleBuffer dBuf = buf.asDoubleBuffer();
                
                double[] eValues = new double[nbEValues];
                dBuf.get(eValues);
                
                double[][] sens = new double[nbProfiles][];
                for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
                    int len = profilesArraysLength[iPrf];
                    sens[iPrf] = new double[len];
                    dBuf.get(sens[iPrf], 0, len);
                }
                
                double[][] delt = new double[nbProfiles][];
                if (readDeltas && flavorFile.hasDeltas()) {
                    for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
                        int len = profilesArraysLength[iPrf];
                        delt[iPrf] = new double[len];
                        dBuf.get(delt[iPrf], 0, len);
                    }
                }
                fc.close();
                
                BinarySensitivity.Profile[] profiles = new BinarySensitivity.Profile[nbProfiles];
                for (int iPrf = 0; iPrf < nbProfiles; iPrf++) {
                    profiles[iPrf] = new BinarySensitivity.Profile(profileIds[iPrf], sens[iPrf], delt[iPrf]);
                }
                
                BinarySensitivity.Flavor flavorRead = readDeltas ? flavorFile : flavorFile.stripDeltas();
                
                return new BinarySensitivity(flavorRead, eValues, profiles);
            }
        }
    }
    
}
