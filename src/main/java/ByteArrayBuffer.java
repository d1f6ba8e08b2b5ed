/*
 * Collects bytes in memory so a request body can be built piece by piece and then sent in one go.
 * Text is appended as ASCII bytes, optionally URL-encoded as UTF-8 first, alongside CRLF line ends
 * and raw byte ranges. size reports the total so far, and writeTo copies everything to an output
 * stream, turning an I/O failure into an UploadException with a localized message.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ByteArrayBuffer
{
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  
  private void writeBytes(byte[] data)
  {
    buffer.write(data, 0, data.length);
  }
  
  public final void writeRange(byte[] data, int index, int length)
  {
    buffer.write(data, index, length);
  }
  
  public final void writeAscii(String text)
  {
    try
    {
      writeBytes(text.getBytes("ASCII"));
    }
    catch (UnsupportedEncodingException exception)
    {
    }
  }
  
  public final void writeUrlEncoded(String text)
  {
    try
    {
      writeAscii(URLEncoder.encode(text, "UTF-8"));
    }
    catch (UnsupportedEncodingException exception)
    {
    }
  }
  
  public final void writeNewLine()
  {
    // Carriage return followed by line feed, the line end between header lines and around each
    // part's data.
    writeBytes(new byte [] {0x0d, 0x0a});
  }
  
  public final int size()
  {
    return buffer.size();
  }
  
  public final void writeTo(OutputStream socketStream) throws UploadException
  {
    try
    {
      buffer.writeTo(socketStream);
    }
    catch (IOException err)
    {
      throw new UploadException(Messages.localize("msg-server-connection-error"));
    }
  }
}
