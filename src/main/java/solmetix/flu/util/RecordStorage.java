/*
 * Persists small typed values in one RMS record store, with one record per (category, key) pair.
 * Each record begins with the category and key bytes, followed by the value, so findRecordId can
 * locate it with a filter on the first two bytes. Every load and save opens the store, creating it
 * if absent, and closes it again. Store errors are swallowed: reads fall back to the caller's
 * default and writes are dropped. The value's type is not stored, so a key must be read with the
 * getter it was written with.
 */
package solmetix.flu.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
   private String storeName;

   public RecordStorage(String name) {
      this.storeName = name;
   }

   public boolean getBoolean(final byte category, final byte key, boolean defaultValue) {
      // Stored as a single byte, 1 or 0; any nonzero byte reads back as true.
      return (getByte(category, key, (byte)(defaultValue ? 1 : 0)) != 0);
   }

   public void setBoolean(final byte category, final byte key, boolean value) {
      setByte(category, key, (byte)(value ? 1 : 0));
   }

   public byte getByte(final byte category, final byte key, byte defaultValue) {
      final byte[] bytes = loadRecord(category, key);
      if (bytes == null) {
         return defaultValue;
      } else {
         // Index 2 is the first byte after the category and key header.
         return bytes[2];
      }
   }

   public void setByte(final byte category, final byte key, byte value) {
      final byte[] bytes = new byte[] { category, key, value };
      saveRecord(category, key, bytes);
   }

   public int getInt(final byte category, final byte key, int defaultValue) {
      try {
         DataInputStream in = openReader(category, key);
         if (in == null) {
            return defaultValue;
         } else {
            // A record too short for four bytes makes readInt throw EOFException, which the catch
            // turns into the default.
            int value = in.readInt();
            in.close();
            return value;
         }
      } catch (IOException e) {
         return defaultValue;
      }
   }

   public void setInt(final byte category, final byte key, int value) {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream out = openWriter(category, key, bos);
         // The record becomes category, key and the four big-endian bytes of value, six bytes in
         // all (setLong makes ten).
         out.writeInt(value);
         commit(category, key, out, bos);
      } catch (IOException e) {
      }
   }

   public long getLong(final byte category, final byte key, long defaultValue) {
      try {
         DataInputStream in = openReader(category, key);
         if (in == null) {
            return defaultValue;
         } else {
            long value = in.readLong();
            in.close();
            return value;
         }
      } catch (IOException e) {
         return defaultValue;
      }
   }

   public void setLong(final byte category, final byte key, long value) {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream out = openWriter(category, key, bos);
         out.writeLong(value);
         commit(category, key, out, bos);
      } catch (IOException e) {
      }
   }

   private byte[] loadRecord(final byte category, final byte key) {
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         try {
            // The finally clause closes the store even when the record is returned from inside the
            // try.
            int id = findRecordId(store, category, key);
            if (id != -1) {
               return store.getRecord(id);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
      }
      return null;
   }

   private DataInputStream openReader(final byte category, final byte key) throws IOException {
      final byte[] bytes = loadRecord(category, key);
      if (bytes == null) {
         // Return null w/o error
         return null;
      } else {
         // Return input stream w/ first 2 bytes as header read
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
         // Skips the category and key bytes so the caller reads only the value.
         in.readByte();
         in.readByte();
         return in;
      }
   }

   private DataOutputStream openWriter(final byte category, final byte key, ByteArrayOutputStream bos) throws IOException {
      // Return stream w/ first 2 bytes as header written
      DataOutputStream out = new DataOutputStream(bos);
      out.writeByte(category);
      out.writeByte(key);
      return out;
   }

   private void commit(final byte category, final byte key, DataOutputStream out, ByteArrayOutputStream bos) throws IOException {
      // Close stream and save the written bytes
      out.close();
      saveRecord(category, key, bos.toByteArray());
   }

   private void saveRecord(final byte category, final byte key, byte[] bytes) {
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         try {
            int id = findRecordId(store, category, key);
            if (id != -1) {
               byte[] oldBytes = store.getRecord(id);
               // An identical record is left untouched, so saving the same value again does not
               // write to storage.
               if (oldBytes.length == bytes.length) {
                  boolean same = true;
                  for (int i = 0; i < bytes.length; ++i) {
                     same &= (oldBytes[i] == bytes[i]);
                  }
                  if (same) {
                     return;
                  }
               }
               store.setRecord(id, bytes, 0, bytes.length);
            } else {
               store.addRecord(bytes, 0, bytes.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
      }
   }

   private int findRecordId(RecordStore store, final byte category, final byte key) throws RecordStoreException {
      RecordEnumeration enum_ = store.enumerateRecords(new RecordFilter() {
         public boolean matches(byte[] candidate) {
             // Records shorter than two bytes have no header and never match.
             if (candidate.length >= 2) {
                 return candidate[0] == category
                   && candidate[1] == key;
             } else {
                 return false;
             }
         }
     }, null, false);
     // Only the first matching id is used; with a null comparator, the order among several matches
     // is unspecified.
     if (enum_.numRecords() > 0) {
        return enum_.nextRecordId();
     } else {
        return -1;
     }
   }
}
