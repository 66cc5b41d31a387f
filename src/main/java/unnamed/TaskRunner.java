package unnamed;

/**
 * One level launch: holds the LevelData that DelayedLaunch reads and starts the thread that waits
 * out the level's delay.
 */
final class TaskRunner
{

	private final LevelData levelData;

	TaskRunner(LevelData levelData)
	{
		this.levelData = levelData;
	}

	// The launch runs on its own thread, so the canvas keeps drawing while it waits
	final void start()
	{
		new Thread(new DelayedLaunch(this)).start();
	}

	static LevelData getLevelData(TaskRunner runner)
	{
		return runner.levelData;
	}
}
