/**
 * A form part holding fixed text, written through the buffer's writeUrlEncoded.
 */
public final class TextPart
    implements DataProducer
{

    public TextPart(String s)
    {
        text = s;
    }

    @Override
    public final void writeTo(ByteArrayBuffer bytearraybuffer)
    {
        bytearraybuffer.writeUrlEncoded(text);
    }

    private String text;
}
