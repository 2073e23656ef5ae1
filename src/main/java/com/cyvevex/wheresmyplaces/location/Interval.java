/*
 * Contract for a priority plus a polling interval derived from a set duration.
 */
package com.cyvevex.wheresmyplaces.location;

public interface Interval {
  int getPriority();

  void setPriority(int priority);

  void setDuration(long duration);

  long getInterval();
}
