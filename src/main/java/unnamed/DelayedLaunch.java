package unnamed;

/**
 * Thread that waits until the level's delay has passed and then calls the launcher
 */
final class DelayedLaunch implements Runnable 
{

	private final TaskRunner taskRunner;

	DelayedLaunch(TaskRunner taskRunner) 
	{
		this.taskRunner = taskRunner;
	}

	//Keep sleeping until the wake up time is reached and then launch
	public final void run() 
	{
		// The start time is fixed once, but the delay is re-read on every pass. Sleeping in 2 s
		// steps means the launch can come up to about 2 s late, and an interrupt does not end the
		// wait.
		long t = System.currentTimeMillis();
		while( t + LevelData.getDelay(TaskRunner.getLevelData(taskRunner)) > System.currentTimeMillis())
		{
			try 
			{
				Thread.sleep(2000);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		Launcher.launch(LevelData.getTarget(TaskRunner.getLevelData(taskRunner)).targetId, LevelData.getSource(TaskRunner.getLevelData(taskRunner)).sourceId, LevelData.getPayload(TaskRunner.getLevelData(taskRunner)));
	}
}
