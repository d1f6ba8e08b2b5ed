/**
 * Builds a multipart/form-data body in its own ByteArrayBuffer: call writePart once per field,
 * then writeEnd once, then take getBuffer to measure or send the result. Each part is the boundary
 * line, a content-disposition header, an optional Content-Type header, a blank line, the
 * producer's bytes and a line end.
 */
public final class MultipartFormBuilder
{
  private ByteArrayBuffer buffer = new ByteArrayBuffer();
  
  /**
   * Written before every part; writeEnd appends "--" to it, which closes the body.
   */
  private static final String lineDelim = "-----------------------------7d517772601a2";

  public final void writePart(DataProducer dataSource, String fieldName, String mimeType, String fileName) throws UploadException 
  {
    buffer.writeAscii(lineDelim);
    buffer.writeNewLine();
    buffer.writeAscii("content-disposition: form-data; name=\"" + fieldName + "\"");
    if (fileName != null)
      buffer.writeAscii("; filename=\"" + fileName + "\"");
    buffer.writeNewLine();
    if (mimeType != null)
    {
      buffer.writeAscii("Content-Type: " + mimeType);
      buffer.writeNewLine();
    }
    // The blank line ends the part's headers; the data follows it directly.
    buffer.writeNewLine();
    dataSource.writeTo(buffer);
    buffer.writeNewLine();
  }

  public final void writeEnd() 
  {
    buffer.writeAscii(lineDelim);
    buffer.writeAscii("--");
    buffer.writeNewLine();
  }
  
  public final ByteArrayBuffer getBuffer()
  {
    return buffer;
  }
}
