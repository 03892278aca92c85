/*
 * Orders TimedEvent objects by ascending startTime, by subtracting one start from the other.
 */
package unnamed;

import java.util.Comparator;

class StartTimeComparator implements Comparator {
  @Override
  public int compare(Object obj1, Object obj2) {
	   int a, b;
	   a = ((TimedEvent)obj1).startTime;
	   b = ((TimedEvent)obj2).startTime;
	   return a - b;
  }
}
