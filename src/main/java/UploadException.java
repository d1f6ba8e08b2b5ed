/**
 * Checked exception whose message UploadDialog shows unchanged in an error box.
 */
public final class UploadException extends Exception
{

    public UploadException(String s)
    {
        super(s);
    }
}
