/*
 * Carries one protocol message: a type byte with either a DataWriter for an outgoing payload or a
 * PacketReader for an incoming one. The static factories build typed requests whose first payload
 * byte is a subcommand. Callers append fields with the write methods, and send hands the packet to
 * the Session. toBytes turns the written payload into a framed byte array. The read methods pass
 * stream exceptions out unchecked through rethrow, and disconnect closes and rebuilds the session
 * before sending.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class Packet implements Cloneable {
   public byte type;
   public PacketReader reader = null;
   private DataWriter writer = null;

   /**
    * Each createPacketN factory makes a packet of type -N whose first payload byte is the given
    * value.
    */
   public static Packet createPacket125(byte value) {
      Packet packet;
      (packet = new Packet((byte)-125)).writeByte(value);
      return packet;
   }

   public static Packet createPacket124() {
      Packet packet;
      (packet = new Packet((byte)-124)).writeByte(-128);
      return packet;
   }

   public static Packet createPacket123(byte value) {
      Packet packet;
      (packet = new Packet((byte)-123)).writeByte(value);
      return packet;
   }

   public static Packet createPacket122(byte value) {
      Packet packet;
      (packet = new Packet((byte)-122)).writeByte(value);
      return packet;
   }

   public static Packet createPacket112(byte value) {
      Packet packet;
      (packet = new Packet((byte)-112)).writeByte(value);
      return packet;
   }

   public static Packet createPacket111(byte value) {
      Packet packet;
      (packet = new Packet((byte)-111)).writeByte(value);
      return packet;
   }

   /**
    * create, createPacket and createExtended are the callers' other names for createPacket123.
    */
   public static Packet create(byte value) {
      return createPacket123(value);
   }

   public static Packet createPacket(byte value) {
      return createPacket123(value);
   }

   public static Packet createExtended(byte value) {
      return createPacket123(value);
   }

   /**
    * The -124 command that createPacket124 sends with -128 for a new character; select passes -127.
    */
   public static Packet selectCharRequest(byte value) {
      Packet packet;
      (packet = new Packet((byte)-124)).writeByte(value);
      return packet;
   }

   public Packet(byte type) {
      this.type = type;
      this.writer = new DataWriter();
   }

   public Packet(byte type, byte[] data) {
      this.type = type;
      this.reader = new PacketReader(data);
   }

   // Payloads over 99 bytes are deflated when that makes them smaller; the first
   // four written bytes only reserve room for the header that overwrites them.
   public final byte[] toBytes() {
      byte[] result;
      byte[] raw;
      try {
         // A packet built for reading has no writer, so this returns null.
         if (this.writer == null) {
            return null;
         }

         this.writer.out.flush();
         raw = this.writer.buffer.toByteArray();
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         int length = raw.length;
         // Payloads of 99 bytes or fewer get a three-byte frame: the type, then the length as two
         // big-endian bytes, then the data.
         if (raw.length > 99) {
            Deflater deflater;
            (deflater = new Deflater()).setLevel(9);
            deflater.setInput(raw);
            deflater.finish();
            stream.write(raw, 0, 4);
            byte[] chunk = new byte[1024];

            while(!deflater.finished()) {
               stream.write(chunk, 0, deflater.deflate(chunk));
            }

            deflater.end();
            // Output over 32767 bytes gets the long frame: -128, the type, a four-byte size, then
            // the deflated data.
            if ((result = stream.toByteArray()).length > 32767) {
               // The two header bytes are prepended, so the four reserved bytes move to positions
               // 2 to 5, where they carry the size.
               int size = result.length - 4;
               stream.reset();
               stream.write(new byte[]{-128, this.type});
               stream.write(result);
               (result = stream.toByteArray())[2] = (byte)(size >>> 24);
               result[3] = (byte)(size >> 16);
               result[4] = (byte)(size >> 8);
               result[5] = (byte)size;
            } else if (result.length < raw.length) {
               // Smaller output reuses the reserved bytes as -80, the type and a two-byte size.
               // For example, 200 bytes that deflate to 60 are framed as -80, type, 0, 60,
               // followed by the 60 bytes.
               int size = result.length - 4;
               result[0] = -80;
               result[1] = this.type;
               result[2] = (byte)(size >> 8);
               result[3] = (byte)size;
            } else {
               // Deflating gained nothing, so the raw payload goes out with the plain three-byte
               // frame.
               stream.reset();
               stream.write(new byte[]{this.type, (byte)(length >> 8), (byte)length});
               stream.write(raw);
               result = stream.toByteArray();
            }
         } else {
            stream.write(new byte[]{this.type, (byte)(length >> 8), (byte)length});
            stream.write(raw);
            result = stream.toByteArray();
         }

         stream.close();
      } catch (Exception e) {
         Utlis.println(e);
         return null;
      } finally {
         // The reader and writer are released on every path, including the early null return.
         this.release();
      }

      return result;
   }

   public final void release() {
      if (this.reader != null) {
         this.reader.close();
      }

      if (this.writer != null) {
         this.writer.close();
      }

   }

   public final boolean readBool() {
      try {
         // Stream exceptions pass through rethrow, so callers need not declare IOException;
         // readUnsignedShort declares it instead.
         return this.reader.stream.readBoolean();
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public final byte readByte() {
      try {
         return this.reader.stream.readByte();
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public final byte[] readAllBytes() {
      return this.reader.readByteArray();
   }

   public final short readShort() {
      try {
         return this.reader.stream.readShort();
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public final int readUnsignedShort() throws IOException {
      return this.reader.stream.readUnsignedShort();
   }

   public final long readLong() {
      try {
         return this.reader.stream.readLong();
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public final int readInt() {
      try {
         return this.reader.stream.readInt();
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public final String readString() {
      return this.reader.readString();
   }

   public final void writeBool(boolean value) throws IOException {
      this.writer.writeBoolean(value);
   }

   public final void writeByte(int value) {
      this.writer.writeByte(value);
   }

   public final void writeBytes(byte[] data) throws IOException {
      this.writer.writeBytes(data);
   }

   public final void writeShort(int value) throws IOException {
      this.writer.writeShort(value);
   }

   public final void writeChar(int value) throws IOException {
      // Writes through writer.writeInt, the same call that writeInt makes.
      this.writer.writeInt(value);
   }

   public final void writeInt(int value) throws IOException {
      this.writer.writeInt(value);
   }

   public final void writeLong(long value) throws IOException {
      this.writer.writeLong(value);
   }

   public final void writeString(String value) throws IOException {
      this.writer.writeString(value);
   }

   public final void disconnect() {
      // Closes repeatedly, 100 ms apart, until the session reports it is disconnected, then
      // empties the session's vMessage before reconnecting.
      while(Session.gI().isConnected()) {
         Session.gI().close();
         Utlis.sleep(100L);
      }

      Session.gI().vMessage.clear();
      this.connectAndSend();
   }

   public final void send() {
      // Nothing is sent or released while the session is disconnected.
      if (Session.gI().isConnected()) {
         Session.gI().sendMessage(this);
         this.release();
      }

   }

   private void connectAndSend() {
      try {
         // Starts a new session unless one is already connecting, then waits up to four times 500
         // ms for it. The packet is sent whether or not the connection came up.
         if (!Session.gI().isConnecting) {
            DataCenter.gI().createSession();
         }

         int attempts = 4;

         while(attempts > 0 && !Session.gI().isConnected()) {
            --attempts;
            Utlis.sleep(500L);
         }
      } catch (Exception e) {
         Utlis.println(e);
      }

      Session.gI().sendMessage(this);
      this.release();
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
