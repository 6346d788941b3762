// Stand-in for the speed gauge's change listener (speedviewlib), which can't be had.
package com.github.anastr.speedviewlib.util;

import com.github.anastr.speedviewlib.Gauge;

public interface OnSpeedChangeListener {

    void onSpeedChange(Gauge gauge, boolean isByTremble, boolean isMotionEvent);
}
