package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed pool of 500 particles kept in parallel arrays. spawn writes at a rotating cursor and never
 * searches for a free slot.
 */
public final class ParticlePool 
{
	
	private static final int MAX_PARTS = 500;
	private static boolean[] active = new boolean[MAX_PARTS];
	private static int[] x = new int[MAX_PARTS];
	private static int[] y = new int[MAX_PARTS];
	private static int[] stopY = new int[MAX_PARTS];
	private static int[] dX = new int[MAX_PARTS];
	private static int[] dY = new int[MAX_PARTS];
	private static int[] dAX = new int[MAX_PARTS];
	private static int[] dAY = new int[MAX_PARTS];
	private static int[] color = new int[MAX_PARTS];
	private static int[] size = new int[MAX_PARTS];
	private static int[] life = new int[MAX_PARTS];
	private static int[] age = new int[MAX_PARTS];
	private static int nextIndex = 0;
	private static int halfSize = 0;
	
	static final void reset() 
	{
		// Replacing active deactivates every particle. The other arrays keep stale values until a
		// spawn overwrites them.
		active = new boolean[MAX_PARTS];
		nextIndex = 0;
	}

	/**
	 * Add a new particle to the pool
	 * @param x - x coord
	 * @param y - y coord
	 * @param stopY - y coord at which the particle stops moving
	 * @param dX - x mover distance every time divided by 10
	 * @param dY - y mover distance every time divided by 10
	 * @param dAX - x mover add to dX
	 * @param dAY - y mover add to dY
	 * @param size - particle size
	 * @param color - particle color
	 */
	static final void spawn(int x, int y, int stopY, int dX, int dY, int dAX, int dAY, int size, int color) 
	{
		// If the slot at the cursor is still active, the new particle is dropped, but the cursor
		// still advances.
		if (!active[nextIndex]) 
		{
			active[nextIndex] = true;
			ParticlePool.x[nextIndex] = x;
			ParticlePool.y[nextIndex] = y;
			ParticlePool.stopY[nextIndex] = stopY;
			ParticlePool.dX[nextIndex] = dX;
			ParticlePool.dY[nextIndex] = dY;
			ParticlePool.dAX[nextIndex] = dAX;
			ParticlePool.dAY[nextIndex] = dAY;
			ParticlePool.size[nextIndex] = size;
			ParticlePool.color[nextIndex] = color;
			age[nextIndex] = 0;
			// A particle counts down 20 updates and is deactivated on the 21st.
			life[nextIndex] = 20;
		}
		if (++nextIndex >= MAX_PARTS) 
		{
			nextIndex = 0;
		}
	}

	/**
	 * Updates all particles
	 */
	static final void update() 
	{
		// Particles move only while their y is below the stop line stopY. Once they reach it they are
		// pinned to stopY until life runs out.
		int i;
		for (i = 0; i < MAX_PARTS; i++) 
		{
			if (active[i]) 
			{
				if (life[i] <= 0) 
				{
					active[i] = false;
				} 
				else 
				{
					life[i]--;
					// move
					if (y[i] < stopY[i]) 
					{
						// Velocities are in tenths of a pixel, and integer division truncates. dX
						// = 25 moves 2 px, and any |dX| < 10 moves nothing.
						x[i] += dX[i] / 10;
						y[i] += dY[i] / 10;
						dX[i] += dAX[i];
						dY[i] += dAY[i];
					} 
					else 
					{
						y[i] = stopY[i];
					}
				}
			}
		}
	}
	
	/**
	 * Renders all particles
	 * @param g graphics context to draw on
	 */
	static final void render(Graphics g) 
	{
		int i;
		for (i = 0; i < MAX_PARTS; i++) 
		{
			if (active[i]) 
			{
				// Draws a square centred on x, y. With size 5, halfSize is 2 and the square spans
				// x-2 to x+2.
				ParticlePool.halfSize = size[i] >> 1;
				g.setColor(color[i]);
				g.fillRect(x[i] - ParticlePool.halfSize, y[i] - ParticlePool.halfSize,
						size[i], size[i]);
			}
		}
	}
}
