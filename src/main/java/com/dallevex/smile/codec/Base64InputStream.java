/*
 * Decodes a base64 character stream into bytes, reading four characters at a time from the wrapped
 * stream and turning each group into up to three bytes. read hands out bytes from buffer and calls
 * fillBuffer to refill it whenever it runs out. The eof flag stops further reads after the source
 * ends or after a padded group. CR and LF are skipped; any other character outside the alphabet or
 * padding throws IOException.
 */
package com.dallevex.smile.codec;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream
{
  /**
   * Decoded bytes of the current group, as values 0..255; position is the next index to hand out.
   */
  private int[] buffer;
  private int position = 0;

  private boolean eof = false;
  private InputStream in;

  public Base64InputStream(InputStream in) {
    this.in = in;
  }

  @Override
  public int read() throws IOException {
    int result = -1;
    if (buffer == null || position == buffer.length) {
      if (eof) {
        return result;
      }
      fillBuffer();
      // An empty buffer means the source ended cleanly on a group boundary; with eof set, every
      // later read returns -1.
      if (buffer.length == 0) {
        buffer = null;
        return result;
      }
      position = 0;
    }
    // Values are masked to 0..255, so -1 is returned only at the end of the stream.
    result = buffer[(position++)];
    return result;
  }

  // Reads one group of four base64 characters and decodes it into up to three bytes.
  private void fillBuffer()
    throws IOException
  {
    char[] encodedString = new char[4];
    int encodedStringLength = 0;
    do {
      int next = in.read();
      if (next == -1) {
        // A source that ends partway through a group is malformed.
        if (encodedStringLength != 0) {
          throw new IOException("Bad base64 stream");
        }

        buffer = new int[0];
        eof = true;
        return; }
      char nextChar = (char)next;

      if ((Base64Constants.alphabet.indexOf(nextChar) == -1) && (nextChar != Base64Constants.padChar))
      {
        if ((nextChar == '\r') || (nextChar == '\n')) {
          continue;
        }

        throw new IOException("Bad base64 stream");
      }

      encodedString[(encodedStringLength++)] = nextChar;
    }
    while (encodedStringLength < 4);

    // Once padding is seen, only padding may follow within the group, so "QQ=A" fails.
    boolean endSeen = false;
    for (int i = 0; i < 4; i++)
    {
      if (encodedString[i] == Base64Constants.padChar) {
        if (endSeen == true) {
          continue;
        }

        endSeen = true;
        continue;
      }
      if (endSeen) {
        throw new IOException("Bad base64 stream");
      }
    }

    int numPadChars = 0;
    // A pad in the last slot must be the final character of the stream; any byte after it, even a
    // newline, throws.
    if (encodedString[3] == Base64Constants.padChar) {
      numPadChars++;
      int c = in.read();
      if (c != -1) {
        throw new IOException("Bad base64 stream");
      }
      eof = true;
      if (encodedString[2] == Base64Constants.padChar) {
        numPadChars++;
      }
    }

    // Each character adds 6 bits from the top of a 24-bit value: for "TWE=", 19<<18 | 22<<12 |
    // 4<<6 = 0x4D6100.
    int chunk = 0;
    for (int i = 0; i < 4; i++) {
      if (encodedString[i] != Base64Constants.padChar) {
        chunk |= Base64Constants.alphabet.indexOf(encodedString[i]) << (3 - i) * 6;
      }
    }

    // One pad drops the last byte and two pads drop two, so "TWE=" yields 0x4D and 0x61.
    buffer = new int[3 - numPadChars];
    for (int i = 0; i < 3 - numPadChars; i++)
    {
      buffer[i] = (chunk >>> (2 - i) * 8 & 0xFF);
    }
  }

  @Override
  public void close()
    throws IOException
  {
    // Closing this stream also closes the wrapped stream.
    in.close();
  }
}
