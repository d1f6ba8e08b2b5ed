/*
 * Streams the file at a stored path into a ByteArrayBuffer in 4096-byte chunks, and reports a
 * missing or unreadable file as an UploadException whose message names the path.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileDataSource implements DataProducer
{
  private String path;
  
  public FileDataSource(String filePath)
  {
    path = filePath;
  }
  
  @Override
  public final void writeTo(ByteArrayBuffer dataStream) throws UploadException
  {
    try (FileInputStream inputStream = new FileInputStream(path))
    {
      byte[] buffer = new byte[4096];
      int bytesRead;
      // read returns -1 only at end of file, which ends the loop; a read of zero bytes appends
      // nothing and the loop goes on.
      while ((bytesRead = inputStream.read(buffer)) >= 0)
        dataStream.writeRange(buffer, 0, bytesRead);
    }
    catch (FileNotFoundException ffe)
    {
      throw new UploadException(Messages.localize("msg-file-load-error", path));
    }
    catch (IOException ioe)
    {
      throw new UploadException(Messages.localize("msg-file-load-error", path));
    }
  }
}
