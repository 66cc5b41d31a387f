package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * What one level launch needs: the delay before it, the level it opens (target), the screen it
 * was made from (source) and the canvas the battle is drawn on (payload).
 */
final class LevelData
{

	private final long delay;
	private final Target target;
	private final Source source;
	private final Canvas payload;

	LevelData(long delay, Target target, Source source, Canvas payload)
	{
		this.delay = delay;
		this.target = target;
		this.source = source;
		this.payload = payload;
	}

	/**
	 * In milliseconds, counted from the moment DelayedLaunch starts.
	 */
	static long getDelay(LevelData data)
	{
		return data.delay;
	}

	static Target getTarget(LevelData data)
	{
		return data.target;
	}

	static Source getSource(LevelData data)
	{
		return data.source;
	}

	static Canvas getPayload(LevelData data)
	{
		return data.payload;
	}

	/**
	 * The level to open; targetId is its id on the map, 1 to MapScreen.LEVEL_COUNT.
	 */
	static final class Target
	{
		final int targetId;

		Target(int targetId)
		{
			this.targetId = targetId;
		}
	}

	/**
	 * The screen the launch was made from; sourceId is one of the Launcher.FROM_ values.
	 */
	static final class Source
	{
		final int sourceId;

		Source(int sourceId)
		{
			this.sourceId = sourceId;
		}
	}
}
