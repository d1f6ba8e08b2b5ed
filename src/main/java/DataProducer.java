/**
 * Supplies content by appending its bytes to a given ByteArrayBuffer, reporting failure as an
 * UploadException.
 */
public interface DataProducer 
{
  void writeTo(ByteArrayBuffer dataStream) throws UploadException;
}
