/*
 * Turns horizontal scroll positions into calls on a PlaybackControl, using a size read once from a
 * CountProvider. setBounds, or onUpdate before the first scroll, stores the left padding and total
 * scroll width and sets scrollOffset = size − width − padding. Each onScroll checks the position
 * against a right limit of maxScroll − size + leftPadding and against the offset given to
 * setOffset. readAttributes passes nonzero resource ids on to setSpeed and setRepeat and then
 * calls onReset. For a TypedArrayAccessor that recycles its array, so it belongs after all reads.
 */
package com.almelio;

class SlidingController {
  private final IndexedCallback attributes;
  public boolean started;
  private PlaybackControl callback;
  private int scrollOffset;
  private int offset;
  private int size;
  private int leftPadding;
  private int maxScroll;
  private boolean rightEdgeReached;
  private boolean leftEdgeReached;

  public SlidingController(PlaybackControl callback,
      CountProvider countProvider,
      IndexedCallback attributes) {
    this.size = countProvider.getCount();
    this.attributes = attributes;
    this.callback = callback;
  }

  private void updateRightEdge(int scrollTo) {
    // Example: with maxScroll 1000, size 800 and leftPadding 50, the limit is 250. Position 300
    // calls stop. Position 200 calls setVolume(scrollOffset + 200), which is −250 + 200 = −50.
    if (scrollTo > maxScroll - size + leftPadding) {
      callback.stop();
      rightEdgeReached = false;
    } else {
      callback.setVolume(scrollOffset + scrollTo);
      rightEdgeReached = true;
    }
  }

  private void updateLeftEdge(int scrollTo) {
    // Example: with offset 40, position 100 calls seekTo(60); any position at or below 40 calls
    // start instead.
    if (scrollTo > offset) {
      callback.seekTo(scrollTo - offset);
      leftEdgeReached = true;
    } else {
      callback.start();
      leftEdgeReached = false;
    }
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void readAttributes(int volumeAttr, int recordAttr) {
    int volume = attributes.onItemSelected(volumeAttr);
    // A 0 result means the attribute held no resource, so the callback setter is skipped.
    if (volume != 0) {
      callback.setSpeed(volume);
    }
    int record = attributes.onItemSelected(recordAttr);
    if (record != 0) {
      callback.setRepeat(record);
    }

    attributes.onReset();
  }

  public void onScroll(int scrollTo) {
    // Setting started sends later onUpdate calls down the recompute path rather than to setBounds.
    started = true;
    updateRightEdge(scrollTo);
    updateLeftEdge(scrollTo);
  }

  public void setBounds(int leftPadding, int totalScrollWidth) {
    this.leftPadding = leftPadding;
    this.maxScroll = totalScrollWidth;
    scrollOffset = size - totalScrollWidth - leftPadding;
    if (maxScroll > size - leftPadding) {
      callback.setVolume(scrollOffset);
      rightEdgeReached = true;
    }
  }

  public void onUpdate(int totalWidth, int hScroll) {
    // After a scroll, the width is recomputed here and hScroll is compared with size −
    // leftPadding. Before any scroll, the work goes to setBounds with the stored leftPadding.
    if (started) {
      scrollOffset = size - totalWidth - leftPadding;
      maxScroll = totalWidth;

      if (hScroll > size - leftPadding) {
        callback.setVolume(scrollOffset);
        rightEdgeReached = true;
      } else {
        callback.stop();
        rightEdgeReached = false;
      }
    } else {
      setBounds(leftPadding, totalWidth);
    }
  }
}
