// Stand-in for the image slider's indicator animation kinds; the slider here does not animate.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    THIN_WORM
}
