/**
 * Action slots 0 to 6. ImageManagerDialog's performAction and updateMenuState use these same indexes.
 * getActionCount must equal the number of addAction calls.
 */
public final class ImageActionGroup extends ActionGroup
{
	public ImageActionGroup( ActionHandler owner )
	{
		super( owner );

		int i = 0;
		addAction( i++, Messages.getString( "image-reload" ), "image-reload" );
		addAction( i++, Messages.getString( "image-append" ), "image-append" );
		addAction( i++, Messages.getString( "image-rename" ), "image-rename" );
		addAction( i++, Messages.getString( "image-delete" ), "image-delete" );
		addAction( i++, Messages.getString( "button-choose" ), null );
		addAction( i++, Messages.getString( "button-close" ), null );
		addAction( i++, Messages.getString( "button-cancel" ), null );
	}

	@Override
	protected final int getActionCount()
	{
		return 7;
	}
}
