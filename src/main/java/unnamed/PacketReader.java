/*
 * Reads server packet fields from a DataInputStream built from a stream or a byte array. Most read
 * methods wrap the stream call and pass any checked exception through rethrow, so callers get
 * IOExceptions without a throws clause. Byte arrays carry an int length prefix. Strings start with
 * a flag byte that picks either standard UTF or a compact form that maps each byte through
 * mFont.charset.
 */
package unnamed;

import dnd.mFont;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Arrays;

public class PacketReader
{
    public DataInputStream stream;

    public PacketReader(DataInputStream dataStream)
    {

        this.stream = null;

        this.stream = dataStream;


    }

    public PacketReader(InputStream in)
    {
        this.stream = null;
        this.stream = new DataInputStream(in);
    }

    public PacketReader(byte[] input)
    {
        this.stream = null;

        this.stream = new DataInputStream(new ByteArrayInputStream(input));
    }


    public final short readUnsignedByte()
    {
        try
        {
            // Widened to short so that values 0 to 255 stay non-negative.
            return (short) this.stream.readUnsignedByte();
        } catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }


    public final byte[] readByteArray()
    {
        try
        {
            // The 4-byte big-endian length prefix: 0 gives an empty array, and a negative value
            // throws.
            int length = this.stream.readInt();
            if (length < 0)
            {
                throw new IOException("Invalid array length: " + length);
            }
            // grow the buffer as bytes arrive instead of trusting the declared length up front
            byte[] data = new byte[Math.min(length, 8192)];
            int total = 0;
            while (total < length)
            {
                if (total == data.length)
                {
                    // Example: for length 20000 the buffer starts at 8192, doubles to 16384, then
                    // is capped at 20000, so the returned array is exactly length long.
                    data = Arrays.copyOf(data, (int) Math.min((long) length, (long) data.length * 2));
                }
                // read may return fewer bytes than asked for, so the loop keeps going until total
                // reaches length. End of stream throws EOFException.
                int n = this.stream.read(data, total, data.length - total);
                if (n < 0)
                {
                    throw new EOFException("Expected " + length + " bytes, got " + total);
                }
                total += n;
            }
            return data;
        } catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    public final byte[] readInto(byte[] data, int offset, int len) throws IOException
    {
        // Returns the array passed in and does not report how many bytes the single read stored.
        this.stream.read(data, offset, len);
        return data;
    }

    public final byte[] readRemaining()
    {
        try
        {
            // Sized from available(), the count readable without blocking; for a byte-array source
            // that is all the bytes left.
            byte[] data = new byte[this.stream.available()];
            this.stream.read(data);
            return data;
        } catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }


    public final String readString()
    {
        try
        {
            // a flag of 0 means standard UTF, otherwise it is the length of a charset-indexed string
            short flag = (short) this.stream.readUnsignedByte();
            if (flag == 0x00)
            {


                try
                {

                    // readUTF expects a 2-byte length followed by modified UTF-8 bytes.
                    return this.stream.readUTF();
                } catch (UTFDataFormatException e)
                {
                    System.out.println("[ERROR] Reader.readUTF(): UTFDataFormatException in standard UTF mode");
                    System.out.println("  Flag byte was: 0 (standard UTF)");

                    System.out.println("  Error: " + e.getMessage());

                    try
                    {
                        int available = this.stream.available();
                        System.out.println("  Bytes available after error: " + available);

                        // Up to 20 following bytes are dumped as hex, only when fewer than 100
                        // remain. This consumes those bytes before the original exception is
                        // rethrown.
                        if (available > 0 && available < 100)
                        {
                            byte[] nextBytes = new byte[Math.min(available, 20)];
                            this.stream.read(nextBytes);
                            System.out.print("  Next bytes (hex): ");
                            for (byte b : nextBytes)
                            {
                                System.out.print(String.format("%02X ", b));
                            }
                            System.out.println();
                        }
                    } catch (Exception ex)
                    {

                    }

                    throw e;
                }
            }

            String name = "";
            int count = flag;
            // Example: flag 3 reads three more bytes, each an index into mFont.charset, giving a
            // 3-character string. This form holds at most 255 characters, and an index past the
            // charset's end throws.
            for (int i = 0; i < count; i++)
            {

                char ch = mFont.charset.charAt(this.stream.readUnsignedByte());
                name += ch;
            }
            return name;
        } catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }


    public final void close()
    {
        try
        {
            if (this.stream != null)
            {
                this.stream.close();
            }
        } catch (Exception exception)
        {

            // Close failures are ignored.
            return;
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed while
        // the thrown object keeps its real type. The return type lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

}
