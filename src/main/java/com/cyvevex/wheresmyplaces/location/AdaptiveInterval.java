/*
 * Computes a polling interval from the last set duration, clamped between fixed bounds, and
 * carries a priority value alongside it.
 */
package com.cyvevex.wheresmyplaces.location;

public class AdaptiveInterval implements Interval {

  private final long minInterval;
  private final long maxInterval;
  private long      duration;
  private int       priority;

  public AdaptiveInterval(long minInterval, long maxInterval, int priority) {
    this.minInterval = minInterval;
    this.maxInterval = maxInterval;
    this.priority = priority;
  }

  @Override
  public int getPriority() {
    return this.priority;
  }

  @Override
  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public void setDuration(long duration) {
    this.duration = duration;
  }

  @Override
  public long getInterval() {
    // Half the duration is truncated down to a whole multiple of 1000, so 7,500 gives 3,750, then
    // 3, then 3,000. Before setDuration is called the duration is 0, so the minimum is returned.
    // If min exceeds max, min wins because Math.max is applied last.
    long calculatedInterval = this.duration / 2 / 1000 * 1000;
    return Math.max(Math.min(this.maxInterval, calculatedInterval), this.minInterval);
  }
}
