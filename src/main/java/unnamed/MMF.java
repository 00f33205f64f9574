/*
 * Holds a byte buffer, a flag and a priority that starts at 10.
 */
package unnamed;

public class MMF {
	int nPriority = 10;
	byte[] buffer = null;
	int flag = 0;
}
