/*
 * Converts a Tsunami3DFile to and from a compact big-endian binary layout. Public write and read
 * both use the byte-buffer pair. In that layout, two shorts give the profile count and group
 * count. One short per profile follows, holding its stored length. Next come the energy boundaries
 * as doubles, then each profile's sensitivities and then its deltas, cut after the last group
 * where either is non-zero. The file ends with each profile's isotope and sensitivity names as
 * modified-UTF strings. The memory-mapped pair omits the length table and stores full-length
 * arrays, so each reader only fits its own writer. Reading restores values and names only; other
 * profile details are set to zero.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;

import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;

import sun.misc.Unsafe;

public class Tsunami3DBinary {

  private Tsunami3DBinary() {
  }

  public static void write(Tsunami3DFile tsu, File f) throws IOException {
    write_FCByteBuf(tsu, f);
  }

  static void write_FCByteBuf(Tsunami3DFile tsu, File f) throws IOException {
    Tsunami3DFile.ProfileId[] profileIds = tsu.getProfiles(true).toArray(new Tsunami3DFile.ProfileId[0]);
    // The header stores counts as shorts, so a count above 32767 wraps here.
    int nbProfiles = (short) profileIds.length;
    double[] eValues = tsu.getEValues();
    int nbEValues = (short) eValues.length;
    int nbGroups = nbEValues - 1;
    // get profiles high length (non-zero length)
    int[] profilesArraysLength = new int[nbProfiles];
    for (int iProf = 0; iProf < nbProfiles; iProf++) {
      Tsunami3DFile.Profile profile = tsu.getProfile(profileIds[iProf]);
      double[] sens = profile.getSensitivities();
      double[] dSens = profile.getDeltaSensitivities();
      int j;
      // Scans down from the top group while both values are zero. Example: sens [1,2,0,0] and
      // dSens [0.1,0,0,0] stop at j=1, giving length 2. An all-zero profile gives length 0.
      for (j = nbGroups - 1; j >= 0 && sens[j] == 0. && dSens[j] == 0.; j--)
        ;
      profilesArraysLength[iProf] = j + 1;
    }
    // 1. write header
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    // DataOutputStream writes big-endian, which matches ByteBuffer's default order in the readers.
    dos.writeShort(nbProfiles);
    dos.writeShort(nbGroups);
    for (int iProf = 0; iProf < nbProfiles; iProf++) {
      dos.writeShort(profilesArraysLength[iProf]);
    }
    // 2. write Doubles
    for (int i = 0; i < eValues.length; i++) {
      dos.writeDouble(eValues[i]);
    }
    // Each profile writes a sens block and then a delta block of its own stored length, 16 bytes
    // per kept group.
    for (int iProf = 0; iProf < nbProfiles; iProf++) {
      Tsunami3DFile.Profile profile = tsu.getProfile(profileIds[iProf]);
      double[] sens = profile.getSensitivities();
      double[] dSens = profile.getDeltaSensitivities();
      for (int i = 0; i < profilesArraysLength[iProf]; i++) {
        dos.writeDouble(sens[i]);
      }
      for (int i = 0; i < profilesArraysLength[iProf]; i++) {
        dos.writeDouble(dSens[i]);
      }
    }
    // 3. write ProfileIds
    for (Tsunami3DFile.ProfileId profileId : profileIds) {
      dos.writeUTF(profileId.getIsotopeName());
      dos.writeUTF(profileId.getSensitivityName());
    }
    dos.close();
    try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
      raf.write(baos.toByteArray());
      baos.close();
    }
  }

  static void write_FCMapped(Tsunami3DFile tsu, File f) throws IOException {
    Set<Tsunami3DFile.ProfileId> profileIds = tsu.getProfiles(true);
    int nbProfiles = (short) profileIds.size();
    double[] eValues = tsu.getEValues();
    int nbEValues = (short) eValues.length;
    int nbGroups = nbEValues - 1;
    try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
      FileChannel fc = raf.getChannel();
      long lenHeader = 4;
      // Example: 3 profiles and 10 groups give 4 + 8*11 + 16*3*10 = 572 mapped bytes, which equals
      // 4 + lenContent.
      long lenContent = 8 * nbEValues + 16 * nbProfiles * nbGroups;
      // write header and content with one memory map
      MappedByteBuffer buf = fc.map(FileChannel.MapMode.READ_WRITE, 0, lenHeader + lenContent);
      // 1. write header
      buf.putShort((short) nbProfiles);
      buf.putShort((short) nbGroups);
      // 2. write Doubles
      DoubleBuffer dBuf = buf.asDoubleBuffer();
      dBuf.put(eValues);
      for (Tsunami3DFile.ProfileId profileId : profileIds) {
        Tsunami3DFile.Profile profile = tsu.getProfile(profileId);
        double[] sens = profile.getSensitivities();
        double[] dSens = profile.getDeltaSensitivities();
        dBuf.put(sens);
        dBuf.put(dSens);
      }
      // 3. write ProfileIds
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      for (Tsunami3DFile.ProfileId profileId : profileIds) {
        dos.writeUTF(profileId.getIsotopeName());
        dos.writeUTF(profileId.getSensitivityName());
      }
      dos.close();
      // The names go through the channel just past the mapped region, because they are not part of
      // the map.
      fc.position(lenHeader + lenContent);
      fc.write(ByteBuffer.wrap(baos.toByteArray()));
      fc.close();

      // Releases the mapping at once instead of waiting for garbage collection.
      unmap(buf);
    }
  }

  public static Tsunami3DFile read(File f) throws IOException {
    return read_FCByteBuf(f);
  }

  static Tsunami3DFile read_FCByteBuf(File f) throws IOException {
    long fileSize = f.length();
    try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
      FileChannel fc = raf.getChannel();
      // The whole file is loaded into a heap buffer, so its size must fit in an int.
      ByteBuffer buf = ByteBuffer.allocate((int) fileSize);
      buf.clear();
      fc.read(buf);
      fc.close();
      buf.rewind();
      // 1. header
      long lenHeader = 4;
      int nbProfiles = buf.getShort();
      int nbGroups = buf.getShort();
      int nbEValues = nbGroups + 1;
      short[] profilesArraysLength = new short[nbProfiles];
      // The short view starts after the two counts but does not move buf, hence the explicit
      // advance below.
      buf.asShortBuffer().get(profilesArraysLength);
      // offset
      buf.position(buf.position() + 2 * nbProfiles);
      lenHeader += 2 * nbProfiles;
      // content length
      long lenContent = 8 * nbEValues;
      for (int iProf = 0; iProf < nbProfiles; iProf++) {
        lenContent += 16 * profilesArraysLength[iProf];
      }
      // 2. content
      DoubleBuffer dBuf = buf.asDoubleBuffer();
      double[] eValues = new double[nbEValues];
      dBuf.get(eValues);
      double[][] sens = new double[nbProfiles][];
      double[][] dSens = new double[nbProfiles][];
      for (int iProf = 0; iProf < nbProfiles; iProf++) {
        // Arrays get the full group count, so the entries past the stored length stay zero and the
        // truncation is undone.
        sens[iProf] = new double[nbGroups];
        dSens[iProf] = new double[nbGroups];
        dBuf.get(sens[iProf], 0, profilesArraysLength[iProf]);
        dBuf.get(dSens[iProf], 0, profilesArraysLength[iProf]);
      }
      // 3. profile ids, read from the remaining bytes of the backing array
      int lenProfilesHeaders = (int) (fileSize - lenHeader - lenContent);
      ByteArrayInputStream bais = new ByteArrayInputStream(buf.array(), (int) (lenHeader + lenContent),
          lenProfilesHeaders);
      DataInputStream dis = new DataInputStream(bais);

      Tsunami3DFile tsu = new Tsunami3DFile();
      tsu.setEValues(eValues);
      tsu.setTitle("NEA Binary Tsunami3D");
      for (int iProf = 0; iProf < nbProfiles; iProf++) {
        String isotopeName = dis.readUTF();
        String sensitivityName = dis.readUTF();
        // Only the two names survive the round trip; the numeric parts of the id and the profile
        // details are filled with zeros and null.
        Tsunami3DFile.ProfileId profileId = new Tsunami3DFile.ProfileId(isotopeName, sensitivityName, 0, 0);
        Tsunami3DFile.Profile profile = new Tsunami3DFile.Profile(profileId);
        Tsunami3DFile.ProfileDetails profileDetails = new Tsunami3DFile.ProfileDetails(0, 0, null, 0., 0, 0);
        profile.setDetails(profileDetails);
        profile.setSensitivitiesAndDelta(sens[iProf], dSens[iProf]);
        tsu.addProfile(profile);
      }
      dis.close();
      return tsu;
    }
  }

  static Tsunami3DFile read_FCMapped(File f) throws IOException {
    long fileSize = f.length();
    try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
      FileChannel fc = raf.getChannel();
      // map the whole file
      ByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
      // 1. header
      long lenHeader = 4;
      int nbProfiles = buf.getShort();
      int nbGroups = buf.getShort();
      int nbEValues = nbGroups + 1;
      // Assumes full-length arrays and no per-profile length table, as write_FCMapped produces.
      long lenContent = 8 * nbEValues + 16 * nbProfiles * nbGroups;
      // 2. content
      DoubleBuffer dBuf = buf.asDoubleBuffer();
      double[] eValues = new double[nbEValues];
      dBuf.get(eValues);
      double[][] sens = new double[nbProfiles][];
      double[][] dSens = new double[nbProfiles][];
      for (int i = 0; i < nbProfiles; i++) {
        sens[i] = new double[nbGroups];
        dSens[i] = new double[nbGroups];
        dBuf.get(sens[i]);
        dBuf.get(dSens[i]);
      }
      // 3. profile ids
      long lenProfilesHeaders = raf.length() - lenHeader - lenContent;
      ByteBuffer bufProfilesHeaders = ByteBuffer.allocate((int) lenProfilesHeaders);
      fc.position(lenHeader + lenContent);
      fc.read(bufProfilesHeaders);
      fc.close();
      ByteArrayInputStream bais = new ByteArrayInputStream(bufProfilesHeaders.array());
      DataInputStream dis = new DataInputStream(bais);

      Tsunami3DFile tsu = new Tsunami3DFile();
      tsu.setEValues(eValues);
      tsu.setTitle("NEA Binary Tsunami3D");
      for (int i = 0; i < nbProfiles; i++) {
        String isotopeName = dis.readUTF();
        String sensitivityName = dis.readUTF();
        Tsunami3DFile.ProfileId profileId = new Tsunami3DFile.ProfileId(isotopeName, sensitivityName, 0, 0);
        Tsunami3DFile.Profile profile = new Tsunami3DFile.Profile(profileId);
        Tsunami3DFile.ProfileDetails profileDetails = new Tsunami3DFile.ProfileDetails(0, 0, null, 0., 0, 0);
        profile.setDetails(profileDetails);
        profile.setSensitivitiesAndDelta(sens[i], dSens[i]);
        tsu.addProfile(profile);
      }
      dis.close();
      return tsu;
    }
  }

  // hack for unmapping a MappedByteBuffer through the JDK internal cleaner
  public static void unmap(MappedByteBuffer buffer) {
    // Only direct buffers carry a cleaner. This relies on the JDK-internal sun.misc.Unsafe class.
    if (buffer.isDirect()) {
      // Java 9+ hides the cleaner; sun.misc.Unsafe.invokeCleaner (module jdk.unsupported) reaches
      // it without any JVM flag.
      try {
        // The field is static, so get(null) on it yields the shared Unsafe instance.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        ((Unsafe) theUnsafe.get(null)).invokeCleaner(buffer);
      } catch (ReflectiveOperationException e) {
        // Fallback: the mapping is then released when the buffer is garbage collected.
      }
    }
  }
}
