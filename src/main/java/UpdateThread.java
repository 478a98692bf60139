/**
 * Thread whose run method calls GameScreen.reload() once when started.
 */
public final class UpdateThread extends Thread
{
	public UpdateThread(final GameScreen caller)
	{
		super();
	}

	@Override
	public final void run()
	{
		GameScreen.reload();
	}
}
