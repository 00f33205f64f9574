package unnamed;

public class Maze {
	TOB3 App;
	/**
	 * 64x64 cells indexed x + (y<<6); the low two bits hold the cell kind, bit 64 marks it
	 * explored.
	 */
	static byte[] maze = new byte[64*64];
	static final byte FILL = 0;
	static final byte WALL = 1;
	static final byte SPACE = 3;
	static final int NORTH = 0;
	static final int EAST = 1;
	static final int SOUTH = 2;
	static final int WEST = 3;
	static final byte EXPLORED = 64;
	
	int[] building = new int[3];
	int[] location = new int[60];   // 각 벽마다 빈 공간 진입 로케이션을 설정한다.
	
	int nTotalSpace = 0;
	int opened, nSeed, nVoidFactor;	

	Maze(TOB3 App) {
		this.App = App;
	}
	
	static byte getMaze(int x, int y) {
		return maze[x+(y<<6)];
	}

	static void explore(obj2D hero) {
		// xLoc>>6 is the column and yLoc&~63 the row offset; minus 65 starts the 3x3 block at the
		// up-left neighbour, so the hero must not stand on the grid edge.
		int nPos = (hero.xLoc>>6) + (hero.yLoc&(~63)) - 65;
		
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++)
				maze[nPos++] |= EXPLORED;
			nPos += 64-3;
		}
	}

	void darkenMaze() {
		// Clears EXPLORED and keeps the WALL and SPACE bits.
		for (int i = 0; i < maze.length; i++) 
			maze[i] &= 3;
	}

	/**
	 * 미로 생성을 준비합니다. 미로를 비우고 생성에 쓰일 값들을 기억합니다.
	 * 실제 생성은 build2DMaze()에서 중심부터 시작되며, 막다른 곳에서는
	 * 스택에 기억한 경로를 따라 되돌아갑니다.
	 * 
	 * @param nSeed - 미로가 생성될 무작위 난수 시드값입니다. 
	 * @param nSize - 열어야 할 공간의 수입니다. 
	 * @param nVoidFactor - 주변에 벽을 세우지 않을 확률(%)입니다.
	 */	
	public void buildMaze(int nSeed, int nSize, int nVoidFactor) {
		nTotalSpace = nSize;
		initializeMaze();
		this.nSeed = nSeed;
		this.nVoidFactor = nVoidFactor;
	}

	
	void initializeMaze() {
		// clear maze...
		for (int i = 0; i < maze.length; i++)
			maze[i] = FILL;

		for (int i = 0; i < 60; i++)
			location[i] = -1;

	}
	
	void build2DMaze() {
		int ptrStack = 0;
		int avail = 0;
		int nPick = 0;
		boolean bTrigger = true;
		int key;

		int[] direction = new int[4];
		byte[] stack = new byte[60*60];
		opened = 1;

		App.rnd.setSeed(nSeed);

		int x = 30, y = 30;
		while (nTotalSpace > opened) {
			avail = 0;
			int pos = x + (y<<6);

			// Bounds 4 to 58 keep every pos±1 and pos±64 inside the grid.
			if (y > 4 && maze[pos - 64] == FILL) direction[avail++] = NORTH;
			if (x < 58 && maze[pos + 1] == FILL) direction[avail++] = EAST;
			if (x > 4 && maze[pos - 1] == FILL) direction[avail++] = WEST;
			if (y < 58 && maze[pos + 64] == FILL) direction[avail++] = SOUTH;

			if (avail > 0) {
				bTrigger = true;
				// Math.abs folds a negative remainder into 0..avail-1.
				byte curDirection = (byte)direction[Math.abs(App.rnd.nextInt() % avail)];
				stack[ptrStack++] = curDirection;
				maze[pos] = SPACE;

				key = Math.abs(App.rnd.nextInt());
				// SPACE already contains the WALL bit, so this only turns FILL neighbours into
				// walls, which then stop being candidate directions.
				if (key%100 >= nVoidFactor) {
					maze[pos - 64] |= WALL;
					maze[pos + 64] |= WALL;
					maze[pos + 1] |= WALL;
					maze[pos - 1] |= WALL;
				}
				
				opened++;				
				switch (curDirection)
				{
					case NORTH: y--; break;
					case EAST: x++; break;
					case SOUTH: y++; break;
					case WEST: x--; break;
				}
				continue;
			} else if (bTrigger) {
				bTrigger = false;
				// Records only the first dead end after each forward run, encoded x + y*60.
				if (nPick < 60)
					location[nPick++] = x + y * 60;
			}

			// An empty stack means every reachable cell was opened before nTotalSpace was reached.
			if (ptrStack == 0)
				break;

			ptrStack--;

			// 막다른 곳: 마지막으로 온 방향의 반대로 되돌아간다.
			switch (stack[ptrStack])
			{
				case NORTH: y++; break;
				case EAST: x--; break;
				case SOUTH: y--; break;
				case WEST: x++; break;			
			}
		} // end while (nTotalSpace > opened)
		stack = null;

		locateBuilding();
	} // end void build2DMaze()

	void locateBuilding() {
		// locate a first building...
		int loc = 0;
		
		buildingLoop:
		for (int x=57; x >= 0; x--) 
		{
			for (int y=0; y < 58; y++) 
			{
				int pos = x + (y<<6);
				// A horizontal edge: top row of the 2x2 block closed, bottom row open. Stored as
				// x*2+1 plus (y*2+1)<<8, so x=10, y=20 gives 10517; y+=2 skips two rows.
				if (maze[pos] != SPACE && maze[pos + 1] != SPACE && maze[pos + 64] == SPACE && maze[pos + 65] == SPACE)
				{
					if (loc > 59) break buildingLoop;
					location[loc++] = x * 2 + 1 + ((y * 2 + 1) << 8);
					y+=2;					
				} // end if there's side wall
			}
		}

		building[0] = location[App.getRnd(loc)];

		loc = 0;
		buildingLoop:
		for (int x=0; x < 58; x++) 
		{
			for (int y=0; y < 58; y++) 
			{
				int pos = x + (y<<6);
				// Same scan for a vertical edge: left column closed, right column open.
				if (maze[pos] != SPACE && maze[pos + 1] == SPACE && maze[pos + 64] != SPACE && maze[pos + 65] == SPACE) 
				{
					if (loc > 59) break buildingLoop;
					location[loc++] = x * 2 + 1 + ((y * 2 + 1) << 8);
					y+=2;					
				} // end if there's side wall
			}
		}

		// Two distinct locations when there are at least two; with a single one, both share it.
		do {
			building[1] = location[App.getRnd(loc)];
			building[2] = location[App.getRnd(loc)];
		} while (loc > 1 && building[1] == building[2]);
	}
	
} // end class
